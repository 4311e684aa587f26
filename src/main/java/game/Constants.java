package game;

import app.audio.SoundPool;

public final class Constants {
    public static final String[] soundFiles = {"/menu.mid", "/game.mid"};

    public static final String[] soundFormats = {"audio/midi", "audio/midi"};

    public static final int[] soundSettings = {SoundPool.MUSIC, SoundPool.MUSIC};

    // index of the in-game music; 0 is the menu music
    public static final int gameMusic = 1;
}
