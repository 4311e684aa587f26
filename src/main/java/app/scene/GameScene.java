/*
 * Runs a whole MIDP game as one scene object. update advances a state machine keyed by screen and
 * subScreen: loading and the language and sound setup, then the main menu with help, about and
 * quit views, then the game with its play, results, pause, help and quit-confirm views. paint
 * draws whatever that pair selects, and onKey and onKeyChange turn key events into state changes.
 * During play a phase number drives each round: holding a key grows a stick, releasing it rotates
 * the stick down, and the player then walks across, falls, or is offered a paid continue before
 * the results panel. Timers count the elapsed value passed to update, movement advances by fixed
 * amounts per call, and layout sizes come from GameView.screenWidth, GameView.screenHeight and the
 * loaded image sizes.
 */
package app.scene;

import app.font.BitmapFont;
import app.input.KeyInput;
import engine.ParticleSystem;
import app.input.Random;
import app.input.Rect;
import app.input.TextWrapper;

import game.Assets;
import game.Constants;
import game.GameView;
import game.MidletHolder;
import game.ProfileSerializer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BundleManager;

/**
 * Every asset, layout rectangle and gameplay value lives in an instance field, so the methods pass
 * state to each other through these fields rather than through parameters. Most drawing and
 * gameplay methods assume that the images, fonts and sprites assigned in update's first loading
 * step are present. startGame must run before anything in screen 2 is updated or drawn.
 */
