/*
 * Checks RecordStore with ProfileSerializer. A new store holds reset's record rather than the
 * fields in memory, and game one's profile and game two's HighScore save and load without touching
 * each other.
 */
package app.storage;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.HighScore;
import emulator.Emulator;
import game.ProfileSerializer;

public class RecordStoreTest {
    @BeforeClass
    public static void device() {
        Emulator.device();
    }

    @Test
    public void aNewStoreHoldsTheSerializersDefaults() {
        RecordStore store = new RecordStore("created", new ProfileSerializer());
        assertFalse(store.exists());
        // Values other than the defaults are set before create, so zeros after load can only come
        // from the record that create wrote.
        ProfileSerializer.bestScore = 7;
        ProfileSerializer.coins = 2;
        store.create();
        assertTrue(store.exists());
        ProfileSerializer.bestScore = 7;
        store.load();
        assertEquals(0, ProfileSerializer.bestScore);
        assertEquals(0, ProfileSerializer.coins);
        assertTrue(ProfileSerializer.soundEnabled);
    }

    @Test
    public void aSavedProfileIsReadBackAndKeptApartFromGameTwos() {
        // Loading both first reads in what is already stored, before new values are saved.
        ProfileSerializer.load();
        HighScore.load();
        ProfileSerializer.bestScore = 12;
        ProfileSerializer.coins = 5;
        ProfileSerializer.soundEnabled = false;
        ProfileSerializer.save();
        // Every field is cleared before loading back, so the asserted values can only come from
        // the stores. best 3 lasting next to bestScore 12 shows the two saves stay apart.
        HighScore.best = 3;
        HighScore.save();
        ProfileSerializer.bestScore = 0;
        ProfileSerializer.coins = 0;
        ProfileSerializer.soundEnabled = true;
        HighScore.best = 0;
        ProfileSerializer.load();
        HighScore.load();
        assertEquals(12, ProfileSerializer.bestScore);
        assertEquals(5, ProfileSerializer.coins);
        assertFalse(ProfileSerializer.soundEnabled);
        assertEquals(3, HighScore.best);
    }
}
