/*
 * Drives game one, the MidletHolder MIDlet, with key taps in MicroEmulator on a single start. The
 * jobs cover the intro, the sound question, the menus, the tutorial, a scored round, a coin flip,
 * a paid continue, a loss, saving, pause, hiding, the portrait screen and quit. The jobs run in
 * name order, each picking up where the previous one left the scene. Checks read the scene's
 * private fields by reflection, and some jobs write fields to force a case, such as placing the
 * coin or granting coins.
 */
package game;

import static emulator.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.input.Rect;

// Game one's jobs, played in order on one start of the MIDlet
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StickGameTest {
    private static GameView view;
    private static Object scene;

    @BeforeClass
    public static void startGame() {
        // Polls until startApp has set instance and the view exists, then reads the view from the
        // MIDlet.
        start("game.MidletHolder");
        waitFor("the game view", () -> MidletHolder.instance != null && get(MidletHolder.instance, "view") != null);
        view = (GameView) get(MidletHolder.instance, "view");
        waitFor("the scene", () -> ((Vector) get(view, "screens")).size() > 0);
        // Every job reads the first entry of the view's screens list as the scene.
        scene = ((Vector) get(view, "screens")).elementAt(0);
    }

    /**
     * screen and subScreen are both private ints of the scene, read by reflection.
     */
    private static boolean at(int screen, int subScreen) {
        return getInt(scene, "screen") == screen && getInt(scene, "subScreen") == subScreen;
    }

    private static void waitAt(int screen, int subScreen) {
        waitFor("screen " + screen + "." + subScreen, () -> at(screen, subScreen));
    }

    private static int phase() {
        return getInt(scene, "phase");
    }

    private static Rect player() {
        return (Rect) get(scene, "cursorRect");
    }

    private static boolean musicOn() {
        return getBoolean(GameView.audio, "musicEnabled");
    }

    /**
     * Taps DOWN until menuIndex equals index, then FIRE. There is no timeout, so an index that is
     * never reached loops forever.
     */
    private static void choose(int index) {
        while (getInt(scene, "menuIndex") != index) {
            tap(view, DOWN);
        }
        tap(view, FIRE);
    }

    // lays a stick that ends at least at x, from the player's stand
    private static void layStickTo(int x) {
        // Phase 0 with the player standing on startX is the moment a new stick can start.
        waitFor("the player at the start", () -> phase() == 0 && player().x == getInt(scene, "startX"));
        // The length is measured from stickBaseX, so a stick of that length ends at x. The stick
        // keeps growing for up to 20 ms of polling plus the 60 ms after release, so it can pass x.
        int length = x - getInt(scene, "stickBaseX");
        press(view, FIRE);
        waitFor("the stick to grow", () -> getInt(scene, "stickLength") >= length);
        release(view, FIRE);
    }

    // plays until the player stands at the start of a round, tutorial done
    private static void toNextRound() {
        // Uses the same ready condition as layStickTo, reached once the walk and any scrolling are
        // over.
        waitFor("the next round", () -> phase() == 0 && player().x == getInt(scene, "startX"));
    }

    @Test
    public void job01IntroShowsTheLogoThenTheLanguagesAndLoadsTheChosenTexts() {
        waitAt(0, 2);
        tap(view, FIRE);
        waitAt(0, 3);
        tap(view, RIGHT);
        tap(view, DOWN);
        // RIGHT then DOWN from the first language lands on index 3.
        assertEquals(3, getInt(scene, "selectedLanguage"));
        tap(view, FIRE);
        waitAt(0, 4);
        // Confirming index 3 sets the language to "it", and text 7 becomes the Italian word for
        // play.
        assertEquals("it", Assets.language);
        assertEquals("GIOCA", Assets.texts[0].get(7));
    }

    @Test
    public void job02SoundQuestionLeftSoftKeyTurnsSoundOnThenTheSplashLeadsToTheMenu() {
        // The answer is stored and music turns on before the splash, 0.5, shows. FIRE then leaves
        // the splash for the menu, 1.0.
        tap(view, LEFT_SOFT);
        assertTrue(ProfileSerializer.soundEnabled);
        assertTrue(musicOn());
        waitAt(0, 5);
        tap(view, FIRE);
        waitAt(1, 0);
    }

    @Test
    public void job03MainMenuMovesAndAsksBeforeQuitting() {
        assertEquals(0, getInt(scene, "menuIndex"));
        // UP from item 0 wraps to item 3, so the menu has four items. Two DOWNs from 3 wrap
        // through 0 to 1.
        tap(view, UP);
        assertEquals(3, getInt(scene, "menuIndex"));
        tap(view, DOWN);
        tap(view, DOWN);
        assertEquals(1, getInt(scene, "menuIndex"));
        // RIGHT_SOFT asks the quit question at 1.3, whose first wrapped line is text 12.
        // RIGHT_SOFT again answers no.
        tap(view, RIGHT_SOFT);
        waitAt(1, 3);
        assertEquals(Assets.texts[0].get(12), ((app.input.TextWrapper) get(scene, "textWrapper")).line(0));
        tap(view, RIGHT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job04HelpScrollsAndGoesBack() {
        // Item 1 opens help at 1.1. A positive scrollMax is needed for the scroll round trip to be
        // possible.
        choose(1);
        waitAt(1, 1);
        assertTrue(getInt(scene, "scrollMax") > 0);
        scrollDownAndBack(view, () -> getInt(scene, "scrollOffset"));
        tap(view, RIGHT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job05AboutShowsTheSuitesNameAndVersion() {
        choose(3);
        waitAt(1, 2);
        // The second line shows the version in Italian, the language chosen in job01.
        String[] lines = (String[]) get(scene, "messageLines");
        assertEquals("GAMES", lines[0]);
        assertEquals("VERSIONE 1.0.0", lines[1]);
        tap(view, RIGHT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job06SoundTogglesFromTheMainMenuAndIsSaved() {
        // The array is read before the toggle, and its entry must then read the new label, so the
        // labels are rewritten in place.
        String[] items = (String[]) get(scene, "mainMenuItems");
        choose(2);
        assertFalse(ProfileSerializer.soundEnabled);
        assertFalse(musicOn());
        assertEquals("SUONO NO", items[2]);
        // soundEnabled is forced to true before load, so load passing only if it reads false shows
        // the off value was saved.
        ProfileSerializer.soundEnabled = true;
        ProfileSerializer.load();
        assertFalse(ProfileSerializer.soundEnabled);
        // Item 2 is still selected, so choose only taps FIRE and turns sound back on.
        choose(2);
        assertTrue(musicOn());
        assertEquals("SUONO SÌ", items[2]);
    }

    @Test
    public void job07PlayTutorialThenAStickOntoTheTargetMarkScoresTwo() {
        // Play opens in tutorial mode at 2.0. The first FIRE moves to step 1 and the second ends
        // the tutorial.
        choose(0);
        waitAt(2, 0);
        assertTrue(getBoolean(scene, "tutorialMode"));
        tap(view, FIRE);
        assertEquals(1, getInt(scene, "tutorialStep"));
        tap(view, FIRE);
        assertFalse(getBoolean(scene, "tutorialMode"));
        toNextRound();
        // A stick ending on targetX is expected to give 2 points by phase 5, the walk, after phase
        // 3, where the stick lies down.
        layStickTo(getInt(scene, "targetX"));
        waitFor("the stick to lie down", () -> phase() == 3);
        waitFor("the walk to the next platform", () -> phase() == 5);
        assertEquals(2, getInt(scene, "score"));
        toNextRound();
    }

    @Test
    public void job08FireWhileWalkingFlipsUnderTheStickAndCollectsACoin() {
        // slots[0] is the platform the player stands on and slots[1] the next one. insets is
        // indexed by the next platform's type.
        Rect[] slots = (Rect[]) get(scene, "slots");
        int[] insets = (int[]) get(scene, "platformLeftInset");
        int[] types = (int[]) get(scene, "platformTypes");
        // a wide gap leaves frames to walk under the stick before the next platform
        while (slots[1].x - slots[0].right() < 40) {
            // Each pass plays a round to the centre of the next platform, until a gap of at least
            // 40 comes up.
            layStickTo(slots[1].centerX());
            waitFor("the walk to the next platform", () -> phase() == 5);
            toNextRound();
        }
        Rect coin = (Rect) get(scene, "bonusRect");
        // Moving the coin to x -1 keeps it off the walk until the test places it. After
        // collection, the same Rect must be back at -1.
        coin.x = -1;
        // The stick ends at slots[1].x plus the inset for that platform's type.
        layStickTo(slots[1].x + insets[types[1]]);
        int firstEdge = slots[0].right();
        // The player's centre past the first platform's right edge during phase 3 means the player
        // is out over the gap.
        waitFor("the player off the first platform", () -> phase() == 3 && player().centerX() >= firstEdge);
        // the coin just ahead: the walk reaches it in the frames that the tap's own pauses take
        coin.x = player().right();
        // FIRE over the gap flips the player, so positiveDirection turns false and the player's y
        // becomes groundY.
        tap(view, FIRE);
        assertFalse(getBoolean(scene, "positiveDirection"));
        assertEquals(getInt(scene, "groundY"), player().y);
        // The coin was placed at the player's right edge, so the walk reaches it within the tap's
        // own pauses.
        waitFor("the coin", () -> getBoolean(scene, "bonusCollected"));
        assertEquals(-1, coin.x);
    }

    @Test
    public void job09ContinueOfferedWithEnoughCoinsAndPaid() {
        // hanging under the stick, the player hits the next platform and falls
        setInt(scene, "coins", 3);
        // A continue costs the three coins set here. A continueStage of 2 or more means the offer
        // is on screen, with text 27 as its first line.
        waitFor("the continue offer", () -> phase() == 7 && getInt(scene, "continueStage") >= 2);
        assertEquals(Assets.texts[0].get(27), ((app.input.TextWrapper) get(scene, "textWrapper")).line(0));
        // LEFT_SOFT pays, taking coins from 3 to 0 and continueCount to 1, and play goes straight
        // back to phase 0.
        tap(view, LEFT_SOFT);
        assertEquals(0, getInt(scene, "coins"));
        assertEquals(1, getInt(scene, "continueCount"));
        assertEquals(0, phase());
    }

    @Test
    public void job10AShortStickDropsThePlayerAndTheResultsCountUp() {
        toNextRound();
        int score = getInt(scene, "score");
        // A stick 1 long ends one pixel past the stand and cannot span the gap, so the player
        // drops and the results, 2.1, show.
        layStickTo(getInt(scene, "stickBaseX") + 1);
        waitAt(2, 1);
        // A resultStage of 7 or more means the count-up is done, with the shown score and best
        // both equal to this game's score.
        waitFor("the results", () -> getInt(scene, "resultStage") >= 7);
        assertEquals(score, getInt(scene, "displayedScore"));
        assertEquals(score, getInt(scene, "displayedBest"));
        assertEquals(score, ProfileSerializer.bestScore);
    }

    @Test
    public void job11TheProfileIsSaved() {
        // Clearing then loading shows the loss saved the profile. That means the best score, 0
        // coins after the paid continue, and sound on.
        int best = ProfileSerializer.bestScore;
        ProfileSerializer.bestScore = 0;
        ProfileSerializer.soundEnabled = false;
        ProfileSerializer.load();
        assertEquals(best, ProfileSerializer.bestScore);
        assertEquals(0, ProfileSerializer.coins);
        assertTrue(ProfileSerializer.soundEnabled);
    }

    @Test
    public void job12PlayAgainThenPauseMenuTogglesSoundResumesAndQuitsToTheMenu() {
        // On the results, RIGHT and LEFT move between buttons 1 and 0, and FIRE on 0 plays again
        // at 2.0.
        tap(view, RIGHT);
        assertEquals(1, getInt(scene, "menuIndex"));
        tap(view, LEFT);
        assertEquals(0, getInt(scene, "menuIndex"));
        tap(view, FIRE);
        waitAt(2, 0);
        tap(view, RIGHT_SOFT);
        waitAt(2, 2);
        // The pause items are read once. Item 0 toggles sound and rewrites its label in this same
        // array.
        String[] items = (String[]) get(scene, "optionItems");
        tap(view, FIRE);
        assertFalse(musicOn());
        assertEquals("SUONO NO", items[0]);
        tap(view, FIRE);
        assertTrue(musicOn());
        // RIGHT_SOFT closes the pause menu and returns to play, and RIGHT_SOFT in play opens it
        // again.
        tap(view, RIGHT_SOFT);
        waitAt(2, 0);
        tap(view, RIGHT_SOFT);
        waitAt(2, 2);
        // Pause item 2 asks to leave at 2.4, and LEFT_SOFT confirms and returns to the main menu.
        choose(2);
        waitAt(2, 4);
        tap(view, LEFT_SOFT);
        waitAt(1, 0);
    }

    @Test
    public void job13HiddenDuringPlayTheGamePausesAndShownTheMusicGoesOn() {
        choose(0);
        waitAt(2, 0);
        // Hiding during play opens the pause menu at 2.2. After showing again, the music switch is
        // still on and RIGHT_SOFT resumes.
        view.hideNotify();
        waitAt(2, 2);
        view.showNotify();
        assertTrue(musicOn());
        tap(view, RIGHT_SOFT);
        waitAt(2, 0);
    }

    @Test
    public void job14APortraitScreenShowsOnlyTheRotateHint() {
        Image portrait = Image.createImage(240, 320);
        // The image is painted twice before sampling, and the samples come from the second paint.
        view.paint(portrait.getGraphics());
        view.paint(portrait.getGraphics());
        int[] pixels = new int[240 * 320];
        portrait.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        // Pixels are indexed as y × 240 + x. The samples are the centre (120, 160), which must be
        // white, and (10, 10) and (230, 310), which must be black.
        assertEquals(0xffffff, pixels[160 * 240 + 120] & 0xffffff);
        assertEquals(0, pixels[10 * 240 + 10] & 0xffffff);
        assertEquals(0, pixels[310 * 240 + 230] & 0xffffff);
        waitFor("the landscape screen again", () -> !getBoolean(view, "rotated"));
    }

    @Test
    public void job15QuitEndsTheMidlet() {
        // The running MIDlet is kept first, so the end of the test can see it has been replaced.
        MidletHolder game = MidletHolder.instance;
        // The path goes pause, leave item, confirm to the menu, then the quit question, where
        // LEFT_SOFT confirms.
        tap(view, RIGHT_SOFT);
        waitAt(2, 2);
        choose(2);
        tap(view, LEFT_SOFT);
        waitAt(1, 0);
        tap(view, RIGHT_SOFT);
        waitAt(1, 3);
        tap(view, LEFT_SOFT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