public final class GameScene implements Scene {
    private GameView view;
    private BitmapFont font;
    private BitmapFont numberFont;
    /**
     * Three particle pools, created in start and cleared by startGame. Debris holds the pieces the
     * player breaks into in phase 8. Burst holds the result-panel landing and new-best effects.
     * Spark holds coin pickups, platform crashes and result-line sparkles. Only the spark pool is
     * handed the scroll delta in phase 5, so it is the only pool that follows the playfield.
     */
    private ParticleSystem debrisParticles;
    private ParticleSystem burstParticles;
    private ParticleSystem sparkParticles;
    /**
     * Countdown for the logo and splash screens. setState loads 3000, update subtracts the elapsed
     * value on each call and moves on once timer is no longer positive, and onKey cuts any larger
     * value to 100 so that a key press skips ahead.
     */
    private int timer;
    // sprite frame of each language flag
    private static final int[] LANGUAGE_FRAMES = {5, 4, 1, 0, 3, 2};
    /**
     * Language codes in grid order. The cell index held in selectedLanguage picks the code given
     * to Assets.setLanguage when the grid is confirmed, so this order has to match LANGUAGE_FRAMES
     * and the two-column layout built in update.
     */
    private static String[] languageCodes = {"en", "de", "fr", "it", "es", "pt"};
    /**
     * Flag rectangles, filled two per row by the layout step. Even indices form the left column
     * and odd indices the right column, which is the parity moveLanguageCursor uses for left and
     * right moves.
     */
    private Rect[] languageRects = new Rect[6];
    /**
     * Cell 0 to 5 of the language grid. It is reset to 0 on the layout pass and changed only by
     * moveLanguageCursor, whose moves keep it inside that range.
     */
    private int selectedLanguage;
    /**
     * Colour values drawn at random, one for each of the six debris pieces spawned when the player
     * is broken apart in phase 8.
     */
    private int[] debrisColors = {10710543, 8675343, 7164430, 5058310, 8870413, 8542222, 7952908};
    /**
     * Random colour choices for the fifty burst particles that mark a new best score on the result
     * panel.
     */
    private int[] bestScoreColors = {14286853, 16711684, 10491141};
    /**
     * Random colour choices for the hundred burst particles thrown up when the result panel lands.
     */
    private int[] panelColors = {137013, 204093, 272197};
    /**
     * Random colour choices for the sparkles that spawnLineParticles puts under each result line.
     */
    private int[] textColors = {14207151, 13154466, 11312268, 11114889, 10851718, 10062459};
    /**
     * Random colour choices for the twenty sparks of a coin pickup.
     */
    private int[] sparkColors = {16704958, 16571825, 16045225, 16167516};
    /**
     * Random colour choices for the twenty sparks thrown when the hanging player runs into the
     * next platform.
     */
    private int[] landColors = {7746339, 5842719, 4529697, 3346446};
    // coins needed for each successive continue
    private int[] continueCosts = {3, 5, 8, 10, 15, 20, 30, 40, 50, 100};
    private Image splashImage;
    private Image logoImage;
    private Image titleImage;
    private Image menuBackground;
    private Image gameBackground;
    private Image tileImage;
    private Image buttonImage;
    private Image buttonSelected;
    private Image forestImage;
    private Image targetImage;
    private Image counterBg;
    private Image coinImage;
    private Image badgeImage;
    /**
     * Result panel image. Its height fixes panelY and the off-screen start of the slide. Its width
     * sets the burst spread, the left shift of one thirty-second applied to the result lines, and
     * the shake size.
     */
    private Image panelImage;
    /**
     * One image per platform type 0 to 5, indexed through platformTypes. The height of image 0
     * selects the inset table in startGame, and the width of image 5 is the smallest gap allowed
     * between two platforms.
     */
    private Image[] platformImages = new Image[6];
    /**
     * Mark drawn over the selected result button. drawResults shows it only while waveDirection is
     * negative, so it blinks in step with the menu wobble.
     */
    private Image cursorMark;
    private Sprite languageSprite;
    /**
     * Nine-frame tile set for drawFrame: frames 0, 1 and 2 run along the top, 3, 4 and 5 through
     * the middle, and 6, 7 and 8 along the bottom, each row from left to right.
     */
    private Sprite borderSprite;
    /**
     * Sprite for the soft keys and the result buttons. Its width and height also serve as margins
     * and spacing in many layouts, so a different size moves menus and boxes as well.
     */
    private Sprite cornerSprite;
    /**
     * Up and down arrows of the help box, frame 0 above and frame 1 below. Its height also sets
     * the text margin inside that box.
     */
    private Sprite scrollArrowSprite;
    /**
     * Player sprite. Its width sets startX, walkSpeed and the stick base, and its height sets
     * stickWidth, so most of the play layout scales from it.
     */
    private Sprite heroSprite;
    /**
     * Sprite animated in phase 8 through frames 0, 1 and 2. It comes in from the left edge, lowers
     * onto the player, and then goes back out before the results start.
     */
    private Sprite dropSprite;
    /**
     * The two flyer sprites. drawFlyer picks one by flyerType and mirrors it for types 1 and 3.
     */
    private Sprite birdSprite1;
    private Sprite birdSprite2;
    /**
     * Current wrapped text. setMessage and buildMessage replace it and set lineCount from its
     * height, and every box drawer reads the two together.
     */
    private TextWrapper textWrapper;
    /**
     * Player rectangle, sized from heroSprite. x walks toward startX or walkTarget and is scrolled
     * back in phase 5. y moves below groundY when the player hangs under the stick, and keeps
     * growing while he falls.
     */
    private Rect cursorRect;
    /**
     * Coin rectangle. An x of -1 means there is no coin on the field, and every mover and drawer
     * checks for that before touching it.
     */
    private Rect bonusRect;
    private Rect titleRect;
    /**
     * Message boxes for the quit confirmations, the sound question and the in-game messages.
     * setMessage rewrites their height to fit the wrapped text.
     */
    private Rect menuRectNarrow;
    private Rect menuRectWide;
    /**
     * Three platform rectangles. Slot 0 is the platform the player stands on at round start, slot
     * 1 the one across the gap, and slot 2 the next one, parked at screenWidth until it slides in
     * during phase 5. platformTypes holds their types in the same order.
     */
    private Rect[] slots = new Rect[3];
    /**
     * Positions of the help-box arrows, up then down.
     */
    private Rect[] arrowRects = new Rect[2];
    /**
     * Main menu buttons (four), pause menu buttons (three) and the two result buttons, all built
     * when the splash screen ends.
     */
    private Rect[] mainMenuRects;
    private Rect[] optionRects;
    private Rect[] levelRects;
    private String gameOverTitle;
    private String scoreLabel;
    private String bestLabel;
    private String menuPlay;
    private String menuHelp;
    private String soundOnLabel;
    private String soundOffLabel;
    private String menuAbout;
    private String menuQuit;
    private String[] mainMenuItems;
    private String[] optionItems;
    /**
     * Scratch strings. The about view keeps the name in slot 0 and the version line in slot 1, and
     * buildMessage stores the joined help text in slot 0 before wrapping it.
     */
    private String[] messageLines = new String[3];
    /**
     * Raised while update loads assets or buildMessage wraps the help text. While it is set,
     * update does nothing, not even a repaint, and drawScrollText draws only the title and frame.
     */
    private boolean busy = false;
    private boolean bonusCollected = false;
    /**
     * True while the player stands on top of the stick. False means he hangs under it: the sprite
     * is drawn upside down, coins can be picked up, and reaching the next platform counts as a
     * crash.
     */
    private boolean positiveDirection = true;
    private boolean gameOverStarted = false;
    /**
     * Set in phase 2 when the tip does not land inside the walkable span of the next platform.
     */
    private boolean stickMissed = false;
    private boolean perfectHit = false;
    /**
     * True from the fire press that starts phase 1 until a key change or a pause releases it.
     */
    private boolean stickGrowing = false;
    /**
     * True for the first game after the splash screen. The two help messages for tutorialStep 0
     * and 1 are shown, and the round logic is skipped until the player has confirmed both.
     */
    private boolean tutorialMode = true;
    /**
     * Records which side of the target's walkable span the tip missed: left when it falls short,
     * right when it goes past. A right miss makes the stick bounce back before it falls.
     */
    private boolean leftBlocked = false;
    private boolean rightBlocked = false;
    /**
     * Set when the hanging player runs into the next platform. A continue then brings the player
     * back in from the left edge, and declining skips the phase 8 sprite.
     */
    private boolean hitNextPlatform = false;
    /**
     * While true, the coin badge is hidden until blinkTimer runs out.
     */
    private boolean coinsBlinking = false;
    /**
     * Set once the phase 8 sprite reaches the player; from then on the hero is not drawn.
     */
    private boolean playerHidden = false;
    /**
     * Tuning values that startGame derives once from the screen height. baseSwingSpeed still being
     * 0 is how startGame knows they have not been computed yet.
     */
    private int baseSwingSpeed = 0;
    private int swingAcceleration = 0;
    private int panelDropSpeed = 0;
    private int panelAccel = 0;
    private int particleUnit = 0;
    private int particleSpeedSmall = 0;
    private int particleSpeedMedium = 0;
    private int particleSpeedLarge = 0;
    private int particleGravity = 0;
    private int particleSizeRange = 0;
    private int particleSizeMin = 0;
    /**
     * Top-level state: 0 is loading and setup, 1 the main menu, 2 the game. subScreen picks a view
     * inside it; for screen 2 these are 0 play, 1 results, 2 pause menu, 3 help and 4 quit
     * confirmation. Only setState and start write the two fields.
     */
    private int screen;
    private int subScreen;
    /**
     * Cursor shared by the main menu (0 to 3), the pause menu (0 to 2) and the result buttons (0
     * and 1). Each place that opens one of these menus resets it to 0.
     */
    private int menuIndex = 0;
    /**
     * Round phase during play: 0 walk in and wait, 1 stick growing, 2 stick rotating down, 3
     * walking the stick, 4 player falling, 5 scrolling to the next round, 6 missed stick falling,
     * 7 continue offer, 8 sprite removes the player, 9 game over started.
     */
    private int phase = 0;
    /**
     * State for stepWave: the pixel offset applied to the selected entry, the step size, the
     * direction sign, and a tick counter that lets the offset move on every second call.
     */
    private int waveDirection;
    private int waveOffset;
    private int waveStep;
    private int waveTick = 0;
    /**
     * Top and bottom of the clipped text window inside the help box.
     */
    private int scrollTop = 0;
    private int scrollBottom = 0;
    /**
     * score counts up during play. displayedScore is the value counted up on the result panel.
     * coins is the real balance and displayedCoins steps by one per update toward it.
     * displayedBest lags the saved best so that a new best can be revealed.
     */
    private int score;
    private int displayedScore;
    private int coins;
    private int displayedCoins;
    private int displayedBest;
    /**
     * Stages of the result animation: 0 panel sliding in, 1 title, 2 to 5 the four lines, 6 score
     * count and new-best reveal, 7 buttons shown and selectable.
     */
    private int resultStage = 0;
    private int resultTimer = 0;
    /**
     * Resting y of the result panel, its current top while it slides in, and the slide speed,
     * which grows by panelAccel on each update.
     */
    private int panelY;
    private int panelOffset;
    private int panelVelocity;
    /**
     * Tops of the four result lines: score label, score value, best label, best value.
     */
    private int[] resultLineY = new int[4];
    private int aboutCenterY;
    private int aboutWidth;
    private int aboutHeight;
    private int helpCenterY;
    private int helpWidth;
    private int helpHeight;
    /**
     * Scroll position of the help text and its maximum. scrollMax is negative when the text fits
     * the window, which keeps the down arrow hidden.
     */
    private int scrollOffset = 0;
    private int scrollMax = 0;
    /**
     * Number of wrapped lines in textWrapper; buildMessage resets it to 1.
     */
    private int lineCount = 1;
    /**
     * Walking frame of heroSprite, toggled between 0 and 1 on each update while the player moves.
     */
    private int playerFrame = 0;
    /**
     * x at which the walk along the stick stops: platformEdgeX after a landing, or the stick tip
     * after a miss.
     */
    private int walkTarget = 0;
    /**
     * Surface line of the platforms. An upright player's feet rest on it, and a hanging player's
     * top is placed on it.
     */
    private int groundY;
    /**
     * Player x at round start. Phase 5 scrolls everything left until the player is back at this x.
     */
    private int startX;
    /**
     * Rightmost x at which the player can stand on slot 1, set by computeRightBound.
     */
    private int platformEdgeX;
    /**
     * Left edge of the target mark, centred on a platform's walkable span by placeTarget. targetY
     * is set to the player's bottom in startGame.
     */
    private int targetX;
    private int targetY;
    private int coinY;
    /**
     * x of the uncollected coin from the finished round, drawn until it scrolls off; -1 means
     * none.
     */
    private int oldCoinX;
    /**
     * Stick base and tip in screen coordinates. resetStick fixes the base, and updateArc
     * recomputes the tip from angle and stickLength.
     */
    private int stickBaseX;
    private int stickBaseY;
    private int stickTipX;
    private int stickTipY;
    /**
     * Pixels added per update while growing, current length, the cap on length, and the thickness,
     * which startGame keeps between 2 and 16.
     */
    private int stickGrowSpeed;
    private int stickLength;
    private int maxStickLength;
    private int stickWidth;
    /**
     * Thickness offsets from updateArcSteps that turn the stick line into a four-point quad.
     */
    private int stickOffsetX;
    private int stickOffsetY;
    /**
     * Ends and y of the previous round's stick. It is drawn as a flat bar and scrolled with the
     * field, and a negative end means there is nothing to draw.
     */
    private int oldStickStart;
    private int oldStickEnd;
    private int oldStickY;
    /**
     * Stick speed term. It is zeroed on release, grown by swingAcceleration on each advanceAngle,
     * negated for the bounce after an overshoot, and added to fallDistance while the stick drops.
     */
    private int fallSpeed;
    /**
     * Updates to wait after release before the stick starts rotating.
     */
    private int releaseDelay = 0;
    /**
     * Pixels already drifted right after an overshoot on screens at most 320 tall; drift stops at
     * 3 there.
     */
    private int driftSteps = 0;
    /**
     * Player walk speed per update, field scroll speed (twice the walk speed), and the speed of
     * the incoming platform in thousandths of a pixel per update, with its carried remainder.
     */
    private int walkSpeed;
    private int scrollSpeed;
    private int platformSpeed;
    private int platformSpeedRemainder;
    /**
     * Countdown and position of the floating +1 shown after a perfect hit.
     */
    private int bonusTextTicks = 0;
    private int bonusTextX = 0;
    private int bonusTextY = 0;
    /**
     * x at which slot 2 stops when it slides in, and the type the new slot 2 gets after the
     * platforms shift.
     */
    private int nextPlatformX;
    private int nextPlatformType;
    private int[] platformTypes = new int[3];
    /**
     * Pixels at each side of a platform image that do not count as standing ground, indexed by
     * platform type.
     */
    private int[] platformLeftInset = new int[6];
    private int[] platformRightInset = new int[6];
    /**
     * 0 while the first help message shows, 1 for the second.
     */
    private int tutorialStep = 0;
    /**
     * Top of the title image: a sixteenth of its height, and at least 1.
     */
    private int titleY = 0;
    /**
     * Path of the phase 8 sprite. It starts off the left edge and ends just left of startX,
     * stepping by walkSpeed. dropDirection is 1 going in, -1 leaving and 0 idle, and dropTimer
     * counts the pause before frame 1.
     */
    private int dropStartX;
    private int dropEndX;
    private int dropStartY;
    private int dropEndY;
    private int dropX;
    private int dropY;
    private int dropSpeed;
    private int dropFrame = 0;
    private int dropDirection = 0;
    private int dropTimer = 0;
    /**
     * Continue offer. continueStage climbs from 0 to 2, one step every 250 of elapsed time: first
     * the text appears, then the price and the soft keys. The box height and top are computed when
     * the offer opens.
     */
    private int continueStage = 0;
    private int continueTimer = 0;
    private int continueHeight;
    private int continueTop;
    /**
     * One-frame shake of the result panel when it lands. update clears x first and y on the next
     * call.
     */
    private int shakeX = 0;
    private int shakeY = 0;
    /**
     * Bounce state after an overshoot: 0 while the stick swings back, increased once the swing
     * turns into a fall. It is -1 until the first overshoot.
     */
    private int swingDelay = -1;
    /**
     * How far the missed stick has dropped. Every stick vertex is drawn this much lower.
     */
    private int fallDistance = 0;
    /**
     * Continues bought in this game. It indexes continueCosts, and any count past the end uses the
     * last entry.
     */
    private int continueCount = 0;
    /**
     * Time left on the coin badge blink.
     */
    private int blinkTimer = 0;
    /**
     * Background flyer state: animation frame and its timer, current, start and end positions,
     * type 0 to 3 (which sets direction and sprite), speed as a shift count, and depth layer 0 to
     * 2.
     */
    private int flyerFrame = 0;
    private int flyerX = 0;
    private int flyerY = 0;
    private int flyerStartX = 0;
    private int flyerStartY = 0;
    private int flyerEndX = 0;
    private int flyerEndY = 0;
    private int flyerFrameTimer = 0;
    private int flyerType = -1;
    private int flyerSpeedShift = 0;
    private int flyerLayer = 0;
    /**
     * Stick angle as updateArc maps it: -1.57 points straight up, 0 points right, and 1.57 points
     * straight down.
     */
    private double angle;
    /**
     * Toggled so that the help views repaint on every other update. handleScrollInput only moves
     * the text on the updates that repaint.
     */
    private int frameSkip = 0;
    /**
     * Help scroll per step, two text lines, filled on first use.
     */
    private int scrollStep = 0;
    /**
     * Tile size, read from tileImage on first use and cached.
     */
    private int tileWidth = 0;
    private int tileHeight = 0;
    /**
     * Quad corners of the stick, rebuilt on every paint.
     */
    private int[] stickXs;
    private int[] stickYs;
    /**
     * Selection waiting for selectionDelay to run out before updateTimers acts on it; -1 means
     * none.
     */
    private int pendingSelection = -1;
    private int selectionDelay = 0;
    /**
     * Used as the vertical term of the stick tip. updateArc takes the entry at the angle's
     * magnitude times 100, multiplies it by stickLength and divides by 1000, so it needs an entry
     * at every index up to the one reached at the 1.57 clamp.
     */
    private static int[] sinTable = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 149, 159, 169, 179, 189,
            199, 208, 218, 228, 238, 247, 257, 267, 276, 286, 296, 305, 315, 324, 333, 343, 352, 362, 371, 380, 389,
            399, 408, 417, 426, 435, 444, 453, 462, 471, 479, 488, 497, 506, 514, 523, 531, 540, 548, 556, 565, 573,
            581, 589, 597, 605, 613, 621, 629, 637, 644, 652, 659, 667, 674, 682, 689, 696, 703, 710, 717, 724, 731,
            738, 745, 751, 758, 764, 771, 777, 783, 790, 796, 802, 808, 813, 819, 825, 830, 836, 841, 847, 852, 857,
            862, 867, 872, 877, 882, 887, 891, 896, 900, 904, 909, 913, 917, 921, 925, 928, 932, 936, 939, 942, 946,
            949, 952, 955, 958, 961, 964, 966, 969, 971, 973, 976, 978, 980, 982, 984, 985, 987, 989, 990, 991, 993,
            994, 995, 996, 997, 997, 998, 999, 999, 1000, 1000, 1000, 1000};
    /**
     * Used the same way for the horizontal term. Entry 0 is 1000, so at angle 0 the tip sits a
     * full stickLength to the right of the base.
     */
    private static int[] cosTable = {1000, 1000, 1000, 1000, 999, 999, 998, 998, 997, 996, 995, 994, 993, 992, 990, 989, 987,
            986, 984, 982, 980, 978, 976, 974, 971, 969, 966, 964, 961, 958, 955, 952, 949, 946, 943, 939, 936, 932,
            929, 925, 921, 917, 913, 909, 905, 900, 896, 892, 887, 882, 878, 873, 868, 863, 858, 853, 847, 842, 836,
            831, 825, 820, 814, 808, 802, 796, 790, 784, 778, 771, 765, 758, 752, 745, 738, 732, 725, 718, 711, 704,
            697, 689, 682, 675, 667, 660, 652, 645, 637, 629, 622, 614, 606, 598, 590, 582, 574, 565, 557, 549, 540,
            532, 523, 515, 506, 498, 489, 480, 471, 462, 454, 445, 436, 427, 418, 408, 399, 390, 381, 372, 362, 353,
            344, 334, 325, 315, 306, 296, 287, 277, 267, 258, 248, 238, 229, 219, 209, 199, 190, 180, 170, 160, 150,
            140, 130, 121, 111, 101, 91, 81, 71, 61, 51, 41, 31, 21, 11, 1};

    /**
     * Keeps the view only. Nothing is loaded here; paint copes with missing backgrounds, but the
     * other drawing paths need start and the first loading update to have run.
     */
    public GameScene(GameView view) {
        this.view = view;
    }

    /**
     * Advances one step of whichever screen is active, then asks the view to repaint. It returns
     * at once while the view is paused. In play it moves everything by fixed amounts per call and
     * uses elapsed only for timers.
     */
    public final void update(long elapsed) {
        if (this.view.isPaused()) {
            return;
        }
        // busy also suppresses the repaint at the end, so nothing is drawn half-way through
        // loading or wrapping.
        if (!busy) {
            switch (screen) {
                case 0:
                    switch (subScreen) {
                        case 0:
                            {
                                // load fonts, images and sprites
                                busy = true;
                                // Loads fonts 0 and 1 and the listed images into the Assets
                                // arrays, then copies each slot into a field so later code does
                                // not have to index Assets again.
                                Assets.loadFonts(new int[]{0, 1});
                                font = Assets.fonts[0];
                                numberFont = Assets.fonts[1];
                                Assets.loadImages(new int[]{1, 2, 3, 4, 5, 7, 8, 11, 12, 13, 14, 27, 15, 16, 17, 18, 19, 20, 21});
                                splashImage = Assets.images[1];
                                logoImage = Assets.images[2];
                                titleImage = Assets.images[3];
                                menuBackground = Assets.images[4];
                                gameBackground = Assets.images[5];
                                buttonImage = Assets.images[7];
                                buttonSelected = Assets.images[8];
                                forestImage = Assets.images[11];
                                targetImage = Assets.images[12];
                                counterBg = Assets.images[13];
                                coinImage = Assets.images[14];
                                badgeImage = Assets.images[27];
                                panelImage = Assets.images[15];
                                Assets.loadImage(6);
                                tileImage = Assets.images[6];
                                // Image 27 can come back null. The coin image then stands in for
                                // the badge so the HUD can still draw one.
                                if (badgeImage == null) {
                                    badgeImage = coinImage;
                                }
                                Assets.loadImage(26);
                                cursorMark = Assets.images[26];
                                // Platform images 16 to 21 become types 0 to 5, in that order.
                                platformImages = new Image[]{Assets.images[16], Assets.images[17], Assets.images[18],
                                        Assets.images[19], Assets.images[20], Assets.images[21]};
                                Assets.loadSprites(new int[]{0, 1, 2, 3, 4, 5, 6, 7});
                                languageSprite = Assets.sprites[0];
                                borderSprite = Assets.sprites[1];
                                cornerSprite = Assets.sprites[2];
                                scrollArrowSprite = Assets.sprites[3];
                                heroSprite = Assets.sprites[4];
                                dropSprite = Assets.sprites[5];
                                birdSprite1 = Assets.sprites[6];
                                birdSprite2 = Assets.sprites[7];
                                // Moving to subScreen 1 lets the next update lay out the screen
                                // from the sizes of the sprites loaded here.
                                setState(0, 1);
                                busy = false;
                                break;
                            }
                        case 1:
                            {
                                // lay out the language grid and the message boxes
                                busy = true;
                                selectedLanguage = 0;
                                // Equal gaps to the left of, between and to the right of the two
                                // flag columns. For a 240-wide screen and 80-wide flags, (240 -
                                // 160) / 3 = 26, so the columns start at 26 and 132.
                                int cellGap = (GameView.screenWidth - (languageSprite.getWidth() << 1)) / 3;
                                // Four equal vertical gaps around three rows, in the height left
                                // above the soft-key row.
                                int rowGap = (GameView.screenHeight - cornerSprite.getHeight() - languageSprite.getHeight() * 3) / 4;
                                int index = 0;
                                for (int row = 0; row < 3; row++) {
                                    int rowY = rowGap + row * (languageSprite.getHeight() + rowGap);
                                    languageRects[index] = new Rect(cellGap, rowY, languageSprite.getWidth(),
                                            languageSprite.getHeight());
                                    languageRects[index + 1] = new Rect((cellGap << 1) + languageSprite.getWidth(), rowY,
                                            languageSprite.getWidth(), languageSprite.getHeight());
                                    index += 2;
                                }
                                titleY = titleImage.getHeight() >> 4;
                                if (titleY < 1) {
                                    titleY = 1;
                                }
                                // Message boxes start one corner-sprite tall with their bottom on
                                // the middle of the screen; setMessage later grows their height to
                                // fit the text.
                                int height = cornerSprite.getHeight();
                                int boxY = (GameView.screenHeight >> 1) - height;
                                // Narrow boxes take three quarters and wide boxes seven eighths of
                                // the screen width, or of the screen height on landscape screens,
                                // so both are sized from the shorter side.
                                int narrowWidth = GameView.screenWidth - (GameView.screenWidth >> 2);
                                if (GameView.screenWidth > GameView.screenHeight) {
                                    narrowWidth = GameView.screenHeight - (GameView.screenHeight >> 2);
                                }
                                int wideWidth = GameView.screenWidth - (GameView.screenWidth >> 3);
                                if (GameView.screenWidth > GameView.screenHeight) {
                                    wideWidth = GameView.screenHeight - (GameView.screenHeight >> 3);
                                }
                                menuRectNarrow = new Rect((GameView.screenWidth >> 1) - (narrowWidth >> 1), boxY, narrowWidth, height);
                                menuRectWide = new Rect((GameView.screenWidth >> 1) - (wideWidth >> 1), boxY, wideWidth, height);
                                // The title bar sits seven eighths of a corner height from the top
                                // and uses the narrow width.
                                titleRect = new Rect((GameView.screenWidth >> 1) - (narrowWidth >> 1), height - (height >> 3),
                                        narrowWidth, height);
                                // Resets the wobble before the language grid uses it.
                                layoutScreen();
                                setState(0, 2);
                                busy = false;
                                break;
                            }
                        case 2:
                            {
                                // Logo countdown; the language grid follows once timer runs out.
                                if (timer > 0) {
                                    timer = (int) (timer - elapsed);
                                    break;
                                }
                                setState(0, 3);
                                break;
                            }
                        case 3:
                            // Only the wobble runs here. Key presses move the grid cursor through
                            // onKey.
                            stepWave();
                            break;
                        case 5:
                            {
                                // Splash countdown. Once it ends, the splash image and the flag
                                // sprite are released and all menu, panel and box layouts are
                                // built in this one update.
                                if (timer > 0) {
                                    timer = (int) (timer - elapsed);
                                    break;
                                }
                                busy = true;
                                // Both are dropped before System.gc so their memory can be
                                // reclaimed. After this step nothing switches back to screen 0,
                                // the only screen that draws them.
                                Assets.unloadImages(new int[]{1});
                                splashImage = null;
                                Assets.unloadSprites(new int[]{0});
                                languageSprite = null;
                                System.gc();
                                score = 0;
                                displayedScore = 0;
                                // The coin balance comes from the profile that start loaded.
                                coins = ProfileSerializer.coins;
                                displayedCoins = 0;
                                playerFrame = 0;
                                // main menu buttons
                                int buttonX = (GameView.screenWidth >> 1) - (buttonImage.getWidth() >> 1)
                                        - (cornerSprite.getWidth() >> 2);
                                // Buttons are centred in the band between the title and the
                                // soft-key row.
                                int listTop = titleY + titleImage.getHeight();
                                int listHeight = GameView.screenHeight - listTop - cornerSprite.getHeight();
                                int listCenter = listTop + (listHeight >> 1);
                                int gap;
                                // Seven gaps for four buttons, at least 1 pixel. With a 280-pixel
                                // band and 40-high buttons, gap = (280 - 160) / 7 = 17, and the
                                // 211-pixel block starts 105 above the band centre.
                                if ((gap = (listHeight - 4 * buttonImage.getHeight()) / 7) < 1) {
                                    gap = 1;
                                }
                                int buttonY = listCenter - (4 * buttonImage.getHeight() + gap * 3 >> 1);
                                mainMenuRects = new Rect[4];
                                for (int n = 0; n < 4; n++) {
                                    mainMenuRects[n] = new Rect(buttonX, buttonY, buttonImage.getWidth(), buttonImage.getHeight());
                                    buttonY += buttonImage.getHeight() + gap;
                                }
                                // pause menu buttons
                                int optionGap;
                                // Same centring for the three pause buttons, with six gaps.
                                if ((optionGap = (listHeight - 3 * buttonImage.getHeight()) / 6) < 1) {
                                    optionGap = 1;
                                }
                                int optionY = listCenter - (3 * buttonImage.getHeight() + (optionGap << 1) >> 1);
                                optionRects = new Rect[3];
                                for (int n = 0; n < 3; n++) {
                                    optionRects[n] = new Rect(buttonX, optionY, buttonImage.getWidth(), buttonImage.getHeight());
                                    optionY += buttonImage.getHeight() + optionGap;
                                }
                                // result panel
                                panelY = (GameView.screenHeight >> 1) - (panelImage.getHeight() >> 1);
                                // The panel starts a full panel height above the screen, so it
                                // slides in from out of view.
                                panelOffset = -panelImage.getHeight();
                                panelVelocity = 0;
                                // Total height of five rows: label, number, blank, label, number,
                                // taken from the line heights of the two fonts.
                                int linesHeight = (font.lineHeight() << 1) + (numberFont.lineHeight() << 1) + font.lineHeight();
                                int panelCenter = panelY + (panelImage.getHeight() >> 1);
                                resultLineY[0] = panelCenter - (linesHeight >> 1);
                                resultLineY[1] = resultLineY[0] + font.lineHeight();
                                resultLineY[2] = resultLineY[1] + numberFont.lineHeight() + font.lineHeight();
                                resultLineY[3] = resultLineY[2] + font.lineHeight();
                                // The result buttons sit half a corner height under the panel.
                                int buttonsY = panelY + panelImage.getHeight() + (cornerSprite.getHeight() >> 1);
                                // Two corner-sized buttons with one button width between them,
                                // centred on the screen. The left button spans screenWidth/2 -
                                // 1.5w to screenWidth/2 - 0.5w, and the right one starts 2w
                                // further on.
                                int leftButtonX = (GameView.screenWidth >> 1) - cornerSprite.getWidth()
                                        - (cornerSprite.getWidth() >> 1);
                                int rightButtonX = leftButtonX + (cornerSprite.getWidth() << 1);
                                levelRects = new Rect[2];
                                levelRects[0] = new Rect(leftButtonX, buttonsY, cornerSprite.getWidth(),
                                        cornerSprite.getHeight());
                                levelRects[1] = new Rect(rightButtonX, buttonsY, cornerSprite.getWidth(),
                                        cornerSprite.getHeight());
                                // about and help boxes
                                int narrowWidth = GameView.screenWidth - (GameView.screenWidth >> 2);
                                if (GameView.screenWidth > GameView.screenHeight) {
                                    narrowWidth = GameView.screenHeight - (GameView.screenHeight >> 2);
                                }
                                int wideWidth = GameView.screenWidth - (GameView.screenWidth >> 3);
                                if (GameView.screenWidth > GameView.screenHeight) {
                                    wideWidth = GameView.screenHeight - (GameView.screenHeight >> 3);
                                }
                                // On small portrait screens the help box uses fifteen sixteenths
                                // of the width, so more text fits on each line.
                                if (GameView.screenWidth < GameView.screenHeight
                                        && (GameView.screenWidth < 240 || GameView.screenHeight < 320)) {
                                    wideWidth = GameView.screenWidth - (GameView.screenWidth >> 4);
                                }
                                // The about and help boxes are centred in the area below the title
                                // bar and above the soft keys, moved down by half a line.
                                aboutCenterY = titleRect.bottom() + (font.lineHeight() >> 1)
                                        + (GameView.screenHeight - cornerSprite.getHeight() - titleRect.bottom() >> 1);
                                aboutWidth = narrowWidth;
                                // The about box holds the logo plus six text lines, or two lines
                                // fewer on small screens.
                                aboutHeight = logoImage.getHeight() + font.lineHeight() * 6;
                                if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
                                    aboutHeight -= font.lineHeight() << 1;
                                }
                                helpCenterY = aboutCenterY;
                                helpWidth = wideWidth;
                                // The help box fills the area below the title bar, less two lines.
                                // On small screens it gets back half a line and moves up a quarter
                                // line.
                                helpHeight = GameView.screenHeight - cornerSprite.getHeight() - titleRect.bottom()
                                        - (font.lineHeight() << 1);
                                if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
                                    helpHeight += font.lineHeight() >> 1;
                                    helpCenterY -= font.lineHeight() >> 2;
                                }
                                if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
                                    aboutCenterY -= font.lineHeight() >> 1;
                                }
                                // Text window inside the help box, two arrow heights in from each
                                // edge; the arrows sit half an arrow height outside it.
                                scrollTop = helpCenterY - (helpHeight >> 1) + (scrollArrowSprite.getHeight() << 1);
                                scrollBottom = helpCenterY + (helpHeight >> 1) - (scrollArrowSprite.getHeight() << 1);
                                int arrowX = (GameView.screenWidth >> 1) - (scrollArrowSprite.getWidth() >> 1);
                                int upArrowY = scrollTop - scrollArrowSprite.getHeight() - (scrollArrowSprite.getHeight() >> 1);
                                int downArrowY = scrollBottom + (scrollArrowSprite.getHeight() >> 1);
                                arrowRects[0] = new Rect(arrowX, upArrowY, scrollArrowSprite.getWidth(),
                                        scrollArrowSprite.getHeight());
                                arrowRects[1] = new Rect(arrowX, downArrowY, scrollArrowSprite.getWidth(),
                                        scrollArrowSprite.getHeight());
                                // The first game after the splash screen starts with the tutorial;
                                // onKey clears the flag once it has been read.
                                tutorialMode = true;
                                tutorialStep = 0;
                                // displayedBest starts equal to the saved best, so the result
                                // panel can spot a new best by the two values differing.
                                displayedBest = ProfileSerializer.bestScore;
                                coins = ProfileSerializer.coins;
                                displayedCoins = 0;
                                setState(1, 0);
                                // Applies the saved sound choice to the audio and to the menu
                                // labels, restarting audio track 0 when sound is on.
                                if (ProfileSerializer.soundEnabled) {
                                    enableSound();
                                    GameView.audio.stop();
                                    GameView.audio.play(0, -1);
                                } else {
                                    disableSound();
                                }
                                busy = false;
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (subScreen) {
                        case 0:
                            // Main menu: the wobble plus the pending-selection timer.
                            stepWave();
                            updateTimers(elapsed);
                            break;
                        case 1:
                            // Help view: keys scroll the text.
                            handleScrollInput();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (subScreen) {
                        case 0:
                            {
                                // While the tutorial box is up, none of the round logic runs, so
                                // the field stays still under it.
                                if (!tutorialMode) {
                                    // Labelled block so that the crash case can leave the player
                                    // update early with break.
                                    updatePlayer: {
                                        if (phase == 0) {
                                            // walk onto the platform
                                            if (cursorRect.x != startX) {
                                                cursorRect.x += walkSpeed;
                                                if (cursorRect.x > startX) {
                                                    cursorRect.x = startX;
                                                }
                                            }
                                        } else if (phase == 3) {
                                            // walk along the stick
                                            if (cursorRect.x < walkTarget) {
                                                // Moves by walkSpeed and is clamped to walkTarget
                                                // further down.
                                                cursorRect.x += walkSpeed;
                                                // Only a hanging player can crash into the next
                                                // platform or take the coin; walking on top passes
                                                // over both.
                                                if (!positiveDirection) {
                                                    // hanging under the stick and hit the next platform
                                                    if (cursorRect.right() >= slots[1].x + platformLeftInset[platformTypes[1]]) {
                                                        fallSpeed = 0;
                                                        bonusCollected = false;
                                                        hitNextPlatform = true;
                                                        // Sparks start an eighth of the player's width left
                                                        // of that edge, and an eighth of his height below
                                                        // his top.
                                                        int originX = slots[1].x + platformLeftInset[platformTypes[1]]
                                                                - (cursorRect.width >> 3);
                                                        int originY = cursorRect.y + (cursorRect.height >> 3);
                                                        int gravity = particleGravity;
                                                        // Twenty sparks with gravity, coloured from
                                                        // landColors, and lifetimes of at least 10 frames.
                                                        for (int n = 0; n < 20; n++) {
                                                            int vx = Random.nextSigned(particleSpeedSmall);
                                                            int vy = Random.nextInt(particleSpeedLarge);
                                                            int size = particleSizeMin + Random.nextInt(particleSizeRange);
                                                            int frames = Random.nextInt(particleSpeedLarge);
                                                            int color = Random.nextInt(landColors.length);
                                                            sparkParticles.spawn(originX, originY, vx, vy, 0, gravity, size,
                                                                    landColors[color], frames + 10);
                                                        }
                                                        // Falling from here on; the break skips the coin
                                                        // check and the clamp below.
                                                        phase = 4;
                                                        break updatePlayer;
                                                    }
                                                    // Overlap test between the player and the coin
                                                    // rectangles; touching edges do not count.
                                                    Rect player = cursorRect;
                                                    Rect bonus = bonusRect;
                                                    boolean near = false;
                                                    if (bonus != null) {
                                                        near = !(player.bottom() <= bonus.y
                                                                || player.y >= bonus.bottom()
                                                                || player.right() <= bonus.x
                                                                || player.x >= bonus.right());
                                                    }
                                                    if (near) {
                                                        // pick up the coin
                                                        int originX = bonusRect.centerX();
                                                        int originY = bonusRect.centerY();
                                                        // Smaller screens get more base frames for the
                                                        // sparks: 5 up to 854 tall, 4 up to 960, and 3 above
                                                        // that.
                                                        int framesBase = 3;
                                                        if (GameView.screenHeight <= 854) {
                                                            framesBase += 2;
                                                        } else if (GameView.screenHeight <= 960) {
                                                            framesBase++;
                                                        }
                                                        // Spark speed is the large plus the medium speed, or
                                                        // the large plus the small speed on screens up to
                                                        // 960 tall.
                                                        int speed = particleSpeedLarge + particleSpeedMedium;
                                                        if (GameView.screenHeight <= 960) {
                                                            speed = particleSpeedLarge + particleSpeedSmall;
                                                        }
                                                        int sizeMin;
                                                        // Coin sparks use half the usual minimum size, and
                                                        // still at least 1.
                                                        if ((sizeMin = particleSizeMin >> 1) < 1) {
                                                            sizeMin = 1;
                                                        }
                                                        for (int n = 0; n < 20; n++) {
                                                            int vx = Random.nextSigned(speed);
                                                            int vy = Random.nextSigned(speed);
                                                            // Rerolls up to twice when both velocities come out
                                                            // 0; a third zero pair is kept.
                                                            if (vx == 0 && vy == 0) {
                                                                vx = Random.nextSigned(speed);
                                                                vy = Random.nextSigned(speed);
                                                                if (vx == 0 && vy == 0) {
                                                                    vx = Random.nextSigned(speed);
                                                                    vy = Random.nextSigned(speed);
                                                                }
                                                            }
                                                            int size = sizeMin + Random.nextInt(particleSizeRange);
                                                            int frames;
                                                            // Extra frames come from a quarter of particleUnit.
                                                            // Screens with particleUnit under 4 always get 1.
                                                            if (particleUnit < 4 || (frames = Random.nextInt(particleUnit >> 2)) < 1) {
                                                                frames = 1;
                                                            }
                                                            int color = Random.nextInt(sparkColors.length);
                                                            sparkParticles.spawn(originX, originY, vx, vy, 0, 0, size,
                                                                    sparkColors[color], framesBase + frames);
                                                        }
                                                        // Removing the coin here prevents a second pickup,
                                                        // and bonusCollected makes the hit at the end of the
                                                        // walk add a coin.
                                                        bonusRect.x = -1;
                                                        bonusCollected = true;
                                                    }
                                                }
                                                // Clamps so that the walk ends exactly on
                                                // walkTarget, which the branches below test.
                                                if (cursorRect.x > walkTarget) {
                                                    cursorRect.x = walkTarget;
                                                }
                                            } else if (stickMissed) {
                                                // A miss that reaches its walk target falls straight
                                                // off.
                                                fallSpeed = 0;
                                                phase = 4;
                                            } else {
                                                // The walk ended on the platform: score it, then
                                                // time the scroll so that slot 2 arrives just as the
                                                // player returns to startX.
                                                hit();
                                                int distance = cursorRect.x - startX;
                                                int speed;
                                                // platformSpeed is slot 2's travel divided by the
                                                // number of scroll updates, in thousandths of a
                                                // pixel. With screen width 240, nextPlatformX 140,
                                                // distance 120 and scrollSpeed 12, the divisor is
                                                // 120 * 1000 / 12 = 10000 and the speed is 100 *
                                                // 1000000 / 10000 = 10000, so slot 2 moves 10 pixels
                                                // per update for 10 updates.
                                                if ((speed = (GameView.screenWidth - nextPlatformX) * 1000000
                                                        / (distance * 1000 / scrollSpeed)) < 1) {
                                                    speed = 1;
                                                }
                                                platformSpeed = speed;
                                                platformSpeedRemainder = 0;
                                                // Rolls a new coin for the gap before slot 2; the
                                                // current coin's x moves to oldCoinX.
                                                placeBonus(false);
                                                phase = 5;
                                            }
                                        } else if (phase == 4) {
                                            // falling off
                                            cursorRect.y += walkSpeed << 1;
                                            // Once the player is four of his heights below the
                                            // screen, a continue is offered if he can afford it;
                                            // otherwise the game over starts.
                                            if (cursorRect.y > GameView.screenHeight + (cursorRect.height << 2)) {
                                                if (canAffordContinue()) {
                                                    phase = 7;
                                                    buildMessage();
                                                    continueStage = 0;
                                                    continueTimer = 0;
                                                    // Box height: the wrapped text, two lines of
                                                    // padding, another half line, and one coin-high row.
                                                    continueHeight = textWrapper.height() + (font.lineHeight() << 1)
                                                            + (font.lineHeight() >> 1) + coinImage.getHeight();
                                                    continueTop = (GameView.screenHeight >> 1) - (continueHeight >> 1);
                                                } else {
                                                    phase = 9;
                                                    startGameOver();
                                                }
                                            }
                                        }
                                        // Walking frames alternate while the player moves or
                                        // falls, and while the phase 8 sprite holds him (its
                                        // frames 1 and 2).
                                        if (phase == 3 || phase == 4 || phase == 8 && dropFrame >= 1 && dropFrame <= 2
                                                || phase == 0 && cursorRect.x != startX) {
                                            if (playerFrame == 0) {
                                                playerFrame = 1;
                                            } else {
                                                playerFrame = 0;
                                            }
                                        }
                                    }
                                    // Stick movement: growth in phase 1, rotation in phase 2, and
                                    // the fall after a miss in phase 6.
                                    updateStick: {
                                        if (phase == 1) {
                                            // Length and the rising tip grow together, so the
                                            // stick stays vertical while it grows. Growth stops
                                            // once the length reaches maxStickLength, which it can
                                            // pass by less than one step.
                                            if (stickGrowing && stickLength < maxStickLength) {
                                                stickLength += stickGrowSpeed;
                                                stickTipY -= stickGrowSpeed;
                                            }
                                        } else {
                                            if (phase == 2) {
                                                // the stick rotates down
                                                if (releaseDelay > 0) {
                                                    // Waits one update after release before the stick
                                                    // starts rotating.
                                                    releaseDelay--;
                                                    break updateStick;
                                                }
                                                // Rotating toward horizontal. If a step passes 0,
                                                // the angle is snapped to exactly 0, so the next
                                                // update takes the landing branch.
                                                if (angle < 0.0) {
                                                    advanceAngle();
                                                    if (angle > 0.0) {
                                                        updateArc(0.0, true);
                                                    }
                                                } else {
                                                    // Landing branch; any positive angle is snapped back
                                                    // to 0 first.
                                                    if (angle != 0.0) {
                                                        updateArc(0.0, true);
                                                    }
                                                    // choose where the next platform stops
                                                    int minX = 0 - platformImages[platformTypes[1]].getWidth() + startX
                                                            + heroSprite.getWidth() + platformRightInset[platformTypes[1]]
                                                            + platformImages[platformTypes[1]].getWidth()
                                                            + platformImages[5].getWidth();
                                                    // The upper bound depends on orientation: the full
                                                    // width in portrait, three quarters on square
                                                    // screens, and screenWidth - screenHeight/2 in
                                                    // landscape, each less slot 2's width and image 5's
                                                    // width. minX is slot 1's right edge after it has
                                                    // scrolled to where slot 0 is now, plus image 5's
                                                    // width.
                                                    if (GameView.screenWidth < GameView.screenHeight) {
                                                        nextPlatformX = minX + Random.nextInt(GameView.screenWidth
                                                                - platformImages[platformTypes[2]].getWidth() - minX
                                                                - platformImages[5].getWidth());
                                                    } else if (GameView.screenWidth == GameView.screenHeight) {
                                                        nextPlatformX = minX + Random.nextInt(GameView.screenWidth
                                                                - (GameView.screenWidth >> 2)
                                                                - platformImages[platformTypes[2]].getWidth() - minX
                                                                - platformImages[5].getWidth());
                                                    } else {
                                                        nextPlatformX = minX + Random.nextInt((GameView.screenWidth >> 1)
                                                                + (GameView.screenWidth - GameView.screenHeight >> 1)
                                                                - platformImages[platformTypes[2]].getWidth() - minX
                                                                - platformImages[5].getWidth());
                                                    }
                                                    // weighted choice of the next platform type
                                                    int[] distribution = {21, 6, 11, 15, 18, 20};
                                                    // Weighted type choice: a roll under 6 gives type 0,
                                                    // 6 to 10 type 1, 11 to 14 type 2, 15 to 17 type 3,
                                                    // 18 to 19 type 4, and anything higher type 5.
                                                    int roll = Random.nextInt(distribution[0]);
                                                    if (roll < distribution[1]) {
                                                        nextPlatformType = 0;
                                                    } else if (roll < distribution[2]) {
                                                        nextPlatformType = 1;
                                                    } else if (roll < distribution[3]) {
                                                        nextPlatformType = 2;
                                                    } else if (roll < distribution[4]) {
                                                        nextPlatformType = 3;
                                                    } else if (roll < distribution[5]) {
                                                        nextPlatformType = 4;
                                                    } else {
                                                        nextPlatformType = 5;
                                                    }
                                                    // Rerolls until the type differs from slot 2's type,
                                                    // so neighbouring platforms never share a type.
                                                    while (nextPlatformType == platformTypes[platformTypes.length - 1]) {
                                                        nextPlatformType = Random.nextInt(6);
                                                    }
                                                    leftBlocked = false;
                                                    rightBlocked = false;
                                                    boolean landed;
                                                    // The tip lands when it is within slot 1's walkable
                                                    // span, insets excluded and edges included.
                                                    if (stickTipX >= slots[1].x + platformLeftInset[platformTypes[1]]
                                                            && stickTipX <= slots[1].right() - platformRightInset[platformTypes[1]]) {
                                                        landed = true;
                                                    } else {
                                                        if (stickTipX < slots[1].x + platformLeftInset[platformTypes[1]]) {
                                                            leftBlocked = true;
                                                        } else if (stickTipX > slots[1].right() - platformRightInset[platformTypes[1]]) {
                                                            rightBlocked = true;
                                                        }
                                                        landed = false;
                                                    }
                                                    // After a landing the walk ends at platformEdgeX;
                                                    // after a miss it ends at the tip.
                                                    stickMissed = !landed;
                                                    if (!stickMissed) {
                                                        walkTarget = platformEdgeX;
                                                    } else {
                                                        walkTarget = stickTipX;
                                                    }
                                                    // A tip within the width of the target mark scores
                                                    // an extra point and floats a +1 that starts centred
                                                    // on the target's left edge, one line above the tip.
                                                    perfectHit = stickTipX >= targetX
                                                            && stickTipX <= targetX + targetImage.getWidth();
                                                    // bonusCollected is cleared when each round starts
                                                    // and is set only later, in phase 3, so this extra
                                                    // hit adds score but never a coin.
                                                    if (perfectHit) {
                                                        hit();
                                                        bonusTextTicks = 10;
                                                        bonusTextX = targetX - (font.stringWidth("+1".toCharArray()) >> 1);
                                                        bonusTextY = stickTipY - font.lineHeight();
                                                    }
                                                    if (stickMissed) {
                                                        // An overshoot sets up the bounce: swingDelay 0 arms
                                                        // it, the reversed fallSpeed makes the stick swing
                                                        // back up first, and the drift count restarts.
                                                        if (!leftBlocked && rightBlocked) {
                                                            swingDelay = 0;
                                                            fallSpeed = -fallSpeed;
                                                            driftSteps = 0;
                                                        }
                                                        fallDistance = 0;
                                                        // A missed stick goes to phase 6, which carries out
                                                        // the fall.
                                                        phase = 6;
                                                    } else {
                                                        phase = 3;
                                                    }
                                                }
                                                // Recomputes the quad offsets after any angle
                                                // change.
                                                updateArcSteps();
                                            }
                                            // This check follows the phase 2 block, so the fall
                                            // logic already runs in the update where the miss was
                                            // decided.
                                            if (phase == 6) {
                                                // the stick missed: it falls further
                                                boolean falling = false;
                                                // A short stick falls at once. An overshoot first
                                                // bounces while swingDelay is 0, then falls once
                                                // swingDelay is positive.
                                                if (!leftBlocked) {
                                                    if (rightBlocked) {
                                                        if (swingDelay == 0) {
                                                            if (fallSpeed <= 0) {
                                                                int step;
                                                                // Bounce steps, in hundredths. Starting from
                                                                // fallSpeed -12 with swingAcceleration 2, the steps
                                                                // are -3, -2, -1 and -1, while fallSpeed rises by 4
                                                                // per update to -8, -4, 0 and 4. Once fallSpeed is
                                                                // positive, swingDelay goes up and the stick falls.
                                                                // A quarter of 0 is replaced by -1 so the swing
                                                                // cannot stall.
                                                                if ((step = fallSpeed >> 2) == 0) {
                                                                    step = -1;
                                                                }
                                                                if (phase == 6) {
                                                                    angle += step / 100.0;
                                                                }
                                                                if (fallSpeed < baseSwingSpeed) {
                                                                    fallSpeed += swingAcceleration << 1;
                                                                }
                                                                updateArc(angle, false);
                                                            } else {
                                                                swingDelay++;
                                                            }
                                                        } else {
                                                            falling = true;
                                                        }
                                                    }
                                                } else {
                                                    falling = true;
                                                }
                                                if (falling) {
                                                    // The stick falls until it has dropped four player
                                                    // heights past the screen bottom, measured from its
                                                    // base.
                                                    int fallLimit = GameView.screenHeight - stickBaseY + (cursorRect.height << 2);
                                                    if (fallDistance < fallLimit) {
                                                        // It keeps rotating until it points straight down;
                                                        // after that, only fallSpeed grows.
                                                        if (angle < 1.57) {
                                                            advanceAngle();
                                                        } else {
                                                            fallSpeed += swingAcceleration;
                                                        }
                                                        // The stick drops only from an angle of 0.785, half
                                                        // of 1.57, so the first part of the fall is pure
                                                        // rotation.
                                                        if (angle >= 0.785) {
                                                            fallDistance += fallSpeed;
                                                        }
                                                        // Sideways drift of the falling stick depends on
                                                        // screen height. Up to 320 tall, an overshoot drifts
                                                        // at most 3 pixels and a short stick 1 pixel per
                                                        // update. Up to 960 the drift is 1 pixel or a
                                                        // fraction of swingAcceleration, doubled for a short
                                                        // stick. Above that it is swingAcceleration, plus
                                                        // half again for a short stick.
                                                        if (GameView.screenHeight <= 320) {
                                                            if (rightBlocked) {
                                                                if (driftSteps < 3) {
                                                                    driftSteps++;
                                                                    stickBaseX++;
                                                                    stickTipX++;
                                                                }
                                                            } else if (leftBlocked) {
                                                                stickBaseX++;
                                                                stickTipX++;
                                                            }
                                                        } else if (GameView.screenHeight <= 960) {
                                                            int drift;
                                                            if (GameView.screenHeight <= 400) {
                                                                drift = 1;
                                                            } else if (GameView.screenHeight <= 480) {
                                                                drift = swingAcceleration >> 3;
                                                            } else if (GameView.screenHeight <= 640) {
                                                                drift = swingAcceleration >> 2;
                                                            } else {
                                                                drift = swingAcceleration >> 1;
                                                            }
                                                            if (drift < 1) {
                                                                drift = 1;
                                                            }
                                                            stickBaseX += drift;
                                                            stickTipX += drift;
                                                            if (leftBlocked) {
                                                                stickBaseX += drift;
                                                                stickTipX += drift;
                                                            }
                                                        } else {
                                                            stickBaseX += swingAcceleration;
                                                            stickTipX += swingAcceleration;
                                                            if (leftBlocked) {
                                                                stickBaseX += swingAcceleration >> 1;
                                                                stickTipX += swingAcceleration >> 1;
                                                            }
                                                        }
                                                    } else if (canAffordContinue()) {
                                                        // The fall has ended: a continue offer if the player
                                                        // can afford one, otherwise phase 8 starts the
                                                        // removal sprite.
                                                        phase = 7;
                                                        buildMessage();
                                                        continueStage = 0;
                                                        continueTimer = 0;
                                                        continueHeight = textWrapper.height() + (font.lineHeight() << 1)
                                                                + (font.lineHeight() >> 1) + coinImage.getHeight();
                                                        continueTop = (GameView.screenHeight >> 1) - (continueHeight >> 1);
                                                    } else {
                                                        phase = 8;
                                                    }
                                                }
                                                updateArcSteps();
                                            }
                                        }
                                    }
                                    // Scroll phase. While the player is right of startX, the whole
                                    // field scrolls by scrollSpeed and slot 2 slides at its own
                                    // speed. Slot 2 may still be sliding after the player is home.
                                    // The round ends only when both have reached their marks.
                                    if (phase == 5) {
                                        // scroll the playfield until the player is back at the start
                                        if (cursorRect.x > startX) {
                                            // Fixed-point step: a platformSpeed of 2500 gives
                                            // steps of 2, 3, 2, 3 as the 500 remainder carries on
                                            // every second update.
                                            int step = platformSpeed / 1000;
                                            platformSpeedRemainder += platformSpeed - step * 1000;
                                            if (platformSpeedRemainder >= 1000) {
                                                step++;
                                                platformSpeedRemainder -= 1000;
                                            }
                                            // Everything tied to the field moves together: the
                                            // player, both sticks, slots 0 and 1, and the old
                                            // coin.
                                            cursorRect.x -= scrollSpeed;
                                            stickBaseX -= scrollSpeed;
                                            stickTipX -= scrollSpeed;
                                            oldStickStart -= scrollSpeed;
                                            oldStickEnd -= scrollSpeed;
                                            slots[0].x -= scrollSpeed;
                                            slots[1].x -= scrollSpeed;
                                            if (oldCoinX != -1) {
                                                oldCoinX -= scrollSpeed;
                                            }
                                            // Slot 2 and its coin slide at platformSpeed and are
                                            // clamped at nextPlatformX. The coin is pushed back by
                                            // the same overshoot, so its spacing to the platform
                                            // is kept.
                                            if (slots[2].x > nextPlatformX) {
                                                slots[2].x -= step;
                                                if (bonusRect.x != -1) {
                                                    bonusRect.x -= step;
                                                }
                                                if (slots[2].x < nextPlatformX) {
                                                    int overshoot = nextPlatformX - slots[2].x;
                                                    slots[2].x = nextPlatformX;
                                                    if (bonusRect.x != -1) {
                                                        bonusRect.x += overshoot;
                                                    }
                                                }
                                                // The target mark follows slot 2.
                                                placeTarget(2);
                                            }
                                            sparkParticles.shift(-scrollSpeed);
                                            // Flyers scroll by depth: at full speed on layer 2,
                                            // half speed on layer 1 and a quarter on layer 0.
                                            // sparkParticles.shift receives the full scroll delta.
                                            if (flyerLayer == 2) {
                                                flyerX -= scrollSpeed;
                                            } else if (flyerLayer == 1) {
                                                flyerX -= scrollSpeed >> 1;
                                            } else {
                                                flyerX -= scrollSpeed >> 2;
                                            }
                                            // If the last step took the player past startX,
                                            // everything scrolled this update is pushed back by
                                            // the overshoot; among flyers, only one on layer 2 is
                                            // pushed back.
                                            if (cursorRect.x < startX) {
                                                int overshoot = startX - cursorRect.x;
                                                cursorRect.x = startX;
                                                stickBaseX += overshoot;
                                                stickTipX += overshoot;
                                                oldStickStart += overshoot;
                                                oldStickEnd += overshoot;
                                                slots[0].x += overshoot;
                                                slots[1].x += overshoot;
                                                if (oldCoinX != -1) {
                                                    oldCoinX += overshoot;
                                                }
                                                sparkParticles.shift(overshoot);
                                                if (flyerLayer == 2) {
                                                    flyerX += overshoot;
                                                }
                                            }
                                        } else if (slots[2].x > nextPlatformX) {
                                            // Player already home: only slot 2 and its coin keep
                                            // sliding.
                                            int step = platformSpeed / 1000;
                                            platformSpeedRemainder += platformSpeed - step * 1000;
                                            if (platformSpeedRemainder >= 1000) {
                                                step++;
                                                platformSpeedRemainder -= 1000;
                                            }
                                            slots[2].x -= step;
                                            if (bonusRect.x != -1) {
                                                bonusRect.x -= step;
                                            }
                                            if (slots[2].x < nextPlatformX) {
                                                int overshoot = nextPlatformX - slots[2].x;
                                                slots[2].x = nextPlatformX;
                                                if (bonusRect.x != -1) {
                                                    bonusRect.x += overshoot;
                                                }
                                            }
                                            placeTarget(2);
                                        } else if (cursorRect.x == startX && slots[2].x == nextPlatformX) {
                                            // shift the platforms and prepare the next round
                                            slots[0].set(slots[1]);
                                            // Round end, reached once both the player and slot 2
                                            // are in place. The slots shift down one, and the new
                                            // slot 2 keeps its y and parks at the right edge with
                                            // the size of nextPlatformType.
                                            slots[1].set(slots[2]);
                                            int width = platformImages[nextPlatformType].getWidth();
                                            int height = platformImages[nextPlatformType].getHeight();
                                            slots[2].x = GameView.screenWidth;
                                            slots[2].width = width;
                                            slots[2].height = height;
                                            platformTypes[0] = platformTypes[1];
                                            platformTypes[1] = platformTypes[2];
                                            platformTypes[2] = nextPlatformType;
                                            // The stick just crossed becomes the flat old stick
                                            // before resetStick moves the live stick back to the
                                            // base.
                                            oldStickStart = stickBaseX;
                                            oldStickEnd = stickTipX;
                                            resetStick();
                                            updateArcSteps();
                                            computeRightBound();
                                            bonusCollected = false;
                                            fallDistance = 0;
                                            hitNextPlatform = false;
                                            // platformEdgeX and the cleared flags now refer to the
                                            // new slot 1, and phase 0 waits for the next fire
                                            // press.
                                            phase = 0;
                                        }
                                    }
                                    // The +1 rises half a line per update for 10 updates.
                                    if (bonusTextTicks > 0) {
                                        bonusTextTicks--;
                                        bonusTextY -= font.lineHeight() >> 1;
                                    }
                                    // Phase 8 sprite path: slide right to dropEndX, pause and show
                                    // frame 1, lower to dropEndY, then switch to frame 2, break
                                    // the player apart and head back.
                                    if (phase == 8) {
                                        if (dropDirection > 0) {
                                            if (dropX != dropEndX) {
                                                dropX += dropSpeed;
                                                if (dropX > dropEndX) {
                                                    dropX = dropEndX;
                                                }
                                            } else if (dropFrame != 1) {
                                                // The pause lasts until dropTimer passes 250 of
                                                // elapsed time.
                                                dropTimer = (int) (dropTimer + elapsed);
                                                if (dropTimer > 250) {
                                                    dropTimer = 0;
                                                    dropFrame = 1;
                                                }
                                            } else if (dropY != dropEndY) {
                                                dropY += dropSpeed;
                                                if (dropY > dropEndY) {
                                                    dropY = dropEndY;
                                                }
                                            } else if (dropFrame != 2) {
                                                // Reached once, on arrival: frame 2 and direction -1
                                                // keep this branch from running again.
                                                dropFrame = 2;
                                                dropDirection = -1;
                                                playerHidden = true;
                                                // break the player into pieces
                                                int floorY = groundY - 1;
                                                int centerX = cursorRect.centerX();
                                                int centerY = cursorRect.centerY();
                                                int gravity = particleGravity;
                                                // Pieces start within half the player's size around
                                                // his centre, a pixel narrower on screens up to 480
                                                // tall, and fly with the same spread.
                                                int spreadX = (heroSprite.getWidth() >> 1) - 2;
                                                if (GameView.screenHeight <= 480) {
                                                    spreadX--;
                                                }
                                                if (spreadX < 1) {
                                                    spreadX = 1;
                                                }
                                                int spreadY;
                                                if ((spreadY = heroSprite.getHeight() >> 1) < 1) {
                                                    spreadY = 1;
                                                }
                                                // Six debris particles. Unlike the other spawns,
                                                // they get an extra last argument, the line just
                                                // above groundY, and a frame count above 1000.
                                                for (int n = 0; n < 6; n++) {
                                                    int vx = Random.nextSigned(spreadX);
                                                    int vy = 1 + Random.nextInt(spreadY);
                                                    int size = particleSizeMin + Random.nextInt(particleSizeRange);
                                                    int frames;
                                                    // Frames come from a quarter of particleSpeedSmall,
                                                    // and at least 1.
                                                    if ((frames = Random.nextInt(particleSpeedSmall >> 2)) < 1) {
                                                        frames = 1;
                                                    }
                                                    int color = Random.nextInt(debrisColors.length);
                                                    debrisParticles.spawn(centerX + Random.nextSigned(spreadX),
                                                            centerY + Random.nextSigned(spreadY), vx, vy, 0, gravity, size,
                                                            debrisColors[color], frames + 1000, floorY);
                                                }
                                            }
                                        } else if (dropDirection < 0 && dropX != dropStartX) {
                                            // Leaving: the sprite moves left and up at twice that
                                            // speed. When it reaches dropStartX it is reset, and
                                            // the game over starts.
                                            dropX -= dropSpeed;
                                            dropY -= dropSpeed << 1;
                                            if (dropX <= dropStartX) {
                                                dropX = dropStartX;
                                                dropY = dropStartY;
                                                dropDirection = 0;
                                                phase = 9;
                                                startGameOver();
                                            }
                                        }
                                    }
                                    // Burst and spark particles advance on every play update
                                    // outside the tutorial; debris advances only in phases 8 and
                                    // 9.
                                    burstParticles.update();
                                    sparkParticles.update();
                                    // continueStage stops at 2, where the price and the soft keys
                                    // appear.
                                    if (phase == 7) {
                                        if (phase == 7 && continueStage < 2) {
                                            continueTimer = (int) (continueTimer + elapsed);
                                            if (continueTimer >= 250) {
                                                continueTimer = 0;
                                                continueStage++;
                                            }
                                        }
                                    } else if (phase == 8 || phase == 9) {
                                        // Debris keeps moving while the removal sprite leaves and
                                        // after the game over starts.
                                        debrisParticles.update();
                                    }
                                }
                                // The blink ends when blinkTimer runs out; paint hides the badge
                                // until then.
                                if (coinsBlinking) {
                                    blinkTimer = (int) (blinkTimer - elapsed);
                                    if (blinkTimer <= 0) {
                                        blinkTimer = 0;
                                        coinsBlinking = false;
                                    }
                                }
                                // The displayed coins step by one per update toward the balance,
                                // up or down, so pickups and payments count visibly.
                                if (displayedCoins != coins) {
                                    if (displayedCoins < coins) {
                                        displayedCoins++;
                                    } else if (displayedCoins > coins) {
                                        displayedCoins--;
                                    }
                                }
                                // The flyer keeps moving during the tutorial as well.
                                updateFlyer(elapsed);
                                break;
                            }
                        case 1:
                            {
                                // Clearing x and then y on separate updates gives a two-step shake
                                // after the panel lands.
                                if (shakeX != 0) {
                                    shakeX = 0;
                                } else if (shakeY != 0) {
                                    shakeY = 0;
                                }
                                updateFlyer(elapsed);
                                updateResults: {
                                    // The result sequence runs only after a game over has started,
                                    // and stops at stage 7.
                                    if (gameOverStarted && resultStage < 7) {
                                        // Panel slide: the offset grows by panelDropSpeed plus a
                                        // velocity that rises by panelAccel each update, so the
                                        // panel speeds up until it is clamped at panelY.
                                        if (resultStage == 0 && panelOffset < panelY) {
                                            // slide the result panel in
                                            panelOffset += panelDropSpeed + panelVelocity;
                                            panelVelocity += panelAccel;
                                            if (panelOffset >= panelY) {
                                                panelOffset = panelY;
                                                // Starting from -500 delays stage 1 by 500 beyond
                                                // the usual 250.
                                                resultTimer = -500;
                                                int centerX = GameView.screenWidth >> 1;
                                                // Burst origin: the bottom edge of the panel, less a
                                                // sixty-fourth of its height.
                                                int baseY = panelY + panelImage.getHeight() - (panelImage.getHeight() >> 6);
                                                int direction = 0;
                                                int gravity;
                                                if ((gravity = particleGravity >> 3) < 1) {
                                                    gravity = 1;
                                                }
                                                int framesBase = 5;
                                                if (GameView.screenHeight <= 854) {
                                                    framesBase += 2;
                                                } else if (GameView.screenHeight <= 960) {
                                                    framesBase++;
                                                }
                                                // A hundred particles across the panel width. The
                                                // further from the centre, the higher they start (a
                                                // seventh, fourteenth or twenty-first of the panel
                                                // height), and each gets a direction sign for its
                                                // side; an offset of 0 keeps the previous sign.
                                                for (int n = 0; n < 100; n++) {
                                                    int offsetX;
                                                    int lift;
                                                    if ((offsetX = Random.nextSigned(panelImage.getWidth() >> 1))
                                                            > (panelImage.getWidth() >> 1) - (panelImage.getWidth() >> 3)) {
                                                        lift = panelImage.getHeight() / 7;
                                                    } else if (offsetX > panelImage.getWidth() >> 2) {
                                                        lift = panelImage.getHeight() / 14;
                                                    } else if (offsetX > panelImage.getWidth() >> 3) {
                                                        lift = panelImage.getHeight() / 21;
                                                    } else if (offsetX
                                                            < -((panelImage.getWidth() >> 1) - (panelImage.getWidth() >> 3))) {
                                                        lift = panelImage.getHeight() / 7;
                                                    } else if (offsetX < -(panelImage.getWidth() >> 2)) {
                                                        lift = panelImage.getHeight() / 14;
                                                    } else if (offsetX < -(panelImage.getWidth() >> 3)) {
                                                        lift = panelImage.getHeight() / 21;
                                                    } else {
                                                        lift = 0;
                                                    }
                                                    if (offsetX < 0) {
                                                        direction = -1;
                                                    } else if (offsetX > 0) {
                                                        direction = 1;
                                                    }
                                                    int vx = Random.nextSigned(particleSpeedSmall);
                                                    int vy = -Random.nextInt(particleSpeedMedium);
                                                    int size = particleSizeMin + Random.nextInt(particleSizeRange);
                                                    int frames;
                                                    if (particleUnit < 4 || (frames = Random.nextInt(particleUnit >> 2)) < 1) {
                                                        frames = 1;
                                                    }
                                                    int color = Random.nextInt(panelColors.length);
                                                    burstParticles.spawn(centerX + offsetX, baseY - lift, vx, vy, direction,
                                                            gravity, size, panelColors[color], framesBase + frames);
                                                }
                                                // Shake of a 128th of the panel width, at least 1
                                                // pixel, up and to the left.
                                                int shake;
                                                if ((shake = panelImage.getWidth() >> 7) < 1) {
                                                    shake = 1;
                                                }
                                                shakeX = -shake;
                                                shakeY = -shake;
                                            }
                                        } else {
                                            // Stage 6: the score count, then the new-best reveal,
                                            // each ending the update early until it is done.
                                            if (resultStage == 6) {
                                                // count the score up
                                                if (displayedScore != score) {
                                                    int step;
                                                    // Counts up by an eighth of the score per update, at
                                                    // least 1. A score of 20 steps by 2 and finishes in
                                                    // 10 updates.
                                                    if ((step = score >> 3) < 1) {
                                                        step = 1;
                                                    }
                                                    displayedScore += step;
                                                    if (displayedScore >= score) {
                                                        displayedScore = score;
                                                        resultTimer = 0;
                                                    }
                                                    break updateResults;
                                                }
                                                // displayedBest differs only if setState saved a new
                                                // best, so this branch is the new-best reveal after
                                                // 500 of elapsed time.
                                                if (displayedBest != ProfileSerializer.bestScore) {
                                                    // reveal a new best score
                                                    resultTimer = (int) (resultTimer + elapsed);
                                                    if (resultTimer >= 500) {
                                                        resultTimer = 0;
                                                        displayedBest = ProfileSerializer.bestScore;
                                                        // The burst is centred on the best-value line and
                                                        // shifted left like the text, by a thirty-second of
                                                        // the panel width.
                                                        int offset = panelImage.getWidth() >> 5;
                                                        int originX = (GameView.screenWidth >> 1) - offset;
                                                        int originY = resultLineY[3] + (numberFont.lineHeight() >> 1);
                                                        // Smaller screens get more base frames: 8 up to 480
                                                        // tall, 7 up to 800, 5 up to 854, 4 up to 960, and 3
                                                        // above that.
                                                        int framesBase = 3;
                                                        if (GameView.screenHeight <= 480) {
                                                            framesBase += 5;
                                                        } else if (GameView.screenHeight <= 800) {
                                                            framesBase += 4;
                                                        } else if (GameView.screenHeight <= 854) {
                                                            framesBase += 2;
                                                        } else if (GameView.screenHeight <= 960) {
                                                            framesBase++;
                                                        }
                                                        int speed = particleSpeedLarge << 1;
                                                        if (GameView.screenHeight <= 960) {
                                                            speed = particleSpeedLarge + particleSpeedMedium;
                                                        }
                                                        for (int n = 0; n < 50; n++) {
                                                            int vx = Random.nextSigned(speed);
                                                            int vy = Random.nextSigned(speed);
                                                            if (vx == 0 && vy == 0) {
                                                                vx = Random.nextSigned(speed);
                                                                vy = Random.nextSigned(speed);
                                                                if (vx == 0 && vy == 0) {
                                                                    vx = Random.nextSigned(speed);
                                                                    vy = Random.nextSigned(speed);
                                                                }
                                                            }
                                                            int size = particleSizeMin + Random.nextInt(particleSizeRange);
                                                            int frames;
                                                            if ((frames = Random.nextInt(particleUnit >> 1)) < 1) {
                                                                frames = 1;
                                                            }
                                                            int color = Random.nextInt(bestScoreColors.length);
                                                            burstParticles.spawn(originX, originY, vx, vy, 0, 0, size,
                                                                    bestScoreColors[color], framesBase + frames);
                                                        }
                                                    }
                                                    break updateResults;
                                                }
                                            }
                                            // advance to the next result line
                                            resultTimer = (int) (resultTimer + elapsed);
                                            // Every 250 of elapsed time the next stage shows.
                                            // Stages 2 to 5 sparkle the result line just revealed,
                                            // line stage - 2.
                                            if (resultTimer >= 250) {
                                                resultTimer = 0;
                                                resultStage++;
                                                if (resultStage >= 2 && resultStage <= 5) {
                                                    spawnLineParticles(resultStage - 2);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The result view keeps all three particle pools and the button
                                // wobble running.
                                debrisParticles.update();
                                burstParticles.update();
                                sparkParticles.update();
                                stepWave();
                                break;
                            }
                        case 2:
                            // Pause menu: the wobble plus the pending-selection timer.
                            stepWave();
                            updateTimers(elapsed);
                            break;
                        case 3:
                            handleScrollInput();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // the scrolling text screens repaint every other frame
            if (screen == 1 && subScreen == 1 || screen == 2 && subScreen == 3) {
                // handleScrollInput has already read frameSkip in this update before this toggle,
                // so scrolling happens only on updates that repaint.
                if (frameSkip != 0) {
                    frameSkip = 0;
                    return;
                }
                frameSkip++;
            }
            // Every other path repaints once per update.
            view.repaint();
        }
    }

    // wobble of the highlighted menu entry
    private void stepWave() {
        // Moves the offset by waveStep on every second call and turns at twice the step. With
        // waveStep 2 the offset runs 2, 4, 2, 0, -2, -4, -2, 0, 2. With waveStep 0 the direction
        // flips on every move and the offset stays 0.
        waveTick++;
        if (waveTick > 1) {
            waveTick = 0;
            if (waveDirection > 0) {
                waveOffset += waveStep;
                if (waveOffset >= waveStep << 1) {
                    waveDirection = -1;
                    return;
                }
            } else {
                waveOffset -= waveStep;
                if (waveOffset <= -(waveStep << 1)) {
                    waveDirection = 1;
                }
            }
        }
    }

    // true when there are enough coins for the next continue
    private boolean canAffordContinue() {
        // The cost index is continueCount, and past the end it stays on the last entry. With 9
        // coins, the first three continues (3, 5 and 8) are each affordable, and the fourth needs
        // 10.
        if (continueCount < continueCosts.length) {
            if (coins >= continueCosts[continueCount]) {
                return true;
            }
        } else if (continueCount >= continueCosts.length && coins >= continueCosts[continueCosts.length - 1]) {
            return true;
        }
        return false;
    }

    /**
     * Hides the coin badge for 250 of elapsed time; update counts it down and paint does the
     * hiding.
     */
    private void startCoinBlink() {
        blinkTimer = 250;
        coinsBlinking = true;
    }

    /**
     * One rotation step. The angle grows by baseSwingSpeed plus fallSpeed hundredths, then
     * fallSpeed grows by swingAcceleration, so the stick speeds up. In phase 6 the fallSpeed share
     * is halved in each further quarter of the 0 to 1.57 range: with base 2 and fallSpeed 8 the
     * steps are 0.10, 0.06, 0.04 and 0.03. In other phases the angle is left alone, but fallSpeed
     * still rises and the tip is recomputed.
     */
    private void advanceAngle() {
        if (phase == 2) {
            angle += (baseSwingSpeed + fallSpeed) / 100.0;
        } else if (phase == 6) {
            if (angle <= 0.3925) {
                angle += (baseSwingSpeed + fallSpeed) / 100.0;
            } else if (angle <= 0.785) {
                angle += (baseSwingSpeed + (fallSpeed >> 1)) / 100.0;
            } else if (angle <= 1.1775) {
                angle += (baseSwingSpeed + (fallSpeed >> 2)) / 100.0;
            } else {
                angle += (baseSwingSpeed + (fallSpeed >> 3)) / 100.0;
            }
        }
        fallSpeed += swingAcceleration;
        updateArc(angle, false);
    }

    // moves the stick tip along its arc around the base
    private void updateArc(double newAngle, boolean set) {
        // With set true the given angle is stored first; with false the tip is recomputed from the
        // current angle.
        if (set) {
            this.angle = newAngle;
        }
        int baseX = this.stickBaseX;
        double clampedX;
        // The angle is clamped to ±1.57 so the table index stays within range.
        if ((clampedX = this.angle) < -1.57) {
            clampedX = -1.57;
        } else if (clampedX > 1.57) {
            clampedX = 1.57;
        }
        // Tip x is the base plus the cosine term times the length over 1000, indexed by the
        // angle's magnitude. At angle 0 and length 100 the tip is 100 pixels right of the base;
        // near ±1.57 it is almost straight above or below.
        stickTipX = baseX + cosTable[(int) ((clampedX >= 0.0 ? clampedX : -clampedX) * 100.0)] * stickLength / 1000;
        int baseY = this.stickBaseY;
        double clampedY;
        if ((clampedY = this.angle) < -1.57) {
            clampedY = -1.57;
        } else if (clampedY > 1.57) {
            clampedY = 1.57;
        }
        int index = (int) ((clampedY >= 0.0 ? clampedY : -clampedY) * 100.0);
        // The angle's sign picks above (negative) or below (positive) the base, because screen y
        // grows downward. Angle -1.57 with length 100 puts the tip about 100 pixels above the
        // base.
        stickTipY = baseY + (clampedY >= 0.0 ? 1 : -1) * sinTable[index] * stickLength / 1000;
    }

    // thickness offsets of the stick for the current angle
    private void updateArcSteps() {
        // The thickness offsets turn with the angle: at -1.57 stickOffsetX is stickWidth and
        // stickOffsetY is 0; at 0 they are 0 and stickWidth; at 1.57 they are -stickWidth and 0.
        double magnitude = angle < 0.0 ? -angle : angle;
        stickOffsetX = (int) (angle / -1.57 * stickWidth);
        stickOffsetY = (int) ((1.57 - magnitude) / 1.57 * stickWidth);
    }

    /**
     * Puts the stick back upright with zero length. The base goes inside the player's right edge
     * by an eighth of his width plus one stick width, and one stick width above groundY.
     */
    private void resetStick() {
        angle = -1.57;
        stickLength = 0;
        stickBaseX = startX + cursorRect.width - (cursorRect.width >> 3) - stickWidth;
        stickBaseY = groundY - stickWidth;
        stickTipX = stickBaseX;
        stickTipY = stickBaseY;
        stickGrowing = false;
        stickMissed = false;
        perfectHit = false;
    }

    /**
     * One point per call, plus a coin when this round's coin was picked up; coins are capped at
     * 999999, and the badge blinks.
     */
    private void hit() {
        score++;
        if (bonusCollected) {
            coins++;
            if (coins > 999999) {
                coins = 999999;
            }
            startCoinBlink();
        }
    }

    /**
     * Advances the three-frame flap every 120 of elapsed time, moves the flyer one step toward its
     * end point, and respawns it once it arrives. Types 1 and 2 travel right and types 0 and 3
     * travel left, so the arrival test depends on the type.
     */
    private void updateFlyer(long elapsed) {
        flyerFrameTimer = (int) (flyerFrameTimer + elapsed);
        if (flyerFrameTimer >= 120) {
            flyerFrameTimer -= 120;
            flyerFrame = (flyerFrame + 1) % 3;
        }
        if (flyerType != 0 && flyerType != 3) {
            if (flyerX < flyerEndX) {
                moveFlyer();
                return;
            }
            spawnFlyer();
            return;
        }
        if (flyerX > flyerEndX) {
            moveFlyer();
            return;
        }
        spawnFlyer();
    }

    private void spawnFlyer() {
        flyerLayer = Random.nextInt(3);
        // Speed shift from the screen height, at least 1, plus 1 on layers 0 and 1 and plus 2 on
        // layer 2. A 320-tall screen gives 2 or 3; a 1024-tall screen gives 4 or 5.
        flyerSpeedShift = (GameView.screenHeight >> 9) + (GameView.screenHeight >> 10);
        if (flyerSpeedShift < 1) {
            flyerSpeedShift = 1;
        }
        if (flyerLayer <= 1) {
            flyerSpeedShift++;
        } else if (flyerLayer == 2) {
            flyerSpeedShift += 2;
        }
        if (flyerSpeedShift < 1) {
            flyerSpeedShift = 1;
        }
        flyerFrame = 0;
        flyerFrameTimer = 0;
        flyerType = Random.nextInt(4);
        // Start and end points lie at least half a screen beyond opposite edges, with up to one
        // more screen width added at random.
        if (flyerType != 0 && flyerType != 3) {
            flyerStartX = -(GameView.screenWidth >> 1) - Random.nextInt(GameView.screenWidth);
            flyerEndX = GameView.screenWidth + (GameView.screenWidth >> 1) + Random.nextInt(GameView.screenWidth);
        } else {
            flyerStartX = GameView.screenWidth + (GameView.screenWidth >> 1) + Random.nextInt(GameView.screenWidth);
            flyerEndX = -(GameView.screenWidth >> 1) - Random.nextInt(GameView.screenWidth);
        }
        // Heights span from an eighth of the screen above the top (a sixteenth on screens over
        // 1024 tall) down to the bottom. Layer 1 uses the upper three quarters of that span and
        // layer 0 the upper half.
        int top = -(GameView.screenHeight >> 3);
        int range = GameView.screenHeight - top;
        if (GameView.screenHeight > 1024) {
            top = -(GameView.screenHeight >> 4);
            range = GameView.screenHeight - top;
        }
        if (flyerLayer == 1) {
            range -= range >> 2;
        } else if (flyerLayer == 0) {
            range -= range >> 1;
        }
        flyerStartY = top + Random.nextInt(range);
        flyerEndY = top + Random.nextInt(range);
        flyerX = flyerStartX;
        flyerY = flyerStartY;
    }

    /**
     * Steps the flyer straight toward its end point, about 2 to the power flyerSpeedShift pixels
     * per call.
     */
    private void moveFlyer() {
        int dx = this.flyerEndX - this.flyerX;
        int dy = this.flyerEndY - this.flyerY;
        int stepX = 0;
        int stepY = 0;
        int absX;
        if ((absX = this.flyerEndX - this.flyerX) < 0) {
            absX = -absX;
        }
        int absY;
        if ((absY = this.flyerEndY - this.flyerY) < 0) {
            absY = -absY;
        }
        // approximate distance to the end point
        int distance = absX + absY - ((absX > absY ? absY : absX) >> 1);
        // distance approximates the straight-line length as the sum of both legs less half the
        // smaller one. With dx 300, dy 0 and shift 2, the step is 1200 / 300 = 4 pixels. This test
        // keeps distance above 0 for the division.
        if (this.flyerX != this.flyerEndX || this.flyerY != this.flyerEndY) {
            stepX = (dx << flyerSpeedShift) / distance;
            stepY = (dy << flyerSpeedShift) / distance;
        }
        this.flyerX += stepX;
        this.flyerY += stepY;
        // Snaps onto the end point once the remaining offset is within one step on both axes.
        if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
            this.flyerX = this.flyerEndX;
            this.flyerY = this.flyerEndY;
        }
    }

    /**
     * Starts the result sequence once per game over: it resets the sequence counters, moves the
     * panel above the screen and switches to the results view, where setState saves the score and
     * coins.
     */
    private void startGameOver() {
        if (!gameOverStarted) {
            gameOverStarted = true;
            playerFrame = 0;
            displayedScore = 0;
            resultStage = 0;
            resultTimer = 0;
            panelOffset = -panelImage.getHeight();
            panelVelocity = 0;
            menuIndex = 0;
            setState(2, 1);
        }
    }

    /**
     * Sets the phase 8 path from the current layout. startGame and each continue call it, so the
     * sprite is ready to enter from the left.
     */
    private void resetDrop() {
        dropStartX = -dropSprite.getWidth();
        dropEndX = startX - dropSprite.getWidth() * 10 / 17;
        dropStartY = groundY - dropSprite.getHeight() - dropSprite.getHeight() / 6;
        dropEndY = groundY - dropSprite.getHeight();
        dropX = dropStartX;
        dropY = dropStartY;
        dropSpeed = walkSpeed;
        dropFrame = 0;
        dropDirection = 1;
        dropTimer = 0;
    }

    // places a coin in the gap before the next platform, half of the time
    private void placeBonus(boolean initial) {
        // The current coin, if any, becomes the old coin so it can scroll off.
        oldCoinX = bonusRect.x;
        bonusRect.x = -1;
        if (Random.nextInt(2) == 0) {
            // A gap has to exceed two and a half coin widths to hold a coin. With 16-wide coins
            // and a gap from 60 to 160, minGap is 40; an offset of 0 puts the coin at 136, and
            // larger offsets move it left.
            int minGap = (coinImage.getWidth() << 1) + (coinImage.getWidth() >> 1);
            if (initial) {
                int gapStart = slots[0].right();
                int gapEnd;
                if ((gapEnd = slots[1].x) - gapStart > minGap) {
                    int offset = Random.nextInt(gapEnd - gapStart - minGap);
                    bonusRect.x = gapEnd - coinImage.getWidth() - (coinImage.getWidth() >> 1) - offset;
                }
                return;
            }
            // After a round the gap runs from where slot 1's walkable edge will be to
            // nextPlatformX. The x is measured from slot 2's current x, so the coin rides in with
            // slot 2 and keeps its place relative to it.
            int gapStart = startX + heroSprite.getWidth() + platformRightInset[platformTypes[1]];
            int gapEnd;
            if ((gapEnd = this.nextPlatformX) - gapStart > minGap) {
                int offset = Random.nextInt(gapEnd - gapStart - minGap);
                bonusRect.x = slots[2].x - coinImage.getWidth() - (coinImage.getWidth() >> 1) - offset;
            }
        }
    }

    // centres the target mark on the walkable part of a platform
    private void placeTarget(int index) {
        // Example: slot x 100, width 80, insets 6 and 3, and a 10-wide target. The walkable span
        // is 106 to 177, half of 71 is 35, so targetX = 106 + 35 - 5 = 136.
        int left = slots[index].x + platformLeftInset[platformTypes[index]];
        targetX = left + (slots[index].right() - platformRightInset[platformTypes[index]] - left >> 1)
                - (targetImage.getWidth() >> 1);
    }

    /**
     * Slot 1's right edge less its right inset and the hero's width, so a landed walk ends with
     * the player fully on the walkable span.
     */
    private void computeRightBound() {
        platformEdgeX = slots[1].x + platformImages[platformTypes[1]].getWidth() - heroSprite.getWidth()
                - platformRightInset[platformTypes[1]];
    }

    /**
     * Draws the background for the screen, then the view of the active subScreen, then the soft
     * keys that view accepts. In-game overlays (tutorial, results, pause, help and quit) cover the
     * playfield with the tiled background before drawing their boxes. Images use anchor 20,
     * Graphics.TOP | Graphics.LEFT.
     */
    public final void paint(Graphics graphics) {
        // Backgrounds are null-checked because paint can be called before the loading step has
        // filled them.
        if (screen == 0) {
            if (gameBackground != null) {
                graphics.drawImage(gameBackground, (GameView.screenWidth >> 1) - (gameBackground.getWidth() >> 1), 0, 20);
                drawFooter(graphics);
            }
        } else if (screen == 2) {
            if (gameBackground != null) {
                graphics.drawImage(gameBackground, (GameView.screenWidth >> 1) - (gameBackground.getWidth() >> 1), 0, 20);
            }
        } else if (menuBackground != null) {
            graphics.drawImage(menuBackground, (GameView.screenWidth >> 1) - (menuBackground.getWidth() >> 1),
                    (GameView.screenHeight >> 1) - (menuBackground.getHeight() >> 1), 20);
        }
        switch (screen) {
            case 0:
                switch (subScreen) {
                    case 2:
                        graphics.drawImage(logoImage, (GameView.screenWidth >> 1) - (logoImage.getWidth() >> 1),
                                (GameView.screenHeight >> 1) - (logoImage.getHeight() >> 1), 20);
                        break;
                    case 3:
                        // Flags drawn with the selected one wobbling sideways.
                        for (int n = 0; n < 6; n++) {
                            int offset;
                            if (n == selectedLanguage) {
                                offset = waveOffset;
                            } else {
                                offset = 0;
                            }
                            languageSprite.setFrame(LANGUAGE_FRAMES[n]);
                            languageSprite.setPosition(languageRects[n].x + offset, languageRects[n].y);
                            languageSprite.paint(graphics);
                        }
                        break;
                    case 4:
                        drawMessageBox(graphics, menuRectWide);
                        break;
                    case 5:
                        graphics.drawImage(splashImage, (GameView.screenWidth >> 1) - (splashImage.getWidth() >> 1),
                                (GameView.screenHeight >> 1) - (splashImage.getHeight() >> 1), 20);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subScreen) {
                    case 0:
                        {
                            drawTiledBackground(graphics);
                            drawTitle(graphics);
                            // Each button is drawn, then its centred label, then the highlight
                            // over it; all three shift by the wobble for the selected entry.
                            for (int n = 0; n < mainMenuRects.length; n++) {
                                int offset;
                                if (menuIndex == n) {
                                    offset = waveOffset;
                                } else {
                                    offset = 0;
                                }
                                graphics.drawImage(buttonImage, mainMenuRects[n].x + offset, mainMenuRects[n].y, 20);
                                font.drawChars(graphics, mainMenuItems[n].toCharArray(), (GameView.screenWidth >> 1) + offset,
                                        mainMenuRects[n].centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 17);
                                if (menuIndex == n) {
                                    graphics.drawImage(buttonSelected, mainMenuRects[n].x + offset, mainMenuRects[n].y, 20);
                                }
                            }
                            break;
                        }
                    case 1:
                        drawTiledBackground(graphics);
                        drawScrollText(graphics);
                        break;
                    case 2:
                        {
                            drawTiledBackground(graphics);
                            drawTitleBar(graphics, titleRect, menuAbout);
                            drawFrame(graphics, borderSprite, GameView.screenWidth >> 1, aboutCenterY, aboutWidth, aboutHeight);
                            // The logo and the two text lines are centred as one block on
                            // aboutCenterY.
                            int blockHeight = logoImage.getHeight() + (font.lineHeight() << 1) + font.lineHeight()
                                    - (font.lineHeight() >> 2);
                            int logoY = aboutCenterY - (blockHeight >> 1);
                            graphics.drawImage(logoImage, (GameView.screenWidth >> 1) - (logoImage.getWidth() >> 1), logoY, 20);
                            int nameY = aboutCenterY + (blockHeight >> 1) - (font.lineHeight() << 1);
                            font.drawChars(graphics, messageLines[0].toCharArray(),
                                    (GameView.screenWidth >> 1) - (font.stringWidth(messageLines[0].toCharArray()) >> 1), nameY, 20);
                            int versionY = nameY + font.lineHeight();
                            font.drawChars(graphics, messageLines[1].toCharArray(),
                                    (GameView.screenWidth >> 1) - (font.stringWidth(messageLines[1].toCharArray()) >> 1), versionY, 20);
                            break;
                        }
                    case 3:
                        drawTiledBackground(graphics);
                        drawTitle(graphics);
                        drawMessageBox(graphics, menuRectNarrow);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                {
                    // Flyers of every layer are drawn first, behind all platforms.
                    if (flyerLayer == 0 || flyerLayer == 1) {
                        drawFlyer(graphics);
                    }
                    if (flyerLayer == 2) {
                        drawFlyer(graphics);
                    }
                    // During the scroll, the new coin is drawn only once its right edge is at or
                    // right of slot 1's centre.
                    if (bonusRect.x != -1 && (phase != 5 || bonusRect.right() >= slots[1].centerX())) {
                        graphics.drawImage(coinImage, bonusRect.x, bonusRect.y, 20);
                    }
                    // The old coin is drawn until it has left the left edge.
                    if (oldCoinX != -1 && oldCoinX + coinImage.getWidth() >= 0) {
                        graphics.drawImage(coinImage, oldCoinX, coinY, 20);
                    }
                    for (int n = 0; n < platformTypes.length; n++) {
                        graphics.drawImage(platformImages[platformTypes[n]], slots[n].x, slots[n].y, 20);
                    }
                    graphics.drawImage(targetImage, targetX, targetY, 20);
                    sparkParticles.paint(graphics);
                    // When upright, the player is drawn one stick width higher during phase 3 so
                    // he stands on the stick. When hanging, transform 1 (mirror plus a 180-degree
                    // turn) draws him upside down below the stick.
                    if (!playerHidden) {
                        int lift = 0;
                        if (phase == 3) {
                            lift = 0 - stickWidth;
                        }
                        heroSprite.setFrame(playerFrame);
                        if (positiveDirection) {
                            heroSprite.setTransform(0);
                            heroSprite.setPosition(cursorRect.x, cursorRect.y + lift);
                        } else {
                            heroSprite.setTransform(1);
                            heroSprite.setPosition(cursorRect.x, cursorRect.y);
                        }
                        heroSprite.paint(graphics);
                    }
                    // the stick: a rotated quad, or a plain bar once it hangs straight down
                    boolean hanging = false;
                    // Once a missed stick points straight down and has started dropping, it is
                    // drawn as a plain bar.
                    if ((phase == 6 || phase == 7 || phase == 9) && fallDistance > 0 && angle == 1.57) {
                        hanging = true;
                    }
                    // Four triangles over all the corner triples fill the quad whatever order the
                    // corners come in; every y is lowered by fallDistance.
                    if (!hanging) {
                        stickXs = new int[]{stickBaseX, stickBaseX + stickOffsetX, stickTipX, stickTipX + stickOffsetX};
                        stickYs = new int[]{stickBaseY + fallDistance, stickBaseY + stickOffsetY + fallDistance,
                                stickTipY + fallDistance, stickTipY + stickOffsetY + fallDistance};
                        graphics.setColor(5315077);
                        graphics.fillTriangle(stickXs[0], stickYs[0], stickXs[1], stickYs[1], stickXs[2], stickYs[2]);
                        graphics.fillTriangle(stickXs[0], stickYs[0], stickXs[1], stickYs[1], stickXs[3], stickYs[3]);
                        graphics.fillTriangle(stickXs[0], stickYs[0], stickXs[2], stickYs[2], stickXs[3], stickYs[3]);
                        graphics.fillTriangle(stickXs[1], stickYs[1], stickXs[2], stickYs[2], stickXs[3], stickYs[3]);
                    } else {
                        graphics.setColor(5315077);
                        graphics.fillRect(stickBaseX, stickBaseY + fallDistance, stickWidth - 1, stickLength);
                    }
                    // The previous round's stick lies flat until its end scrolls past the left
                    // edge.
                    if (oldStickEnd >= 0) {
                        graphics.setColor(5315077);
                        graphics.fillRect(oldStickStart, oldStickY, oldStickEnd - oldStickStart, stickWidth);
                    }
                    // Debris is drawn during phases 8 and 9 and on the result view, and never
                    // while the tutorial is up.
                    if (!tutorialMode) {
                        if (subScreen == 0) {
                            if (phase == 8 || phase == 9) {
                                debrisParticles.paint(graphics);
                            }
                        } else if (subScreen == 1) {
                            debrisParticles.paint(graphics);
                        }
                    }
                    drawFooter(graphics);
                    // score, coins and best score
                    int counterY = badgeImage.getHeight() >> 1;
                    // HUD: the score centred in the counter box at the top, the coin count beside
                    // the badge at the top right, and the best score at the top left with its
                    // value centred under the label.
                    graphics.drawImage(counterBg, (GameView.screenWidth >> 1) - (counterBg.getWidth() >> 1), counterY, 20);
                    String scoreText = new StringBuffer().append(score).append("").toString();
                    int centerX = GameView.screenWidth >> 1;
                    numberFont.drawChars(graphics, scoreText.toCharArray(), centerX + 1,
                            counterY + (counterBg.getHeight() >> 1) - (numberFont.lineHeight() >> 1) - 1, 17);
                    if (bonusTextTicks > 0) {
                        String bonusText = "+1";
                        int textX = bonusTextX;
                        int textY = bonusTextY;
                        font.drawChars(graphics, bonusText.toCharArray(), textX, textY, 20);
                    }
                    int margin = (badgeImage.getWidth() >> 2) + 1;
                    int badgeX = GameView.screenWidth - badgeImage.getWidth() - margin;
                    int badgeY = badgeImage.getHeight() >> 2;
                    // A blink hides the badge while the coin count stays visible.
                    if (!coinsBlinking) {
                        graphics.drawImage(badgeImage, badgeX, badgeY, 20);
                    }
                    int coinsX = badgeX - margin;
                    int coinsY = badgeY + ((badgeImage.getHeight() >> 1) - (font.lineHeight() >> 1) + 1);
                    String coinsText = new StringBuffer().append(displayedCoins).append("").toString();
                    font.drawChars(graphics, coinsText.toCharArray(), coinsX, coinsY, 24);
                    int bestLabelY = badgeImage.getHeight() >> 2;
                    font.drawChars(graphics, bestLabel.toCharArray(), margin, bestLabelY, 20);
                    int bestValueY = bestLabelY + font.lineHeight();
                    int bestX = margin + ((font.stringWidth(bestLabel.toCharArray()) >> 1)
                            - (font.stringWidth(new StringBuffer().append(displayedBest).append("").toString().toCharArray()) >> 1));
                    font.drawChars(graphics, new StringBuffer().append(displayedBest).append("").toString().toCharArray(), bestX,
                            bestValueY - (font.lineHeight() >> 2), 20);
                    burstParticles.paint(graphics);
                    // Overlays per subScreen. The tutorial, results, pause, help and quit views
                    // all paint the tile background first, so they hide the playfield.
                    switch (subScreen) {
                        case 0:
                            if (tutorialMode) {
                                drawTiledBackground(graphics);
                                drawTutorial(graphics);
                                break;
                            }
                            // Phase 7 shows the continue box and phase 8 the removal sprite, on
                            // top of the field.
                            switch (phase) {
                                case 7:
                                    drawContinue(graphics);
                                    break;
                                case 8:
                                    {
                                        if (phase == 8) {
                                            dropSprite.setFrame(dropFrame);
                                            dropSprite.setPosition(dropX, dropY);
                                            dropSprite.paint(graphics);
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            drawTiledBackground(graphics);
                            drawResults(graphics);
                            burstParticles.paint(graphics);
                            // Line sparkles are painted again above the tiled background once the
                            // lines start appearing.
                            if (resultStage >= 2) {
                                sparkParticles.paint(graphics);
                            }
                            break;
                        case 2:
                            drawTiledBackground(graphics);
                            drawTitle(graphics);
                            drawPauseMenu(graphics);
                            break;
                        case 3:
                            drawTiledBackground(graphics);
                            drawScrollText(graphics);
                            break;
                        case 4:
                            drawTiledBackground(graphics);
                            drawTitle(graphics);
                            drawMessageBox(graphics, menuRectWide);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        // soft keys
        switch (screen) {
            case 0:
                switch (subScreen) {
                    case 3:
                        drawLeftSoftKey(graphics);
                        return;
                    case 4:
                        drawLeftSoftKey(graphics);
                        drawRightSoftKey(graphics);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (subScreen) {
                    case 0:
                        drawLeftSoftKey(graphics);
                        drawRightSoftKey(graphics);
                        return;
                    case 1:
                    case 2:
                        drawRightSoftKey(graphics);
                        return;
                    case 3:
                        drawLeftSoftKey(graphics);
                        drawRightSoftKey(graphics);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (subScreen) {
                    case 0:
                        // In play, the left key appears only in the tutorial or once the continue
                        // price shows. The right key appears in every phase except 8 and 9, and in
                        // phase 7 only once the price shows.
                        if (tutorialMode) {
                            drawLeftSoftKey(graphics);
                        } else if (phase == 7 && continueStage >= 2) {
                            drawLeftSoftKey(graphics);
                        }
                        if (phase == 7) {
                            if (continueStage >= 2) {
                                drawRightSoftKey(graphics);
                                return;
                            }
                            return;
                        }
                        if (phase != 8 && phase != 9) {
                            drawRightSoftKey(graphics);
                            return;
                        }
                        return;
                    case 1:
                        // Result buttons become selectable at stage 7, so the left key appears
                        // only then.
                        if (resultStage >= 7) {
                            drawLeftSoftKey(graphics);
                        }
                        return;
                    case 2:
                        drawLeftSoftKey(graphics);
                        drawRightSoftKey(graphics);
                        return;
                    case 3:
                        drawRightSoftKey(graphics);
                        return;
                    case 4:
                        drawLeftSoftKey(graphics);
                        drawRightSoftKey(graphics);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Bottom-left soft key, one pixel in from the edges; frame 4 on the sound question and frame 2
     * elsewhere.
     */
    private void drawLeftSoftKey(Graphics graphics) {
        if (screen == 0 && subScreen == 4) {
            cornerSprite.setFrame(4);
        } else {
            cornerSprite.setFrame(2);
        }
        cornerSprite.setPosition(1, GameView.screenHeight - cornerSprite.getHeight() - 1);
        cornerSprite.paint(graphics);
    }

    /**
     * Bottom-right soft key. Its frame depends on the screen, the subScreen and, in play, on
     * whether the continue offer is open.
     */
    private void drawRightSoftKey(Graphics graphics) {
        switch (screen) {
            case 0:
                if (subScreen == 4) {
                    cornerSprite.setFrame(5);
                    break;
                }
                cornerSprite.setFrame(1);
                break;
            case 1:
                if (subScreen == 0) {
                    cornerSprite.setFrame(10);
                    break;
                }
                if (subScreen == 3) {
                    cornerSprite.setFrame(1);
                    break;
                }
                cornerSprite.setFrame(8);
                break;
            case 2:
                if (subScreen == 0) {
                    if (phase == 7) {
                        cornerSprite.setFrame(1);
                        break;
                    }
                    cornerSprite.setFrame(11);
                    break;
                }
                if (subScreen == 4) {
                    cornerSprite.setFrame(1);
                    break;
                }
                cornerSprite.setFrame(8);
                break;
            default:
                break;
        }
        cornerSprite.setPosition(GameView.screenWidth - cornerSprite.getWidth() - 1,
                GameView.screenHeight - cornerSprite.getHeight() - 1);
        cornerSprite.paint(graphics);
    }

    private void drawTitle(Graphics graphics) {
        graphics.drawImage(titleImage, (GameView.screenWidth >> 1) - (titleImage.getWidth() >> 1), titleY, 20);
    }

    /**
     * Centres the flyer sprite on flyerX and flyerY. Types 0 and 2 are drawn as is, and types 1
     * and 3 with transform 2 (mirror).
     */
    private void drawFlyer(Graphics graphics) {
        if (flyerType == 0) {
            birdSprite1.setTransform(0);
            birdSprite1.setFrame(flyerFrame);
            birdSprite1.setPosition(flyerX - (birdSprite1.getWidth() >> 1), flyerY - (birdSprite1.getHeight() >> 1));
            birdSprite1.paint(graphics);
            return;
        }
        if (flyerType == 1) {
            birdSprite1.setTransform(2);
            birdSprite1.setFrame(flyerFrame);
            birdSprite1.setPosition(flyerX - (birdSprite1.getWidth() >> 1), flyerY - (birdSprite1.getHeight() >> 1));
            birdSprite1.paint(graphics);
            return;
        }
        if (flyerType == 2) {
            birdSprite2.setTransform(0);
            birdSprite2.setFrame(flyerFrame);
            birdSprite2.setPosition(flyerX - (birdSprite2.getWidth() >> 1), flyerY - (birdSprite2.getHeight() >> 1));
            birdSprite2.paint(graphics);
            return;
        }
        if (flyerType == 3) {
            birdSprite2.setTransform(2);
            birdSprite2.setFrame(flyerFrame);
            birdSprite2.setPosition(flyerX - (birdSprite2.getWidth() >> 1), flyerY - (birdSprite2.getHeight() >> 1));
            birdSprite2.paint(graphics);
        }
    }

    /**
     * The forest strip is centred horizontally with its bottom on the screen's bottom edge.
     */
    private void drawFooter(Graphics graphics) {
        graphics.drawImage(forestImage, (GameView.screenWidth >> 1) - (forestImage.getWidth() >> 1),
                GameView.screenHeight - forestImage.getHeight(), 20);
    }

    // continue offer with its coin price
    private void drawContinue(Graphics graphics) {
        // Uses the help box width, the same width as the tutorial box.
        int width = this.helpWidth;
        int centerX = GameView.screenWidth >> 1;
        int centerY = continueTop + (continueHeight >> 1);
        int textHeight = textWrapper.height();
        drawFrame(graphics, borderSprite, centerX, centerY, width, continueHeight);
        // The text block and the coin row are centred together in the box.
        int lineY = centerY - (textHeight >> 1) - (coinImage.getHeight() >> 1) - (font.lineHeight() >> 2);
        // Stage 1 shows the text and stage 2 adds the price; onKey accepts an answer only from
        // stage 2.
        if (continueStage >= 1) {
            for (int n = 0; n < lineCount; n++) {
                font.drawChars(graphics, textWrapper.line(n).toCharArray(), centerX, lineY, 17);
                lineY += font.lineHeight();
            }
        }
        if (continueStage >= 2) {
            int costY = lineY + (coinImage.getHeight() >> 1);
            String cost;
            if (continueCount < continueCosts.length) {
                cost = new StringBuffer().append(continueCosts[continueCount]).append("").toString();
            } else {
                cost = new StringBuffer().append(continueCosts[continueCosts.length - 1]).append("").toString();
            }
            // Price digits with a trailing space, plus the coin, centred as one row: the digits
            // start at the left end and the coin sits flush with the right end.
            int rowWidth = coinImage.getWidth() + font.stringWidth(new StringBuffer().append(cost).append(" ").toString().toCharArray());
            font.drawChars(graphics, cost.toCharArray(), centerX - (rowWidth >> 1), costY + 1, 20);
            int coinX = centerX + (rowWidth >> 1) - coinImage.getWidth();
            int coinTop = lineY + (font.lineHeight() >> 1);
            graphics.drawImage(coinImage, coinX, coinTop, 20);
        }
    }

    /**
     * Tutorial box in the middle of the screen, sized to the wrapped text.
     */
    private void drawTutorial(Graphics graphics) {
        int centerX = GameView.screenWidth >> 1;
        int centerY = GameView.screenHeight >> 1;
        // Screens under 176 by 220 lift the box by half a soft-key height and pad it by one line
        // instead of two.
        if (GameView.screenWidth < 176 || GameView.screenHeight < 220) {
            centerY -= cornerSprite.getHeight() >> 1;
        }
        int textHeight = font.lineHeight() * lineCount;
        int boxHeight;
        if (GameView.screenWidth >= 176 && GameView.screenHeight >= 220) {
            boxHeight = textHeight + (font.lineHeight() << 1);
        } else {
            boxHeight = textHeight + font.lineHeight();
        }
        int lineY = centerY - (textHeight >> 1);
        drawFrame(graphics, borderSprite, centerX, centerY, helpWidth, boxHeight);
        for (int n = 0; n < lineCount; n++) {
            font.drawChars(graphics, textWrapper.line(n).toCharArray(), centerX, lineY, 17);
            lineY += font.lineHeight();
        }
    }

    /**
     * Same layout as the main menu: button, centred label, and the highlight over the selected
     * entry, all shifted by the wobble.
     */
    private void drawPauseMenu(Graphics graphics) {
        for (int n = 0; n < optionRects.length; n++) {
            int offset;
            if (menuIndex == n) {
                offset = this.waveOffset;
            } else {
                offset = 0;
            }
            graphics.drawImage(buttonImage, optionRects[n].x + offset, optionRects[n].y, 20);
            font.drawChars(graphics, optionItems[n].toCharArray(), (GameView.screenWidth >> 1) + offset,
                    optionRects[n].centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 17);
            if (menuIndex == n) {
                graphics.drawImage(buttonSelected, optionRects[n].x + offset, optionRects[n].y, 20);
            }
        }
    }

    private void drawTiledBackground(Graphics graphics) {
        if (tileImage != null) {
            // The tile size is cached on first call. The loops cover the whole screen from the
            // top-left corner, so the last tiles can extend past the edges.
            if (tileWidth == 0) {
                tileWidth = tileImage.getWidth();
                tileHeight = tileImage.getHeight();
            }
            for (int x = 0; x < GameView.screenWidth; x += tileWidth) {
                for (int y = 0; y < GameView.screenHeight; y += tileHeight) {
                    graphics.drawImage(tileImage, x, y, 20);
                }
            }
        }
    }

    private void drawResults(Graphics graphics) {
        if (resultStage >= 1) {
            drawTitleBar(graphics, titleRect, gameOverTitle);
        }
        // The shake offsets move the panel and its lines together for one frame.
        int centerX = (GameView.screenWidth >> 1) + shakeX;
        int centerY = panelY + (panelImage.getHeight() >> 1) + shakeY;
        int linesHeight = (font.lineHeight() << 1) + (numberFont.lineHeight() << 1) + font.lineHeight();
        if (resultStage >= 0) {
            // The panel is drawn at its sliding top, while the lines use the resting centre; lines
            // appear only from stage 2, after the landing.
            graphics.drawImage(panelImage, centerX - (panelImage.getWidth() >> 1), panelOffset + shakeY, 20);
        }
        int lineY = centerY - (linesHeight >> 1);
        // Every line is shifted left by a thirty-second of the panel width, the same shift
        // spawnLineParticles uses.
        int shift = panelImage.getWidth() >> 5;
        if (resultStage >= 2) {
            String label = scoreLabel;
            int labelX = centerX - (font.stringWidth(label.toCharArray()) >> 1) - shift;
            font.drawChars(graphics, label.toCharArray(), labelX, lineY, 20);
        }
        if (resultStage >= 3) {
            String value = new StringBuffer().append(displayedScore).append("").toString();
            int valueY = lineY + font.lineHeight();
            int valueX = centerX - (numberFont.stringWidth(value.toCharArray()) >> 1) - shift;
            numberFont.drawChars(graphics, value.toCharArray(), valueX, valueY, 20);
            lineY = valueY + numberFont.lineHeight();
        }
        // The extra font line here is the blank row between the score pair and the best pair.
        if (resultStage >= 4) {
            String label = bestLabel;
            int labelX = centerX - (font.stringWidth(label.toCharArray()) >> 1) - shift;
            lineY += font.lineHeight();
            font.drawChars(graphics, label.toCharArray(), labelX, lineY, 20);
        }
        if (resultStage >= 5) {
            String value = new StringBuffer().append(displayedBest).append("").toString();
            int valueY = lineY + font.lineHeight();
            int valueX = centerX - (numberFont.stringWidth(value.toCharArray()) >> 1) - shift;
            numberFont.drawChars(graphics, value.toCharArray(), valueX, valueY, 20);
        }
        // Stage 7: the two result buttons, frame 7 and then frame 6, with the blinking mark on the
        // selected one.
        if (resultStage >= 7) {
            for (int n = 0; n < levelRects.length; n++) {
                switch (n) {
                    case 0:
                        cornerSprite.setFrame(7);
                        break;
                    case 1:
                        cornerSprite.setFrame(6);
                        break;
                    default:
                        break;
                }
                cornerSprite.setPosition(levelRects[n].x, levelRects[n].y);
                cornerSprite.paint(graphics);
                if (n == menuIndex && waveDirection < 0) {
                    graphics.drawImage(cursorMark, levelRects[n].centerX() - (cursorMark.getWidth() >> 1),
                            levelRects[n].centerY() - (cursorMark.getHeight() >> 1), 20);
                }
            }
        }
    }

    /**
     * Help text view. The title and frame are always drawn; the arrows and clipped lines are
     * skipped while busy is set during wrapping.
     */
    private void drawScrollText(Graphics graphics) {
        drawTitleBar(graphics, titleRect, menuHelp);
        drawFrame(graphics, borderSprite, GameView.screenWidth >> 1, helpCenterY, helpWidth, helpHeight);
        if (!busy) {
            // Up arrow while the text is scrolled down; down arrow while more text is below.
            if (scrollOffset > 0) {
                scrollArrowSprite.setFrame(0);
                scrollArrowSprite.setPosition(arrowRects[0].x, arrowRects[0].y);
                scrollArrowSprite.paint(graphics);
            }
            if (scrollOffset < scrollMax) {
                scrollArrowSprite.setFrame(1);
                scrollArrowSprite.setPosition(arrowRects[1].x, arrowRects[1].y);
                scrollArrowSprite.paint(graphics);
            }
            int top = helpCenterY - (helpHeight >> 1);
            int bottom = helpCenterY + (helpHeight >> 1) - font.lineHeight();
            // The clip keeps lines inside the text window, and lines outside the frame are skipped
            // as well. The clip is reset to the full screen afterwards.
            graphics.setClip(0, scrollTop, GameView.screenWidth, scrollBottom - scrollTop);
            for (int n = 0; n < lineCount; n++) {
                int lineY;
                // Line n sits n line heights below scrollTop, moved up by scrollOffset.
                if ((lineY = scrollTop + n * font.lineHeight() - scrollOffset) > top && lineY < bottom) {
                    font.drawChars(graphics, textWrapper.line(n).toCharArray(), GameView.screenWidth >> 1, lineY, 17);
                }
            }
            graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
    }

    /**
     * Scrolls the help text by two lines per step, on repainted updates only, clamped to 0 and
     * scrollMax. isHeld(1) or code 50 (the 2 key) scrolls toward the top; isHeld(2) or code 56
     * (the 8 key) scrolls toward the end.
     */
    private void handleScrollInput() {
        if (scrollStep <= 0) {
            scrollStep = font.lineHeight() << 1;
        }
        if (frameSkip == 0) {
            if ((KeyInput.isHeld(1) || KeyInput.isPressed(50)) && scrollOffset > 0) {
                scrollOffset -= scrollStep;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            if ((KeyInput.isHeld(2) || KeyInput.isPressed(56)) && scrollOffset < scrollMax) {
                // When scrollMax is negative, this test blocks any downward scroll.
                scrollOffset += scrollStep;
                if (scrollOffset > scrollMax) {
                    scrollOffset = scrollMax;
                }
            }
        }
    }

    /**
     * Draws the button image as a title bar, centred a quarter corner width left of the rect's
     * centre with anchor 17 (TOP | HCENTER), then the text centred on the rect.
     */
    private void drawTitleBar(Graphics graphics, Rect bar, String text) {
        graphics.drawImage(buttonImage, bar.centerX() - (cornerSprite.getWidth() >> 2),
                bar.centerY() - (buttonImage.getHeight() >> 1), 17);
        // the Spanish game-over title is laid out word by word on small screens
        if (screen == 2 && subScreen == 1 && Assets.language.compareTo("es") == 0
                && (GameView.screenWidth < 320 || GameView.screenHeight < 480)) {
            // The four words are laid out with half-width spaces: the total width is the phrase
            // width less one and a half spaces, and the start is nudged by 2 pixels on screens
            // under 220 or 320 tall.
            int width = font.stringWidth("FINAL DE LA PARTIDA".toCharArray()) - font.spaceWidth() - (font.spaceWidth() >> 1);
            int wordX = bar.centerX() - (width >> 1);
            if (GameView.screenHeight < 220) {
                wordX += 2;
            } else if (GameView.screenHeight < 320) {
                wordX -= 2;
            }
            font.drawChars(graphics, "FINAL".toCharArray(), wordX,
                    bar.centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 20);
            int secondX = wordX + (font.stringWidth("FINAL".toCharArray()) + (font.spaceWidth() >> 1));
            font.drawChars(graphics, "DE".toCharArray(), secondX,
                    bar.centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 20);
            int thirdX = secondX + (font.stringWidth("DE".toCharArray()) + (font.spaceWidth() >> 1));
            font.drawChars(graphics, "LA".toCharArray(), thirdX,
                    bar.centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 20);
            int fourthX = thirdX + (font.stringWidth("LA".toCharArray()) + (font.spaceWidth() >> 1));
            font.drawChars(graphics, "PARTIDA".toCharArray(), fourthX,
                    bar.centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 20);
            return;
        }
        font.drawChars(graphics, text.toCharArray(), bar.centerX() - (font.stringWidth(text.toCharArray()) >> 1),
                bar.centerY() - (font.lineHeight() >> 1) + (font.lineHeight() >> 3), 20);
    }

    /**
     * The box sits a third of the way down the area under the title.
     */
    private void drawMessageBox(Graphics graphics, Rect box) {
        int centerY = titleY + titleImage.getHeight()
                + (GameView.screenHeight - titleY - titleImage.getHeight() - cornerSprite.getHeight()) / 3;
        drawFrame(graphics, borderSprite, box.centerX(), centerY, box.width, box.height);
        // Lines are drawn only while lineCount agrees with the wrapped height, which setMessage
        // leaves true.
        if (textWrapper.height() == font.lineHeight() * lineCount) {
            int lineY = centerY - (font.lineHeight() * lineCount >> 1);
            for (int n = 0; n < lineCount; n++) {
                font.drawChars(graphics, textWrapper.line(n).toCharArray(), box.centerX(), lineY, 17);
                lineY += font.lineHeight();
            }
        }
    }

    // draws a bordered box from a 3x3 tile sprite
    private static void drawFrame(Graphics graphics, Sprite sprite, int centerX, int centerY, int width, int height) {
        // The height is at least two tiles so that the corners fit.
        if (height < sprite.getHeight() << 1) {
            height = sprite.getHeight() << 1;
        }
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        int border;
        // A solid edge of screenHeight / 240 pixels, at least 1, is filled behind the tiles.
        if ((border = GameView.screenHeight / 240) < 1) {
            border = 1;
        }
        graphics.setColor(8023905);
        graphics.fillRect(left - border, top - border, width + (border << 1), height + (border << 1));
        // Tile counts between the corners. For width 100 and 16-wide tiles, (100 - 32) / 16 + 1 =
        // 5 columns, placed at 16, 32, 48 and 64, with the last snapped to 68, so the final tile
        // overlaps its neighbour instead of running past the right border.
        int columns = (width - (sprite.getWidth() << 1)) / sprite.getWidth() + 1;
        int rows = (height - (sprite.getHeight() << 1)) / sprite.getHeight() + 1;
        int x = left;
        int y = top;
        // Left column: corner, edge tiles down to the snapped last row, then the bottom corner.
        sprite.setFrame(0);
        sprite.setPosition(left, y);
        sprite.paint(graphics);
        for (int row = 0; row < rows; row++) {
            if (row < rows - 1) {
                y += sprite.getHeight();
            } else {
                y = top + height - (sprite.getHeight() << 1);
            }
            sprite.setFrame(3);
            sprite.setPosition(left, y);
            sprite.paint(graphics);
        }
        int bottomY = top + height - sprite.getHeight();
        sprite.setFrame(6);
        sprite.setPosition(left, bottomY);
        sprite.paint(graphics);
        // Inner columns: top edge, centre tiles, bottom edge.
        for (int column = 0; column < columns; column++) {
            if (column < columns - 1) {
                x += sprite.getWidth();
            } else {
                x = left + width - (sprite.getWidth() << 1);
            }
            int cellY = top;
            sprite.setFrame(1);
            sprite.setPosition(x, cellY);
            sprite.paint(graphics);
            for (int row = 0; row < rows; row++) {
                if (row < rows - 1) {
                    cellY += sprite.getHeight();
                } else {
                    cellY = top + height - (sprite.getHeight() << 1);
                }
                sprite.setFrame(4);
                sprite.setPosition(x, cellY);
                sprite.paint(graphics);
            }
            int cellBottom = top + height - sprite.getHeight();
            sprite.setFrame(7);
            sprite.setPosition(x, cellBottom);
            sprite.paint(graphics);
        }
        // The right column mirrors the left with frames 2, 5 and 8.
        int right = left + width - sprite.getWidth();
        int cellY = top;
        sprite.setFrame(2);
        sprite.setPosition(right, cellY);
        sprite.paint(graphics);
        for (int row = 0; row < rows; row++) {
            if (row < rows - 1) {
                cellY += sprite.getHeight();
            } else {
                cellY = top + height - (sprite.getHeight() << 1);
            }
            sprite.setFrame(5);
            sprite.setPosition(right, cellY);
            sprite.paint(graphics);
        }
        int cornerY = top + height - sprite.getHeight();
        sprite.setFrame(8);
        sprite.setPosition(right, cornerY);
        sprite.paint(graphics);
    }

    /**
     * Dispatches a key press by screen and subScreen. Select is the left soft key, isHeld(5) or
     * code 53 (the 5 key). Directions come from isHeld(1) to isHeld(4) or codes 50, 56, 52 and 54
     * (the 2, 8, 4 and 6 keys). Most views treat the right soft key as back.
     */
    public final void onKey(int key) {
        switch (screen) {
            case 0:
                switch (subScreen) {
                    case 2:
                    case 5:
                        // Any key cuts a long logo or splash wait to 100.
                        if (timer > 100) {
                            timer = 100;
                            return;
                        }
                        break;
                    case 3:
                        // Language grid: select opens the sound question; otherwise the 2, 8, 4
                        // and 6 keys move up, down, left and right.
                        if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isHeld(5) && !KeyInput.isPressed(53)) {
                            if (!KeyInput.isHeld(1) && !KeyInput.isPressed(50)) {
                                if (!KeyInput.isHeld(2) && !KeyInput.isPressed(56)) {
                                    if (!KeyInput.isHeld(3) && !KeyInput.isPressed(52)) {
                                        if (!KeyInput.isHeld(4) && !KeyInput.isPressed(54)) {
                                            break;
                                        }
                                        moveLanguageCursor(3);
                                        return;
                                    }
                                    moveLanguageCursor(2);
                                    return;
                                }
                                moveLanguageCursor(1);
                                return;
                            }
                            moveLanguageCursor(0);
                            return;
                        }
                        // setState(0, 4) loads the texts of the chosen language.
                        setState(0, 4);
                        return;
                    case 4:
                        // Sound question: the left soft key turns sound on and the right turns it
                        // off; either then goes to the splash screen.
                        if (KeyInput.isLeftSoftKey(key)) {
                            enableSound();
                            setState(0, 5);
                            return;
                        }
                        if (KeyInput.isRightSoftKey(key)) {
                            disableSound();
                            setState(0, 5);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subScreen) {
                    case 0:
                        // Main menu: the right soft key opens the quit confirmation, select acts
                        // on the entry, and up and down wrap through the four entries.
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(1, 3);
                            return;
                        }
                        if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isHeld(5) && !KeyInput.isPressed(53)) {
                            if (!KeyInput.isHeld(1) && !KeyInput.isPressed(50)) {
                                if (!KeyInput.isHeld(2) && !KeyInput.isPressed(56)) {
                                    break;
                                }
                                moveMenuCursor(1);
                                return;
                            }
                            moveMenuCursor(0);
                            return;
                        }
                        // Entries in order: play, help, sound toggle, about.
                        switch (menuIndex) {
                            case 0:
                                startGame();
                                return;
                            case 1:
                                setState(1, 1);
                                return;
                            case 2:
                                toggleSound();
                                return;
                            case 3:
                                setState(1, 2);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 1:
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(1, 0);
                            return;
                        }
                        break;
                    case 2:
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(1, 0);
                            return;
                        }
                        break;
                    case 3:
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(1, 0);
                            return;
                        }
                        if (KeyInput.isLeftSoftKey(key)) {
                            // The left soft key on the quit confirmation exits the MIDlet.
                            MidletHolder.exit();
                            return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                switch (subScreen) {
                    case 0:
                        // Continue offer: answers count only once the price shows. Declining after
                        // a platform crash goes straight to the game over, since the player is
                        // already off screen; otherwise phase 8 removes the player first.
                        if (phase == 7) {
                            if (continueStage >= 2) {
                                if (KeyInput.isRightSoftKey(key)) {
                                    if (hitNextPlatform) {
                                        phase = 9;
                                        startGameOver();
                                        return;
                                    }
                                    phase = 8;
                                    return;
                                }
                                if (KeyInput.isLeftSoftKey(key)) {
                                    // pay coins and continue
                                    if (continueCount < continueCosts.length) {
                                        coins -= continueCosts[continueCount];
                                    } else if (continueCount >= continueCosts.length) {
                                        coins -= continueCosts[continueCosts.length - 1];
                                    }
                                    // The count moves on after paying, so the next offer asks the
                                    // next price.
                                    continueCount++;
                                    startCoinBlink();
                                    // A crashed player re-enters from off the left edge and walks
                                    // back to startX in phase 0; after a missed stick he stays
                                    // where he stood.
                                    if (hitNextPlatform) {
                                        cursorRect = new Rect(-heroSprite.getWidth(), groundY - heroSprite.getHeight(),
                                                heroSprite.getWidth(), heroSprite.getHeight());
                                    }
                                    // The stick, the sprite path and the round flags are reset,
                                    // while the slots and the score stay as they were.
                                    resetStick();
                                    updateArcSteps();
                                    resetDrop();
                                    bonusCollected = false;
                                    positiveDirection = true;
                                    gameOverStarted = false;
                                    playerHidden = false;
                                    hitNextPlatform = false;
                                    leftBlocked = false;
                                    rightBlocked = false;
                                    stickMissed = false;
                                    perfectHit = false;
                                    if (tutorialMode) {
                                        tutorialMode = false;
                                    }
                                    fallDistance = 0;
                                    phase = 0;
                                    return;
                                }
                            }
                            break;
                        }
                        // Outside phases 8 and 9 the right soft key opens the pause menu, unless a
                        // game over has begun.
                        if (phase != 8 && phase != 9) {
                            if (KeyInput.isRightSoftKey(key)) {
                                if (!gameOverStarted) {
                                    menuIndex = 0;
                                    setState(2, 2);
                                    GameView.audio.stop();
                                    GameView.audio.play(0, -1);
                                }
                                return;
                            }
                            // Phase 0 during the tutorial: the first select swaps in the second
                            // message and the second select starts play. Outside the tutorial,
                            // select starts the stick.
                            if (phase == 0) {
                                if (tutorialMode) {
                                    if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isHeld(5)
                                            && !KeyInput.isPressed(53)) {
                                        break;
                                    }
                                    if (tutorialStep == 0) {
                                        tutorialStep = 1;
                                        setMessage(Assets.texts[0].get(35), true);
                                        return;
                                    }
                                    tutorialMode = false;
                                    return;
                                }
                                if (!KeyInput.isHeld(5) && !KeyInput.isPressed(53)) {
                                    break;
                                }
                                onAction();
                                return;
                            }
                            // Phase 3: select flips the player under or back over the stick.
                            if (phase == 3 && (KeyInput.isHeld(5) || KeyInput.isPressed(53))) {
                                onAction();
                                return;
                            }
                        }
                        break;
                    case 1:
                        // Any key during stages 1 to 5 jumps to stage 6 and spawns the sparkles
                        // for every line not yet shown, so each line gets them once.
                        if (resultStage >= 1 && resultStage <= 5) {
                            // skip the result animation
                            for (int line = resultStage + 1; line < 6; line++) {
                                spawnLineParticles(line - 2);
                            }
                            resultTimer = 0;
                            resultStage = 6;
                            return;
                        }
                        // From stage 7, the 4 and 6 keys pick a button. Select restarts the game
                        // or returns to the main menu with track 0.
                        if (resultStage >= 7) {
                            if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isHeld(5) && !KeyInput.isPressed(53)) {
                                if (!KeyInput.isHeld(3) && !KeyInput.isPressed(52)) {
                                    if (!KeyInput.isHeld(4) && !KeyInput.isPressed(54)) {
                                        break;
                                    }
                                    moveMenuCursor(1);
                                    return;
                                }
                                moveMenuCursor(0);
                                return;
                            }
                            switch (menuIndex) {
                                case 0:
                                    startGame();
                                    break;
                                case 1:
                                    {
                                        menuIndex = 0;
                                        setState(1, 0);
                                        GameView.audio.stop();
                                        GameView.audio.play(0, -1);
                                        return;
                                    }
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    case 2:
                        // Pause menu: the right soft key resumes play with the game track. The
                        // entries are sound toggle, help and quit confirmation.
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(2, 0);
                            GameView.audio.stop();
                            GameView.audio.play(Constants.gameMusic, -1);
                            return;
                        }
                        if (!KeyInput.isLeftSoftKey(key) && !KeyInput.isHeld(5) && !KeyInput.isPressed(53)) {
                            if (!KeyInput.isHeld(1) && !KeyInput.isPressed(50)) {
                                if (!KeyInput.isHeld(2) && !KeyInput.isPressed(56)) {
                                    break;
                                }
                                moveMenuCursor(1);
                                return;
                            }
                            moveMenuCursor(0);
                            return;
                        }
                        switch (menuIndex) {
                            case 0:
                                toggleSound();
                                return;
                            case 1:
                                setState(2, 3);
                                return;
                            case 2:
                                setState(2, 4);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 3:
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(2, 2);
                            return;
                        }
                        break;
                    case 4:
                        if (KeyInput.isRightSoftKey(key)) {
                            setState(2, 2);
                            return;
                        }
                        // Quit confirmation: the left soft key abandons the game for the main
                        // menu, and the right goes back to the pause menu.
                        if (KeyInput.isLeftSoftKey(key)) {
                            menuIndex = 0;
                            setState(1, 0);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flips and saves the sound flag, then applies it; turning sound on restarts track 0.
     */
    private void toggleSound() {
        ProfileSerializer.soundEnabled = !ProfileSerializer.soundEnabled;
        ProfileSerializer.save();
        if (ProfileSerializer.soundEnabled) {
            enableSound();
            GameView.audio.stop();
            GameView.audio.play(0, -1);
            return;
        }
        disableSound();
    }

    /**
     * Sets the flag, both audio channels and the sound entry of both menus. mainMenuItems and
     * optionItems must exist; setState(0, 4) builds them before any call.
     */
    private void enableSound() {
        ProfileSerializer.soundEnabled = true;
        GameView.audio.setMusicEnabled(true);
        GameView.audio.setEffectsEnabled(true);
        mainMenuItems[2] = soundOnLabel;
        optionItems[0] = soundOnLabel;
    }

    private void disableSound() {
        ProfileSerializer.soundEnabled = false;
        GameView.audio.setMusicEnabled(false);
        GameView.audio.setEffectsEnabled(false);
        mainMenuItems[2] = soundOffLabel;
        optionItems[0] = soundOffLabel;
    }

    // moves the cursor in the two-column language grid
    private void moveLanguageCursor(int direction) {
        // Cells are numbered row by row, two per row. Up and down move by 2 within 0 to 5, and
        // left and right move inside a row by parity. From cell 3, up gives 1, down gives 5, left
        // gives 2, and right does nothing.
        switch (direction) {
            case 0:
                if (selectedLanguage >= 2) {
                    selectedLanguage -= 2;
                    return;
                }
                break;
            case 1:
                if (selectedLanguage <= 3) {
                    selectedLanguage += 2;
                    return;
                }
                break;
            case 2:
                if (selectedLanguage % 2 == 1) {
                    selectedLanguage--;
                    return;
                }
                break;
            case 3:
                if (selectedLanguage % 2 == 0) {
                    selectedLanguage++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves menuIndex for the current menu. The main menu wraps through four entries and the pause
     * menu through three. The result buttons just take 0 or 1 and restart the wobble, so the
     * selection mark blinks from a fresh cycle.
     */
    private void moveMenuCursor(int direction) {
        switch (screen) {
            case 1:
                if (subScreen == 0) {
                    if (direction == 0) {
                        if (menuIndex == 0) {
                            menuIndex = 3;
                            return;
                        }
                        menuIndex--;
                        return;
                    }
                    if (direction == 1) {
                        menuIndex = (menuIndex + 1) % 4;
                        return;
                    }
                }
                break;
            case 2:
                if (subScreen == 2) {
                    if (direction == 0) {
                        if (menuIndex == 0) {
                            menuIndex = 2;
                            return;
                        }
                        menuIndex--;
                        return;
                    }
                    if (direction == 1) {
                        menuIndex = (menuIndex + 1) % 3;
                        return;
                    }
                    break;
                }
                if (subScreen == 1) {
                    if (direction == 0) {
                        if (menuIndex != 0) {
                            menuIndex = 0;
                            layoutScreen();
                            return;
                        }
                        break;
                    }
                    if (direction == 1 && menuIndex != 1) {
                        menuIndex = 1;
                        layoutScreen();
                    }
                }
                break;
            default:
                break;
        }
    }

    // releasing the key drops the stick
    public final void onKeyChange() {
        // Any key change while growing ends the growth. A positive length starts the rotation
        // after a one-update delay; a zero length stays in phase 1 with growth stopped.
        if (screen == 2 && subScreen == 0 && phase == 1 && stickGrowing) {
            stickGrowing = false;
            if (stickLength > 0) {
                fallSpeed = 0;
                releaseDelay = 1;
                phase = 2;
            }
        }
    }

    /**
     * When a selection is pending and menuIndex is valid, counts selectionDelay down and then
     * performs the same action select would on the main or pause menu.
     */
    private void updateTimers(long elapsed) {
        if (pendingSelection != -1 && menuIndex != -1 && selectionDelay > 0) {
            selectionDelay = (int) (selectionDelay - elapsed);
            if (selectionDelay <= 0) {
                pendingSelection = -1;
                if (screen == 1 && subScreen == 0) {
                    switch (menuIndex) {
                        case 0:
                            startGame();
                            return;
                        case 1:
                            setState(1, 1);
                            return;
                        case 2:
                            toggleSound();
                            return;
                        case 3:
                            setState(1, 2);
                            return;
                        default:
                            return;
                    }
                }
                if (screen == 2 && subScreen == 2) {
                    switch (menuIndex) {
                        case 0:
                            toggleSound();
                            return;
                        case 1:
                            setState(2, 3);
                            return;
                        case 2:
                            setState(2, 4);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // fire key: start growing the stick, or flip under it while walking
    private void onAction() {
        switch (phase) {
            case 0:
                // Phase 0: the stick starts only once the player has reached startX and growth is
                // not already on; the tip is first pulled back onto the base.
                if (cursorRect.x != startX) {
                    return;
                }
                if (!stickGrowing) {
                    if (stickTipX != stickBaseX) {
                        stickTipX = stickBaseX;
                    }
                    if (stickTipY != stickBaseY) {
                        stickTipY = stickBaseY;
                    }
                    stickGrowing = true;
                    phase = 1;
                    return;
                }
                break;
            case 3:
                {
                    // Phase 3: the flip is refused after a game over, while the player's centre is
                    // still short of the current platform's walkable right edge, and, when
                    // upright, while his centre is over the next platform's walkable span. When
                    // hanging there, he can still flip back up.
                    if (!(gameOverStarted
                            || cursorRect.centerX() < slots[0].right() - platformRightInset[platformTypes[0]]
                            || positiveDirection
                            && cursorRect.centerX() >= slots[1].x + platformLeftInset[platformTypes[1]]
                            && cursorRect.centerX() <= slots[1].right() - platformRightInset[platformTypes[1]])) {
                        // Upright puts the feet on groundY; hanging puts the top on groundY.
                        positiveDirection = !positiveDirection;
                        if (positiveDirection) {
                            cursorRect.y = groundY - heroSprite.getHeight();
                            return;
                        }
                        cursorRect.y = groundY;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Entry point: loads the saved profile, creates the particle pools and starts at the loading
     * step.
     */
    public final void start() {
        ProfileSerializer.load();
        debrisParticles = new ParticleSystem();
        burstParticles = new ParticleSystem();
        sparkParticles = new ParticleSystem();
        screen = 0;
        subScreen = 0;
    }

    /**
     * Pausing during play, before a game over, releases a growing stick as onKeyChange does and
     * opens the pause menu; on other screens pause only stops the audio.
     */
    public final void pause() {
        if (screen != 0) {
            GameView.audio.stop();
            if (screen == 2 && subScreen == 0 && !gameOverStarted) {
                if (phase == 1 && stickGrowing) {
                    stickGrowing = false;
                    if (stickLength > 0) {
                        fallSpeed = 0;
                        releaseDelay = 1;
                        phase = 2;
                    }
                }
                menuIndex = 0;
                setState(2, 2);
            }
        }
    }

    /**
     * Restarts the game track on the play and result views and track 0 elsewhere. A pause from
     * play lands on the pause menu, so resuming there plays track 0 until the player returns to
     * the game.
     */
    public final void resume() {
        if (screen != 0) {
            GameView.audio.stop();
            if (screen == 2 && (subScreen == 0 || subScreen == 1)) {
                GameView.audio.play(Constants.gameMusic, -1);
                return;
            }
            GameView.audio.play(0, -1);
        }
    }

    // restarts the wobble of the highlighted entry
    private void layoutScreen() {
        waveDirection = 1;
        waveOffset = 0;
        // Wobble step of a 120th of the width, or a 160th of the height on landscape screens; a
        // 240-wide screen gives 2.
        waveStep = GameView.screenWidth / 120;
        if (GameView.screenWidth > GameView.screenHeight) {
            waveStep = GameView.screenHeight / 160;
        }
        waveTick = 0;
    }

    private void buildMessage() {
        // Each state change rebuilds only the text its view needs, starting from lineCount 1.
        lineCount = 1;
        boolean scrolling = false;
        switch (screen) {
            case 0:
                switch (subScreen) {
                    case 4:
                        setMessage(Assets.texts[0].get(2), true);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subScreen) {
                    case 1:
                        scrolling = true;
                        break;
                    case 2:
                        // The about lines come from the MIDlet's Name and Version properties,
                        // upper-cased, with text 17 in front of the version.
                        messageLines[0] = MidletHolder.instance.getAppProperty(BundleManager.rewriteJadParam("MIDlet-Name"))
                                .toUpperCase();
                        messageLines[1] = Assets.texts[0].get(17) + " "
                                + MidletHolder.instance.getAppProperty(BundleManager.rewriteJadParam("MIDlet-Version")).toUpperCase();
                        break;
                    case 3:
                        setMessage(Assets.texts[0].get(12), false);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subScreen) {
                    case 0:
                        // In play, the continue offer and both tutorial steps use the wide box.
                        if (phase == 7) {
                            setMessage(Assets.texts[0].get(27), true);
                            break;
                        }
                        if (tutorialMode) {
                            String message;
                            if (tutorialStep == 0) {
                                message = Assets.texts[0].get(34);
                            } else {
                                message = Assets.texts[0].get(35);
                            }
                            setMessage(message, true);
                        }
                        break;
                    case 3:
                        scrolling = true;
                        break;
                    case 4:
                        setMessage(Assets.texts[0].get(14), true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (scrolling) {
            // help text shown in the scrolling box
            busy = true;
            // The help text is text 24 and text 26 joined by three line breaks, wrapped to seven
            // eighths of the help width.
            messageLines[0] = new StringBuffer().append(Assets.texts[0].get(24)).append("\n\n\n").append(Assets.texts[0].get(26)).toString();
            int wrapWidth = helpWidth - (helpWidth >> 3);
            textWrapper = new TextWrapper(font);
            textWrapper.wrap(messageLines[0], wrapWidth);
            // lineCount and scrollMax come from the wrapped height; a text shorter than the window
            // gives a negative scrollMax.
            lineCount = textWrapper.height() / font.lineHeight();
            int visibleHeight = scrollBottom - scrollTop;
            scrollOffset = 0;
            scrollMax = textWrapper.height() - visibleHeight;
            busy = false;
        }
    }

    /**
     * Sets up a fresh game: the screen tuning (computed once), ground and insets, three starting
     * platforms, player, stick, coin and speeds, cleared flags and counters, then switches to play
     * with the game track.
     */
    private void startGame() {
        if (baseSwingSpeed <= 0) {
            // tuning derived from the screen height
            if (GameView.screenHeight < 320) {
                // At 320 tall: swing speed and acceleration 320 / 160 = 2, panel drop 32 with
                // acceleration 2, particleUnit 5 with speeds 10, 20 and 40, gravity 5, size range
                // 2 - 0 = 2 and minimum size 1.
                baseSwingSpeed = GameView.screenHeight / 120;
            } else if (GameView.screenHeight <= 400) {
                baseSwingSpeed = GameView.screenHeight / 160;
            } else if (GameView.screenHeight <= 480) {
                baseSwingSpeed = GameView.screenHeight / 240;
            } else {
                baseSwingSpeed = GameView.screenHeight / 320;
            }
            if (baseSwingSpeed < 1) {
                baseSwingSpeed = 1;
            }
            if (GameView.screenHeight < 320) {
                swingAcceleration = GameView.screenHeight / 120;
            } else if (GameView.screenHeight <= 400) {
                swingAcceleration = GameView.screenHeight / 160;
            } else if (GameView.screenHeight <= 480) {
                swingAcceleration = GameView.screenHeight / 240;
            } else {
                swingAcceleration = GameView.screenHeight / 320;
            }
            if (swingAcceleration < 1) {
                swingAcceleration = 1;
            }
            panelDropSpeed = GameView.screenHeight / 10;
            if (panelDropSpeed < 1) {
                panelDropSpeed = 1;
            }
            panelAccel = GameView.screenHeight / 120;
            if (panelAccel < 1) {
                panelAccel = 1;
            }
            particleUnit = GameView.screenHeight >> 6;
            if (particleUnit < 1) {
                particleUnit = 1;
            }
            particleSpeedSmall = particleUnit << 1;
            particleSpeedMedium = particleSpeedSmall << 1;
            particleSpeedLarge = particleSpeedMedium << 1;
            particleGravity = GameView.screenHeight >> 6;
            if (particleGravity < 1) {
                particleGravity = 1;
            }
            particleSizeRange = (particleSpeedSmall >> 2) - (particleSpeedSmall >> 4);
            if (particleSizeRange < 1) {
                particleSizeRange = 1;
            }
            particleSizeMin = particleSizeRange >> 1;
            if (particleSizeMin < 1) {
                particleSizeMin = 1;
            }
        }
        // Vertical nudge of the platforms by screen height. A positive lift raises them: up to 400
        // tall they rise by a sixteenth of a platform height. Heights from 401 to 800 and from 961
        // to 1440 lower them by an eighth, and other heights leave them unchanged.
        int lift = 0;
        if (GameView.screenHeight <= 400) {
            lift = platformImages[0].getHeight() >> 4;
        } else if (GameView.screenHeight <= 480) {
            lift = -(platformImages[0].getHeight() >> 3);
        } else if (GameView.screenHeight <= 640) {
            lift = -(platformImages[0].getHeight() >> 3);
        } else if (GameView.screenHeight <= 800) {
            lift = -(platformImages[0].getHeight() >> 3);
        } else if (GameView.screenHeight > 960 && GameView.screenHeight <= 1440) {
            lift = -(platformImages[0].getHeight() >> 3);
        }
        // groundY sits groundOffset below the top of platform image 0: 2.5% of its height, or 2
        // pixels on screens 220 to 319 tall.
        int groundOffset = platformImages[0].getHeight() * 5 / 200;
        if (GameView.screenHeight >= 220 && GameView.screenHeight < 320) {
            groundOffset = 2;
        }
        groundY = GameView.screenHeight - platformImages[0].getHeight() - lift + groundOffset;
        startX = heroSprite.getWidth() >> 1;
        // walkable insets of each platform type, by platform image height
        boolean knownSize = true;
        int[] leftInsets;
        int[] rightInsets;
        // The inset table is chosen by the height of platform image 0, one table per image height.
        // Any other height falls back to the last table, scaled by width below.
        switch (platformImages[0].getHeight()) {
            case 57:
                leftInsets = new int[]{6, 1, 4, 1, 2, 0};
                rightInsets = new int[]{3, 3, 2, 2, 2, 0};
                break;
            case 79:
                leftInsets = new int[]{9, 1, 5, 2, 3, 1};
                rightInsets = new int[]{2, 3, 3, 2, 2, 1};
                break;
            case 109:
                leftInsets = new int[]{13, 2, 7, 3, 4, 2};
                rightInsets = new int[]{3, 4, 5, 3, 3, 2};
                break;
            case 250:
                leftInsets = new int[]{29, 5, 17, 8, 9, 4};
                rightInsets = new int[]{7, 9, 12, 6, 6, 3};
                break;
            case 340:
                leftInsets = new int[]{38, 6, 23, 11, 12, 5};
                rightInsets = new int[]{9, 13, 16, 9, 8, 4};
                break;
            case 390:
                leftInsets = new int[]{45, 8, 27, 13, 14, 6};
                rightInsets = new int[]{11, 14, 18, 11, 10, 5};
                break;
            default:
                knownSize = false;
                leftInsets = new int[]{45, 8, 27, 13, 14, 6};
                rightInsets = new int[]{11, 14, 18, 11, 10, 5};
                break;
        }
        if (knownSize) {
            for (int n = 0; n < platformImages.length; n++) {
                platformLeftInset[n] = leftInsets[n];
                platformRightInset[n] = rightInsets[n];
            }
        } else {
            // scale the largest set to the actual widths
            int[] referenceWidths = {231, 172, 124, 89, 65, 40};
            for (int n = 0; n < platformImages.length; n++) {
                // Scales each inset by the actual width over the reference width: a 300-wide type
                // 0 gets a left inset of 300 * 45 / 231 = 58.
                platformLeftInset[n] = platformImages[n].getWidth() * leftInsets[n] / referenceWidths[n];
                platformRightInset[n] = platformImages[n].getWidth() * rightInsets[n] / referenceWidths[n];
            }
        }
        // Starting types: slot 0 from a roll of 2 and slots 1 and 2 from a roll of 3, each
        // rerolled until it differs from its left neighbour.
        for (int n = 0; n < platformTypes.length; n++) {
            if (n == 0) {
                platformTypes[n] = Random.nextInt(2);
            } else {
                platformTypes[n] = Random.nextInt(3);
            }
            if (n > 0) {
                while (platformTypes[n] == platformTypes[n - 1]) {
                    platformTypes[n] = Random.nextInt(3);
                }
            }
        }
        int width = platformImages[platformTypes[0]].getWidth();
        int height = platformImages[platformTypes[0]].getHeight();
        int top = GameView.screenHeight - height;
        // Slot 0's right edge is startX + hero width + its right inset, so its walkable edge meets
        // the player's right side when he stands at startX.
        int firstX = 0 - width + startX + heroSprite.getWidth() + platformRightInset[platformTypes[0]];
        slots[0] = new Rect(firstX, top - lift, width, height);
        // Slot 1 goes past slot 0's right edge plus image 5's width, with the same orientation
        // rules as in phase 2; slot 2 waits at screenWidth.
        int minX = slots[0].x + width + platformImages[5].getWidth();
        int width1 = platformImages[platformTypes[1]].getWidth();
        int height1 = platformImages[platformTypes[1]].getHeight();
        int secondX;
        if (GameView.screenWidth < GameView.screenHeight) {
            secondX = minX + Random.nextInt(GameView.screenWidth - platformImages[platformTypes[1]].getWidth() - minX
                    - platformImages[5].getWidth());
        } else if (GameView.screenWidth == GameView.screenHeight) {
            secondX = minX + Random.nextInt(GameView.screenWidth - (GameView.screenWidth >> 2)
                    - platformImages[platformTypes[1]].getWidth() - minX - platformImages[5].getWidth());
        } else {
            secondX = minX + Random.nextInt((GameView.screenWidth >> 1) + (GameView.screenWidth - GameView.screenHeight >> 1)
                    - platformImages[platformTypes[1]].getWidth() - minX - platformImages[5].getWidth());
        }
        slots[1] = new Rect(secondX, top - lift, width1, height1);
        int width2 = platformImages[platformTypes[2]].getWidth();
        int height2 = platformImages[platformTypes[2]].getHeight();
        int thirdX = GameView.screenWidth;
        slots[2] = new Rect(thirdX, top - lift, width2, height2);
        // Target on slot 1, and the right bound for the first walk.
        placeTarget(1);
        computeRightBound();
        // The player starts off the left edge and walks in during phase 0.
        cursorRect = new Rect(-heroSprite.getWidth(), groundY - heroSprite.getHeight(),
                heroSprite.getWidth(), heroSprite.getHeight());
        // Stick thickness from the hero height: a twelfth up to 400 tall, a thirteenth up to 480,
        // a fifteenth up to 960, and a sixteenth above, clamped to 2 to 16.
        stickWidth = heroSprite.getHeight() / 16;
        if (GameView.screenHeight <= 400) {
            stickWidth = heroSprite.getHeight() / 12;
        } else if (GameView.screenHeight <= 480) {
            stickWidth = heroSprite.getHeight() / 13;
        } else if (GameView.screenHeight <= 960) {
            stickWidth = heroSprite.getHeight() / 15;
        }
        if (stickWidth < 2) {
            stickWidth = 2;
        } else if (stickWidth > 16) {
            stickWidth = 16;
        }
        // Growth per update: a 320-tall screen gives 10 - 1 = 9, and a 176-tall screen gives 5 - 0
        // + 1 = 6.
        stickGrowSpeed = GameView.screenHeight >> 5;
        if (GameView.screenHeight <= 960) {
            stickGrowSpeed -= GameView.screenHeight >> 8;
        }
        if (GameView.screenHeight == 176) {
            stickGrowSpeed++;
        }
        resetStick();
        updateArcSteps();
        // No old stick yet; oldStickY sits one stick width above the player's bottom.
        oldStickStart = -1;
        oldStickEnd = -1;
        oldStickY = cursorRect.bottom() - stickWidth;
        // Length cap: groundY in portrait, or the width beyond startX in landscape.
        maxStickLength = groundY;
        if (GameView.screenWidth > GameView.screenHeight) {
            maxStickLength = GameView.screenWidth - startX;
        }
        // The target mark sits on the player's bottom line, and coins sit three eighths of a coin
        // height lower.
        targetY = cursorRect.bottom();
        coinY = targetY + (coinImage.getHeight() >> 1) - (coinImage.getHeight() >> 3);
        bonusRect = new Rect(-1, coinY, coinImage.getWidth(), coinImage.getHeight());
        oldCoinX = -1;
        // bonusRect has to exist before placeBonus, which saves its x as the old coin.
        placeBonus(true);
        // Walk speed is three eighths of the hero width, plus screen-specific bonuses: a 32-wide
        // hero gives 16 - 4 = 12, so scrollSpeed is 24.
        walkSpeed = (heroSprite.getWidth() >> 1) - (heroSprite.getWidth() >> 3);
        int extraSpeed;
        if ((extraSpeed = heroSprite.getWidth() >> 4) < 1) {
            extraSpeed = 1;
        }
        if (GameView.screenHeight < 800) {
            if (GameView.screenHeight >= 696) {
                walkSpeed += 2;
            } else if (GameView.screenHeight >= 640) {
                if (GameView.screenWidth >= 480) {
                    walkSpeed += 2;
                }
            } else if (GameView.screenHeight >= 480) {
                if (GameView.screenWidth >= 360) {
                    walkSpeed += 2;
                } else if (GameView.screenWidth >= 320) {
                    walkSpeed++;
                }
            } else if (GameView.screenHeight >= 320) {
                if (GameView.screenWidth >= 400) {
                    walkSpeed += extraSpeed;
                }
            } else if (GameView.screenHeight >= 220) {
                if (GameView.screenWidth >= 320) {
                    walkSpeed += extraSpeed << 1;
                } else if (GameView.screenWidth >= 240) {
                    walkSpeed += extraSpeed - (extraSpeed >> 2);
                }
            } else if (GameView.screenHeight >= 160) {
                if (GameView.screenWidth >= 208) {
                    walkSpeed += extraSpeed << 1;
                } else if (GameView.screenWidth >= 176) {
                    walkSpeed += extraSpeed;
                }
            }
        }
        scrollSpeed = walkSpeed << 1;
        platformSpeed = 0;
        // The sprite path, the flyer and the particle pools start fresh for the new game.
        resetDrop();
        spawnFlyer();
        debrisParticles.reset();
        burstParticles.reset();
        sparkParticles.reset();
        bonusCollected = false;
        positiveDirection = true;
        gameOverStarted = false;
        playerHidden = false;
        hitNextPlatform = false;
        leftBlocked = false;
        rightBlocked = false;
        stickMissed = false;
        perfectHit = false;
        score = 0;
        displayedScore = 0;
        bonusTextTicks = 0;
        resultStage = 0;
        resultTimer = 0;
        continueCount = 0;
        fallDistance = 0;
        // The tutorial restarts at step 0 only while it has not yet been finished.
        if (tutorialMode) {
            tutorialStep = 0;
        }
        phase = 0;
        // setState builds the tutorial message when tutorialMode is on.
        setState(2, 0);
        GameView.audio.stop();
        GameView.audio.play(Constants.gameMusic, -1);
    }

    /**
     * The one place, apart from start, that switches views. It sets per-state data, then calls
     * buildMessage so the new state's wrapped text is ready before its next paint.
     */
    private void setState(int screen, int subScreen) {
        this.screen = screen;
        this.subScreen = subScreen;
        switch (this.screen) {
            case 0:
                switch (this.subScreen) {
                    case 2:
                    case 5:
                        // Logo and splash both wait 3000 of elapsed time.
                        timer = 3000;
                        break;
                    case 4:
                        {
                            // load the texts of the chosen language
                            Assets.setLanguage(languageCodes[selectedLanguage]);
                            // Texts are loaded before buildMessage runs at the end of this method,
                            // which reads text 2 for the sound question.
                            Assets.loadTexts(0);
                            menuIndex = 0;
                            gameOverTitle = Assets.texts[0].get(21);
                            scoreLabel = Assets.texts[0].get(22);
                            bestLabel = Assets.texts[0].get(23);
                            Assets.texts[0].get(20);
                            menuPlay = Assets.texts[0].get(7);
                            menuHelp = Assets.texts[0].get(8);
                            menuAbout = Assets.texts[0].get(10);
                            menuQuit = Assets.texts[0].get(13);
                            // The sound entry joins text 9 with text 15 or text 16.
                            soundOnLabel = new StringBuffer().append(Assets.texts[0].get(9)).append(" ").append(Assets.texts[0].get(15))
                                    .toString();
                            soundOffLabel = new StringBuffer().append(Assets.texts[0].get(9)).append(" ").append(Assets.texts[0].get(16))
                                    .toString();
                            // Both menus start with the label that matches the saved sound flag.
                            if (ProfileSerializer.soundEnabled) {
                                mainMenuItems = new String[]{menuPlay, menuHelp, soundOnLabel, menuAbout};
                                optionItems = new String[]{soundOnLabel, menuHelp, menuQuit};
                                break;
                            }
                            mainMenuItems = new String[]{menuPlay, menuHelp, soundOffLabel, menuAbout};
                            optionItems = new String[]{soundOffLabel, menuHelp, menuQuit};
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.subScreen) {
                    case 1:
                        // Entering the results saves a higher best score and the coin balance.
                        // displayedBest still holds the old best, so the panel can reveal the new
                        // one.
                        if (score > ProfileSerializer.bestScore) {
                            ProfileSerializer.bestScore = score;
                        }
                        ProfileSerializer.coins = coins;
                        ProfileSerializer.save();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs on every switch, so a view with no text of its own keeps the old wrapper but gets
        // lineCount 1.
        buildMessage();
    }

    // wraps a message into the narrow or the wide box and grows the box to fit
    private void setMessage(String message, boolean wide) {
        int wrapWidth;
        // Each call resets the box height to two lines, then grows it by one line per extra
        // wrapped line: 3 lines at 12 pixels give 24 + 24 = 48. The wrap width is seven eighths of
        // the box, or fifteen sixteenths for the wide box on small screens.
        if (!wide) {
            menuRectNarrow.height = font.lineHeight() << 1;
            wrapWidth = menuRectNarrow.width - (menuRectNarrow.width >> 3);
        } else {
            menuRectWide.height = font.lineHeight() << 1;
            wrapWidth = menuRectWide.width - (menuRectWide.width >> 3);
            if (GameView.screenWidth < 240 || GameView.screenHeight < 320) {
                wrapWidth = menuRectWide.width - (menuRectWide.width >> 4);
            }
        }
        textWrapper = new TextWrapper(font);
        textWrapper.wrap(message, wrapWidth);
        // lineCount is derived from the wrapper height, which keeps the check in drawMessageBox
        // true.
        lineCount = textWrapper.height() / font.lineHeight();
        if (lineCount > 1) {
            if (!wide) {
                menuRectNarrow.height += (lineCount - 1) * font.lineHeight();
                return;
            }
            menuRectWide.height += (lineCount - 1) * font.lineHeight();
        }
    }

    // sparkles along one line of the result panel
    private void spawnLineParticles(int line) {
        int centerX = (GameView.screenWidth >> 1) - (panelImage.getWidth() >> 5);
        int lineY = resultLineY[line] - 1;
        int baseY;
        if (line != 0 && line != 2) {
            baseY = lineY + (numberFont.lineHeight() >> 2);
        } else {
            baseY = lineY + (this.font.lineHeight() >> 2);
        }
        int gravity = this.particleGravity;
        int halfWidth;
        // The spread follows half the width of the line's text: score label, score value, best
        // label or best value.
        if (line == 0) {
            halfWidth = this.font.stringWidth(scoreLabel.toCharArray()) >> 1;
        } else if (line == 1) {
            halfWidth = numberFont.stringWidth(new StringBuffer().append(displayedScore).append("").toString().toCharArray()) >> 1;
        } else if (line == 2) {
            halfWidth = this.font.stringWidth(bestLabel.toCharArray()) >> 1;
        } else {
            halfWidth = numberFont.stringWidth(new StringBuffer().append(displayedBest).append("").toString().toCharArray()) >> 1;
        }
        for (int n = 0; n < 20; n++) {
            int offsetX = Random.nextSigned(halfWidth);
            int offsetY;
            if (line != 0 && line != 2) {
                offsetY = numberFont.lineHeight() >> 1;
            } else {
                offsetY = this.font.lineHeight() >> 1;
            }
            int vx;
            if (line != 0 && line != 2) {
                vx = Random.nextSigned(particleSpeedSmall >> 1);
            } else {
                vx = Random.nextSigned(particleSpeedSmall);
            }
            int vy = Random.nextSigned(particleSpeedSmall);
            int size = particleSizeMin + Random.nextInt(particleSizeRange);
            int frames;
            if (particleUnit < 4 || (frames = Random.nextInt(particleUnit >> 2)) < 1) {
                frames = 1;
            }
            int color = Random.nextInt(textColors.length);
            // Each sparkle gets five frames on top of its random part, and a colour from
            // textColors.
            sparkParticles.spawn(centerX + offsetX, baseY + offsetY, vx, vy, 0, gravity, size, textColors[color], frames + 5);
        }
    }
}
