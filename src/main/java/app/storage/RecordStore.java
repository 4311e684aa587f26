/*
 * Keeps one serializer's data as record 1 of a named MIDP record store. create writes the
 * serializer's reset bytes, save writes its current state, and load feeds the stored bytes back.
 * Every operation opens the store, does its work and closes the store again.
 */
package app.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// One record in a javax.microedition.rms record store, written and read by a serializer
public final class RecordStore {
    private String name;
    private RecordSerializer serializer;

    public RecordStore(String name, RecordSerializer serializer) {
        this.name = name;
        this.serializer = serializer;
    }

    public final boolean exists() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no stores, hence the null check.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public final void create() {
        write(true);
    }

    public final void save() {
        write(false);
    }

    public final void load() {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            // Any exception, such as a missing store, is swallowed, so a failed load just returns.
            serializer.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private void write(boolean reset) {
        javax.microedition.rms.RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bytes);
            if (reset) {
                serializer.reset(os);
            } else {
                serializer.save(os);
            }
            // The bytes are built before the store is opened, so a serializer error leaves the
            // store untouched.
            byte[] data = bytes.toByteArray();
            store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            // The first write adds the record, which gets id 1 on a fresh store; later writes
            // overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private static void close(javax.microedition.rms.RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
