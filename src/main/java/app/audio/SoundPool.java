package app.audio;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the suite's sounds through javax.microedition.media, one at a time.
// A sound whose setting is MUSIC follows setMusicEnabled, any other setEffectsEnabled.
// A phone that cannot play a sound leaves the game silent, never stopped.
public final class SoundPool {
    public static final int MUSIC = 1;

    private Player[] players;
    private String[] files;
    private String[] formats;
    private int[] settings;
    private Player current;
    private boolean musicEnabled = true;
    private boolean effectsEnabled = true;

    public SoundPool(int size) {
        players = new Player[size];
    }

    public final void load(String[] files, String[] formats, int[] settings) {
        this.files = files;
        this.formats = formats;
        this.settings = settings;
    }

    // loops -1 plays until stop()
    public final void play(int index, int loops) {
        if (settings[index] == MUSIC ? !musicEnabled : !effectsEnabled) {
            return;
        }
        stop();
        try {
            if (players[index] == null) {
                InputStream in = getClass().getResourceAsStream(files[index]);
                players[index] = Manager.createPlayer(in, formats[index]);
                players[index].realize();
                players[index].prefetch();
            }
            current = players[index];
            current.setLoopCount(loops);
            current.start();
        } catch (Throwable e) {
            current = null;
        }
    }

    public final void stop() {
        if (current == null) {
            return;
        }
        try {
            current.stop();
        } catch (Throwable e) {
        }
        current = null;
    }

    public final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public final void setEffectsEnabled(boolean enabled) {
        effectsEnabled = enabled;
    }
}
