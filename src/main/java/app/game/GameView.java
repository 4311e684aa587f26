/*
 * Runs a MIDP full-screen game loop: a background thread ticks every scene roughly every 40 ms,
 * paint draws them bottom to top, and key and visibility events reach only the top scene. The
 * first scene, a MenuScreen, is created on the first paint that is not rotated. Static screen
 * sizes are shared with other classes and are swapped while the display is rotated.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import app.audio.SoundPool;
import app.input.KeyInput;
import app.scene.Scene;
import game.Constants;
import game.ui.MenuScreen;

public final class GameView extends GameCanvas implements Runnable {
    private static int skipFrames = 0;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private static int initialWidth = 0;
    private static int initialHeight = 0;

    private static Thread loopThread;

    private Vector scenes = new Vector();
    private long lastTickTime;
    private boolean paused;
    private boolean rotated;
    private boolean started;
    public static SoundPool audio;

    private static int fps = 0;
    private static long fpsWindowMillis = 0;
    private static int frameCount = 0;
    private static long lastFrameStamp = 0;

    static {
        // Split at the x into width 320 and height 240; if parsing throws, the size fields stay 0.
        String resolution = "320x240";

        try {
            initialWidth = screenWidth = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
            initialHeight = screenHeight = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1));
        } catch (Exception ignored) {
        }
    }

    public GameView() {
        // False keeps key events flowing to keyPressed and keyReleased.
        super(false);
        super.setFullScreenMode(true);

        // The loop in run keeps going only while this static field refers to its own thread.
        loopThread = new Thread(this);
        loopThread.start();

        paused = false;
        started = false;

        lastTickTime = 0L;
        KeyInput.canvas = this;

        rotated = false;

        audio = new SoundPool(2);
        audio.load(Constants.soundFiles, Constants.soundFormats, Constants.soundSettings);
    }

    public final void hideNotify() {
        // The flag makes repeated hide notifications pause audio and the top scene only once.
        if (!paused) {
            paused = true;
            audio.stop();
            if (scenes.size() > 0) {
                ((Scene) scenes.lastElement()).pause();
            }
        }
    }

    public final void showNotify() {
        if (paused) {
            paused = false;
            if (scenes.size() > 0) {
                ((Scene) scenes.lastElement()).resume();
            }
            repaint();
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void run() {
        while (Thread.currentThread() == loopThread) {
            Thread.yield();

            // Busy-waits with yield and ticks once 40 ms have passed since the last tick, so there
            // are at most about 25 ticks a second.
            if (System.currentTimeMillis() - lastTickTime >= 40) {
                // The first tick only stamps the time. Later ticks add their interval, and once
                // the window reaches 1000 ms the count becomes fps: ticks 45 ms apart give 23
                // ticks in 1035 ms.
                if (lastFrameStamp != 0L) {
                    fpsWindowMillis += System.currentTimeMillis() - lastFrameStamp;
                    frameCount++;

                    if (fpsWindowMillis >= 1000) {
                        fps = frameCount;
                        frameCount = 0;
                        fpsWindowMillis = 0;
                    }
                }

                int sceneCount = scenes.size();
                for (int i = 0; i < sceneCount; i++) {
                    ((Scene) scenes.elementAt(i)).update(System.currentTimeMillis() - lastTickTime);
                }

                if (skipFrames > 0) {
                    skipFrames--;
                }

                lastTickTime = System.currentTimeMillis();
                lastFrameStamp = lastTickTime;
            }
        }
    }

    public final void paint(Graphics g) {
        screenHeight = g.getClipHeight();
        screenWidth = g.getClipWidth();

        // Rotated means the clip's orientation differs from the starting one. Starting at 320x240,
        // a 240x320 clip counts: the screen is blacked out, the stored sizes are swapped back to
        // 320 and 240, and nothing else is drawn.
        if ((initialWidth < initialHeight && screenWidth > screenHeight) || (initialWidth > initialHeight && screenWidth < screenHeight)) {
            rotated = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
            return;
        } else {
            rotated = false;
        }

        // Built here, once the screen size is known; keys are cleared so earlier presses do not
        // leak into the new scene.
        if (!started) {
            started = true;
            Scene startScene = new MenuScreen(this);
            KeyInput.clearKeys();
            startScene.start();
            scenes.addElement(startScene);
        }

        if (scenes.size() > 0) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, screenWidth, screenHeight);

            int sceneCount = scenes.size();
            for (int i = 0; i < sceneCount; i++) {
                ((Scene) scenes.elementAt(i)).paint(g);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (rotated) {
            return;
        }

        // KeyInput is updated first, so the top scene sees the new key state.
        KeyInput.onKeyPressed(keyCode);

        if (scenes.size() > 0) {
            ((Scene) scenes.lastElement()).onKeyChange();
        }
    }

    public final void keyReleased(int keyCode) {
        if (rotated) {
            return;
        }

        // The top scene gets the release before KeyInput forgets the key, so during onKey the key
        // still reads as pressed.
        if (scenes.size() > 0) {
            ((Scene) scenes.lastElement()).onKey(keyCode);
        }

        KeyInput.onKeyReleased(keyCode);
    }
}
