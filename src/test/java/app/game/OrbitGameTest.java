package app.game;

import static emulator.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.level.GameLevel;
import game.ProfileStore;
import game.ui.MenuScreen;

// Game two's jobs, played in order on one start of the MIDlet
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrbitGameTest {
    private static GameView view;
    private static MenuScreen menu;

    @BeforeClass
    public static void startGame() {
        // Polls because instance and view exist only once startApp has run. After that, the view
        // is read from the MIDlet by reflection.
        start("app.game.AppHost");
        waitFor("the game view", () -> AppHost.instance != null && get(AppHost.instance, "view") != null);
        view = (GameView) get(AppHost.instance, "view");
        waitFor("the menu screen", () -> ((Vector) get(view, "scenes")).size() > 0);
        // Every job reads the first entry of the view's scene list as the menu screen, which
        // carries all the screen and sub-state fields.
        menu = (MenuScreen) ((Vector) get(view, "scenes")).elementAt(0);
    }

    /**
     * The screen field is private and read by reflection, while subState is read directly.
     */
    private static boolean at(int screen, int subState) {
        return getInt(menu, "screen") == screen && menu.subState == subState;
    }

    private static void waitAt(int screen, int subState) {
        waitFor("screen " + screen + "." + subState, () -> at(screen, subState));
    }

    private static GameLevel level() {
        return (GameLevel) get(menu, "level");
    }

    private static boolean musicOn() {
        return getBoolean(GameView.audio, "musicEnabled");
    }

    /**
     * Taps DOWN until the named selection field equals index, then FIRE. There is no timeout, so
     * an index the menu never reaches loops forever, at about 120 ms per tap.
     */
    private static void choose(String selection, int index) {
        while (getInt(menu, selection) != index) {
            tap(view, DOWN);
        }
        tap(view, FIRE);
    }

    @Test
    public void job01IntroShowsTheLogoThenTheFlagsAndLoadsTheChosenTexts() {
        // Sub-state 0.2 is the logo step, and FIRE on it leads to the flag choice, 0.3.
        waitAt(0, 2);
        tap(view, FIRE);
        waitAt(0, 3);
        // DOWN then RIGHT from index 0 reaches 4. LEFT, UP, UP goes back to 0, and RIGHT then DOWN
        // reaches 4 again.
        tap(view, DOWN);
        tap(view, RIGHT);
        assertEquals(4, getInt(menu, "languageIndex"));
        tap(view, LEFT);
        tap(view, UP);
        tap(view, UP);
        assertEquals(0, getInt(menu, "languageIndex"));
        tap(view, RIGHT);
        tap(view, DOWN);
        assertEquals(4, getInt(menu, "languageIndex"));
        tap(view, FIRE);
        waitAt(0, 4);
        // Text 23 of the first table reads as the Italian word, which shows that confirming index
        // 4 loaded the Italian texts.
        assertEquals("GIOCA", Assets.texts[0].get(23));
    }

    @Test
    public void job02SoundQuestionLeftSoftKeyTurnsSoundOnThenTheMenuShows() {
        // LEFT_SOFT answers yes to the sound question. Both the saved HighScore.soundOn and the
        // sound pool's musicEnabled switch must be on after it.
        tap(view, LEFT_SOFT);
        waitAt(1, 0);
        assertTrue(HighScore.soundOn);
        assertTrue(musicOn());
    }

    @Test
    public void job03MainMenuMovesAndAsksBeforeExiting() {
        // UP from item 0 wraps to item 3, so the menu has four items. Two DOWNs from 3 wrap
        // through 0 to 1.
        assertEquals(0, getInt(menu, "mainSelection"));
        tap(view, UP);
        assertEquals(3, getInt(menu, "mainSelection"));
        tap(view, DOWN);
        tap(view, DOWN);
        assertEquals(1, getInt(menu, "mainSelection"));
        // RIGHT_SOFT on the main menu opens the exit question, 1.5, titled with text 18. A second
        // RIGHT_SOFT declines it and returns to 1.0.
        tap(view, RIGHT_SOFT);
        waitAt(1, 5);
        assertEquals(Assets.texts[0].get(18), get(menu, "title"));
        tap(view, RIGHT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job04HelpScrollsAndGoesBack() {
        // Item 1 opens help at 1.2. The help text must be longer than the screen, giving a
        // positive maxScroll, or the scroll check could not pass.
        choose("mainSelection", 1);
        waitAt(1, 2);
        assertTrue(getInt(menu, "maxScroll") > 0);
        scrollDownAndBack(view, () -> getInt(menu, "scrollOffset"));
        tap(view, RIGHT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job05AboutShowsTheSuitesNameAndVersion() {
        choose("mainSelection", 3);
        waitAt(1, 3);
        // The second label shows the version in Italian, the language chosen in job01.
        String[] labels = (String[]) get(menu, "labels");
        assertEquals("GAMES", labels[0]);
        assertEquals("VERSIONE 1.0.0", labels[1]);
        tap(view, RIGHT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job06SoundTogglesFromTheMainMenuAndIsSaved() {
        // Item 2 toggles sound on the spot without changing screen. Job02 turned sound on, so it
        // reads off here.
        choose("mainSelection", 2);
        assertFalse(HighScore.soundOn);
        assertFalse(musicOn());
        // soundOn is forced to true before load, so load passing only if it reads false shows the
        // off value was saved to the store.
        HighScore.soundOn = true;
        HighScore.load();
        assertFalse(HighScore.soundOn);
        tap(view, FIRE);
        assertTrue(HighScore.soundOn);
        assertTrue(musicOn());
    }

    @Test
    public void job07PlayHintsFirstThenThePlayerCirclesFasterAndSlowerAndScores() {
        // Item 0 first shows the hint screen, 2.1, labelled with text 21. FIRE then starts play at
        // 2.0.
        choose("mainSelection", 0);
        waitAt(2, 1);
        assertEquals(Assets.texts[0].get(21), ((String[]) get(menu, "labels"))[0]);
        tap(view, FIRE);
        waitAt(2, 0);
        GameLevel level = level();
        // Each key event is followed by 60 ms, which gives the level time to apply the held speed.
        // That is +2 for RIGHT, -2 for LEFT and 0 after a release.
        press(view, RIGHT);
        assertEquals(2, level.extraSpeed);
        release(view, RIGHT);
        assertEquals(0, level.extraSpeed);
        press(view, LEFT);
        assertEquals(-2, level.extraSpeed);
        release(view, LEFT);
        assertEquals(0, level.extraSpeed);
        waitFor("a point", () -> level.getScore() > 0);
        // When the first obstacle shows up in enemyBoxes, the second slot must still be empty.
        Object[] obstacles = (Object[]) get(level, "enemyBoxes");
        waitFor("the first obstacle", () -> obstacles[0] != null);
        assertNull(obstacles[1]);
    }

    @Test
    public void job08TouchingAnObstacleSetsThePlayerAlightThenTheResultsCountUp() {
        GameLevel level = level();
        // the first obstacle stands still where the two circles cross, on the player's way
        ((int[]) get(level, "angleVelocities"))[0] = -4;
        ((int[]) get(level, "startAngles"))[0] = 311 - ((int[]) get(level, "angles"))[0];
        // Forcing the first obstacle onto the player's path makes a collision certain. The wait
        // allows up to 15 s for the player to reach it.
        waitFor("the player alight", () -> level.flaming);
        waitAt(2, 2);
        // By the time the results screen, 2.2, shows, the score has already been stored as
        // HighScore.best and newBest is set.
        int score = level.getScore();
        assertEquals(score, HighScore.best);
        assertTrue(level.newBest);
        // A resultStage of 5 or more means the count-up has finished, so the shown and best
        // figures equal the final score.
        waitFor("the results", () -> menu.resultStage >= 5);
        assertEquals(score, getInt(menu, "shownScore"));
        assertEquals(score, getInt(menu, "bestScore"));
        // FIRE on the results restarts play, and the same GameLevel object is reset to score 0
        // with no flame.
        tap(view, FIRE);
        waitAt(2, 0);
        assertEquals(0, level.getScore());
        assertFalse(level.flaming);
    }

    @Test
    public void job09PauseMenuContinuesTogglesSoundAndLeavesForTheMenu() {
        // RIGHT_SOFT during play opens pause, 2.3, and sets the level's stopped flag.
        tap(view, RIGHT_SOFT);
        waitAt(2, 3);
        assertTrue(level().stopped);
        // Pause item 2 toggles sound, turning music off from on, and one more FIRE turns it back
        // on. Item 0 continues play.
        choose("pauseSelection", 2);
        assertFalse(musicOn());
        tap(view, FIRE);
        assertTrue(musicOn());
        choose("pauseSelection", 0);
        waitAt(2, 0);
        assertFalse(level().stopped);
        tap(view, RIGHT_SOFT);
        waitAt(2, 3);
        // RIGHT_SOFT on the pause menu opens the leave question, 2.5, and RIGHT_SOFT there goes
        // back to pause. After a second round trip, LEFT_SOFT confirms and returns to the main
        // menu.
        tap(view, RIGHT_SOFT);
        waitAt(2, 5);
        tap(view, RIGHT_SOFT);
        waitAt(2, 3);
        tap(view, RIGHT_SOFT);
        waitAt(2, 5);
        tap(view, LEFT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job10BestScoreAndSoundAreSavedApartFromGameOne() {
        // Clearing both fields before load shows that best and sound really come back from the
        // store.
        int best = HighScore.best;
        HighScore.best = 0;
        HighScore.soundOn = false;
        HighScore.load();
        assertEquals(best, HighScore.best);
        assertTrue(HighScore.soundOn);
        // Game one's store, ProfileStore.stores[0], must still not exist, so game two's saves go
        // to a store of their own.
        ProfileStore.open();
        assertFalse(ProfileStore.stores[0].exists());
        ProfileStore.close();
    }

    @Test
    public void job11HiddenDuringPlayTheGamePausesAndWaitsWhenShown() {
        choose("mainSelection", 0);
        waitAt(2, 0);
        // hideNotify during play pauses the game at 2.3. After showNotify, the 200 ms wait checks
        // that play did not resume by itself.
        view.hideNotify();
        waitAt(2, 3);
        view.showNotify();
        sleep(200);
        assertTrue(at(2, 3));
    }

    @Test
    public void job12APortraitScreenShowsNothingButBlack() {
        // A 240×320 image gives the view a portrait surface. Every 97th pixel is sampled, and
        // since 97 does not divide 240 the samples fall across many columns.
        Image portrait = Image.createImage(240, 320);
        view.paint(portrait.getGraphics());
        int[] pixels = new int[240 * 320];
        portrait.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i += 97) {
            assertEquals(0, pixels[i] & 0xffffff);
        }
        // The view's rotated flag is expected to clear once it paints on the real landscape screen
        // again.
        waitFor("the landscape screen again", () -> !getBoolean(view, "rotated"));
    }

    @Test
    public void job13ExitEndsTheMidlet() {
        // The running MIDlet is kept first, so the end of the test can see it has been replaced.
        AppHost game = AppHost.instance;
        // The path goes pause, leave question, confirm to the menu, then the exit question, where
        // LEFT_SOFT confirms.
        tap(view, RIGHT_SOFT);
        waitAt(2, 5);
        tap(view, LEFT_SOFT);
        waitAt(1, 0);
        tap(view, RIGHT_SOFT);
        waitAt(1, 5);
        tap(view, LEFT_SOFT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
