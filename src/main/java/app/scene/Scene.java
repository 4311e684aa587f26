/*
 * Contract for each stacked screen; GameView ticks and paints it and feeds it keys and pause
 * events.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;

public interface Scene {
    void update(long deltaMillis);

    void paint(Graphics g);

    void onKey(int keyCode);

    void onKeyChange();

    void start();

    void pause();

    void resume();
}
