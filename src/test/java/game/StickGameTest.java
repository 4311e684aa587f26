package game;

import static emulator.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StickGameTest {
    private static Canvas view;
    private static Object scene;

    @BeforeClass
    public static void startGame() {
        start("game.MidletHolder");
        waitFor("the game view", () -> MidletHolder.instance != null && get(MidletHolder.instance, "view") != null);
        view = (Canvas) get(MidletHolder.instance, "view");
        waitFor("the scene", () -> ((Vector) get(view, "screens")).size() > 0);
        scene = ((Vector) get(view, "screens")).elementAt(0);
    }

    private static boolean at(int screen, int subScreen) {
        return getInt(scene, "screen") == screen && getInt(scene, "subScreen") == subScreen;
    }

    @Test
    public void introChoosesALanguage() {
        waitFor("the logo", () -> at(0, 2));
        tap(view, FIRE);
        waitFor("the language grid", () -> at(0, 3));
        tap(view, RIGHT);
        tap(view, DOWN);
        assertEquals(3, getInt(scene, "selectedLanguage"));
        tap(view, FIRE);
        waitFor("the sound question", () -> at(0, 4));
        assertEquals("it", Assets.language);
        assertEquals("GIOCA", Assets.texts[0].get(7));
    }
}
