/*
 * Saves and restores one game's best score and sound flag as a single record in its own store. The
 * static save and load methods create the store first when it is missing.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.storage.RecordSerializer;
import app.storage.RecordStore;

// Game two's best score and sound choice, in a record store of its own
public final class HighScore implements RecordSerializer {
    public static int best = 0;
    public static boolean soundOn = true;

    private static RecordStore store = new RecordStore("orbitHighScore", new HighScore());

    public final void save(DataOutputStream os) throws IOException {
        // The leading 1 marks a full record. Reset writes 0, so a load right after creation keeps
        // the defaults instead of reading fields that are not there.
        os.writeInt(1);
        os.writeBoolean(soundOn);
        os.writeInt(best);
    }

    public final void load(DataInputStream is) throws IOException {
        if (is.readInt() == 1) {
            soundOn = is.readBoolean();
            best = is.readInt();
        }
    }

    public final void reset(DataOutputStream os) throws IOException {
        os.writeInt(0);
        soundOn = true;
        best = 0;
    }

    public static void save() {
        if (!store.exists()) {
            store.create();
        }
        store.save();
    }

    public static void load() {
        if (!store.exists()) {
            store.create();
        }
        store.load();
    }
}
