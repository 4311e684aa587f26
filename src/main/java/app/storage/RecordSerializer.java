package app.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface RecordSerializer {
    void save(DataOutputStream os) throws IOException;

    void load(DataInputStream is) throws IOException;

    // writes the record of a new store
    void reset(DataOutputStream os) throws IOException;
}
