/*
 * Runs every screen outside the level itself as one Scene: asset loading, splash, language choice,
 * the sound prompt, the main menu and its pages, and the in-game hint, result, pause and quit
 * screens. The pair (screen, subState) selects the state. update advances timers and animations,
 * paint draws the matching screen, onKey and onKeyChange turn key input into state changes, and
 * setState switches state and loads the strings that state shows. The arrays menuItems and labels,
 * and the fields title, textWrapper and lineCount, are shared between states and rewritten by
 * setState, so a screen shows the right text only after setState has run for it. The GameLevel
 * built in layout receives this object, and it is updated and painted while screen is 2.
 */
package game.ui;

import app.font.BitmapFont;
import app.game.AppHost;
import app.game.GameView;
import app.game.HighScore;
import app.game.Assets;
import app.input.KeyInput;
import app.input.MathUtil;
import app.input.Random;
import app.input.Rect;
import app.input.TextWrapper;
import app.level.GameLevel;
import app.scene.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BundleManager;

/**
 * State map used throughout: screen 0 has sub-states 0 load, 1 flag grid setup, 2 splash, 3
 * language grid, 4 sound prompt; screen 1 has 0 menu, 2 scrolling text, 3 name and version page, 5
 * exit prompt; screen 2 has 0 play, 1 hints, 2 results, 3 pause menu, 4 scrolling text, 5 quit
 * prompt.
 */
public final class MenuScreen implements Scene {

    private GameView view;

    public BitmapFont font;

    /**
     * Set to 3000 by setState(0, 2) and reduced by dt in update; a key press during the splash
     * cuts it to at most 100.
     */
    private int splashTimer;

    private Rect titleRect;

    private Rect leftButtonRect;

    private Rect rightButtonRect;

    private Rect messageRect;

    private Rect hudButtonRect;

    /**
     * One rectangle per main menu item, rebuilt by layout; indices match menuItems and
     * mainSelection.
     */
    private Rect[] mainMenuRects;

    private Rect[] pauseMenuRects;

    private Image topImage;

    private Image[] lowerImages = new Image[5];

    private Image[] flagImages = new Image[6];

    private String title;

    private String[] menuItems = new String[4];

    private String[] labels = new String[2];

    private TextWrapper textWrapper;

    private Image background;

    private Image leftButtonImage;

    private Image rightButtonImage;

    private Image logo;

    private Image headerImage;

    private Image backButtonImage;

    private Image firstHintIcon;

    private Image secondHintIcon;

    private Image scoreIcon;

    private Image menuButtonImage;

    private Sprite panelSprite;

    private Sprite buttonSprite;

    private Sprite arrowSprite;

    /**
     * Top-level state (0 startup, 1 menu, 2 game); only written through setState and start.
     */
    private int screen;

    public int subState;

    /**
     * True while setState rebuilds the wrapped scroll text; paintScrollText skips the arrows and
     * lines while it is set.
     */
    private boolean preparingText = false;

    /**
     * Static, so every instance shares the value written by the most recent constructor; it is the
     * gap between the soft-key rectangles and the screen edges.
     */
    public static int margin;

    /**
     * Horizontal centre shared by both circles, their images and the score texts.
     */
    public int centerX;

    public int upperCircleY;

    public int lowerCircleY;

    private int headerY;

    /**
     * Advanced by updateResults every 250 units of dt; onKey accepts result-screen keys only once
     * it is above 2.
     */
    public int resultStage = 0;

    private int resultTimer = 0;

    private int bestScore;

    /**
     * Displayed score that counts up toward level.getScore() during result stage 2.
     */
    private int shownScore;

    private int blinkTimer;

    private int panelWidth;

    private int panelHeight;

    private int scorePanelY;

    private int buttonWidth;

    private int buttonHeight;

    /**
     * Number of wrapped lines in textWrapper, read by paintMessage and paintScrollText.
     */
    private int lineCount = 1;

    /**
     * Pixels the scroll text is moved up, kept between 0 and maxScroll by handleScroll.
     */
    private int scrollOffset = 0;

    private int maxScroll = 0;

    private int panelCenterY;

    /**
     * wobbleTick, wobbleDirection, wobbleOffset and wobbleStep together make the sideways swing
     * used for the highlighted flag and buttons.
     */
    private int wobbleTick = 0;

    private int wobbleDirection;

    private int wobbleOffset;

    private int wobbleStep;

    private int circleRadius;

    private int mainSelection;

    private int mainItemCount;

    private int pauseSelection;

    private int pauseItemCount;

    /**
     * Index into lowerImages, chosen again by pickLowerImage on each restart.
     */
    private int lowerImageIndex;

    /**
     * Cleared by layout and set once the hint screen is dismissed, so the hints show on the first
     * game after each layout only.
     */
    private boolean instructionsShown;

    private boolean blinkVisible = true;

    /**
     * Indexed by languageIndex, so the flag in slot i selects code i.
     */
    private static String[] languageCodes = {"en", "de", "fr", "es", "it", "pt"};

    private Rect[] flagRects = new Rect[6];

    /**
     * Selected flag slot, 0 to 2 in the left column and 3 to 5 in the right column.
     */
    private int languageIndex;

    private GameLevel level;

    /**
     * Only sets margin from the screen width; for example a width of 360 fails the first test,
     * passes the second and gives margin 2. Widths of 720 or more get 4.
     */
    public MenuScreen(GameView view) {
        this.view = view;
        if (GameView.screenWidth < 240) {
            margin = 1;
            return;
        }
        if (GameView.screenWidth < 480) {
            margin = 2;
            return;
        }
        if (GameView.screenWidth < 720) {
            margin = 3;
            return;
        }
        margin = 4;
    }

    /**
     * Per-frame driver. Startup sub-states 0 and 1 each do their work once and move on through
     * setState; later sub-states animate or scroll. Nothing runs, not even repaint, while the view
     * reports it is paused.
     */
    public final void update(long dt) {
        if (view.isPaused()) {
            return;
        }
        switch (screen) {
            case 0:
                switch (subState) {
                    case 0:
                        Assets.loadFonts(new int[]{
                                0
                        });
                        // Font 0 must be set before layout, which reads its line height.
                        font = Assets.fonts[0];
                        Assets.loadImages(new int[]{
                                23, 22, 8, 21, 19, 20, 18, 17, 9, 10,
                                3, 11, 0, 4, 5, 12, 13, 14, 15, 26,
                                24, 27, 28, 25, 29, 31, 16, 2, 30, 33,
                                32, 34
                        });
                        // The image and sprite fields must be filled before layout below, which
                        // sizes panels, buttons and rectangles from them.
                        logo = Assets.images[0];
                        background = Assets.images[11];
                        leftButtonImage = Assets.images[9];
                        rightButtonImage = Assets.images[10];
                        backButtonImage = Assets.images[8];
                        flagImages[0] = Assets.images[24];
                        flagImages[1] = Assets.images[26];
                        flagImages[2] = Assets.images[25];
                        flagImages[3] = Assets.images[27];
                        flagImages[4] = Assets.images[28];
                        flagImages[5] = Assets.images[29];
                        lowerImages[0] = Assets.images[12];
                        lowerImages[1] = Assets.images[13];
                        lowerImages[2] = Assets.images[14];
                        lowerImages[3] = Assets.images[15];
                        lowerImages[4] = Assets.images[4];
                        topImage = Assets.images[5];
                        headerImage = Assets.images[17];
                        firstHintIcon = Assets.images[19];
                        secondHintIcon = Assets.images[20];
                        scoreIcon = Assets.images[23];
                        menuButtonImage = Assets.images[22];
                        Assets.loadSprites(new int[]{
                                1, 0, 2, 4, 3
                        });
                        panelSprite = Assets.sprites[0];
                        buttonSprite = Assets.sprites[2];
                        arrowSprite = Assets.sprites[4];
                        // State moves to (0, 1) first, so the next update runs the flag grid
                        // setup; layout then builds all menu geometry and a new GameLevel.
                        setState(0, 1);
                        layout();
                        break;

                    case 1:
                        languageIndex = 0;
                        mainSelection = 0;
                        mainItemCount = 4;
                        pauseSelection = 0;
                        pauseItemCount = 3;
                        // Rows are one and a half flag heights apart and the grid is four flag
                        // heights tall. For a 60x40 flag on a 240x320 screen, rowStep is 60,
                        // gridHeight 160 and gridTop (320 - 160) >> 1 = 80, because subtraction
                        // binds tighter than the shift.
                        int rowStep = flagImages[0].getHeight() + (flagImages[0].getHeight() >> 1);
                        int gridHeight = rowStep * 3 - (flagImages[0].getHeight() >> 1);
                        int gridTop = GameView.screenHeight - gridHeight >> 1;
                        int columnOffset = 0;
                        int row = 0;
                        // Swing step scales with the shorter side; 240 wide in portrait gives 3,
                        // while landscape uses height / 160. A step of 0 leaves the swing at 0.
                        wobbleStep = GameView.screenWidth / 80;
                        if (GameView.screenWidth > GameView.screenHeight) {
                            wobbleStep = GameView.screenHeight / 160;
                        }
                        // Flags are laid out in two columns of three
                        for (int slot = 0; slot < 6; slot++) {
                            // Slot 3 starts the right column one and a half flag widths further
                            // right and restarts the row count.
                            if (slot == 3) {
                                columnOffset = flagImages[0].getWidth() + (flagImages[0].getWidth() >> 1);
                                row = 0;
                            }
                            // Left column x is half the screen minus a quarter and a whole flag
                            // width. With the 60x40 example that is 120 - 15 - 60 = 45, and the
                            // right column is at 45 + 90 = 135, so the pair spans 45 to 195 and is
                            // centred on 120.
                            flagRects[slot] = new Rect((GameView.screenWidth >> 1) - (flagImages[0].getWidth() >> 2) -
                                    flagImages[0].getWidth() + columnOffset, gridTop + row * rowStep,
                                    flagImages[0].getWidth(), flagImages[0].getHeight());
                            row++;
                        }

                        setState(0, 2);
                        // Chooses the first lower circle image now, since paintCircleImages reads
                        // lowerImageIndex on every game screen.
                        pickLowerImage();
                        break;

                    case 2:
                        // Counts the splash down by the frame time; once it reaches zero or below,
                        // the next update opens the language grid.
                        if (splashTimer > 0) {
                            splashTimer = (int) (splashTimer - dt);
                            break;
                        }
                        setState(0, 3);
                        break;

                    case 3:
                        updateWobble();
                        break;

                    default:
                        break;
                }
                break;

            case 1:
                switch (subState) {
                    case 0:
                        updateWobble();
                        break;

                    case 2:
                        handleScroll();
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                // The level is updated on every unpaused frame in all game sub-states; pausing it
                // is signalled only through level.stopped, which onKey sets.
                level.update(dt);
                switch (subState) {
                    case 2:
                        updateWobble();
                        break;
                    case 3:
                        updateWobble();
                        break;
                    case 4:
                        handleScroll();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Repaints after every unpaused update, whatever the state.
        view.repaint();
    }

    /**
     * Resets score display, selections and the hint flag, then derives all screen-size-dependent
     * geometry and creates and initializes a fresh GameLevel. It reads topImage, leftButtonImage,
     * headerImage, firstHintIcon, rightButtonImage, buttonSprite and font, so it may only run
     * after the assets are loaded.
     */
    private void layout() {
        System.gc();
        shownScore = 0;
        bestScore = HighScore.best;
        mainSelection = 0;
        mainItemCount = 4;
        pauseSelection = 0;
        pauseItemCount = 3;
        // The content panel leaves room for the top image at the sides and for the soft-key row;
        // panelCenterY sits one soft-key height below the screen centre.
        panelWidth = GameView.screenWidth - topImage.getWidth() - (leftButtonImage.getHeight() >> 1);
        panelHeight = GameView.screenHeight - (topImage.getHeight() << 1) - leftButtonImage.getHeight();
        panelCenterY = (GameView.screenHeight >> 1) + leftButtonImage.getHeight();
        instructionsShown = false;
        // Buttons are the header width plus two button-sprite heights wide and two sprite heights
        // tall.
        buttonWidth = headerImage.getWidth() + (buttonSprite.getHeight() << 1);
        buttonHeight = buttonSprite.getHeight() << 1;
        headerY = 0 + headerImage.getHeight();
        scorePanelY = (GameView.screenHeight >> 1) - font.lineHeight();

        // On a 320-high screen the radius is 80, the upper centre is 160 - 80 + 20 = 100 and the
        // lower centre 160 + 80 - 20 = 220.
        circleRadius = GameView.screenHeight >> 2;
        centerX = GameView.screenWidth >> 1;
        upperCircleY = (GameView.screenHeight >> 1) - (GameView.screenHeight >> 2) + (GameView.screenHeight >> 4);
        lowerCircleY = (GameView.screenHeight >> 1) + (GameView.screenHeight >> 2) - (GameView.screenHeight >> 4);
        // Both soft-key rectangles use the right image's size and sit margin pixels from the
        // bottom and side edges.
        rightButtonRect = new Rect(GameView.screenWidth - rightButtonImage.getWidth() - margin,
                GameView.screenHeight - rightButtonImage.getHeight() - margin,
                rightButtonImage.getWidth(), rightButtonImage.getHeight());
        leftButtonRect = new Rect(0 + margin, GameView.screenHeight - rightButtonImage.getHeight() - margin,
                rightButtonImage.getWidth(), rightButtonImage.getHeight());
        // x and y hold the screen centre because paintMessage passes them to paintPanel, which
        // centres on the point; height is replaced by prepareMessage.
        messageRect = new Rect(GameView.screenWidth >> 1, GameView.screenHeight >> 1,
                (GameView.screenWidth >> 1) + (GameView.screenWidth >> 2), firstHintIcon.getHeight() << 2);
        hudButtonRect = new Rect((GameView.screenWidth >> 1) - (buttonWidth >> 1),
                GameView.screenHeight - (buttonHeight << 1), buttonWidth, buttonHeight);
        // With a 16-pixel button sprite on a 320-high screen, buttons are 32 high and the items
        // start at 160 - 32 = 128 and step by 32 + 4 = 36, giving tops 128, 164, 200 and 236.
        mainMenuRects = new Rect[mainItemCount];
        for (int item = 0; item < mainItemCount; item++) {
            mainMenuRects[item] = new Rect((GameView.screenWidth >> 1) - (buttonWidth >> 1),
                    (GameView.screenHeight >> 1) - (buttonSprite.getHeight() << 1)
                            + item * (buttonHeight + (buttonSprite.getHeight() >> 2)),
                    buttonWidth, buttonHeight);
        }

        // Pause items start three and a half sprite heights above centre and are spaced by half a
        // sprite height; with the same 16-pixel sprite the tops are 104, 144 and 184.
        pauseMenuRects = new Rect[pauseItemCount];
        for (int item = 0; item < pauseItemCount; item++) {
            pauseMenuRects[item] = new Rect((GameView.screenWidth >> 1) - (buttonWidth >> 1),
                    (GameView.screenHeight >> 1)
                            - ((buttonSprite.getHeight() << 1) + buttonSprite.getHeight() + (buttonSprite.getHeight() >> 1))
                            + item * (buttonHeight + (buttonSprite.getHeight() >> 1)),
                    buttonWidth, buttonHeight);
        }
        titleRect = new Rect((GameView.screenWidth >> 1) - (buttonWidth >> 1), buttonHeight >> 1, buttonWidth, buttonHeight);
        level = new GameLevel(this);
        level.initialize();
    }

    /**
     * Draws the screen for the current state. Anchor 3 centres an image or text on the given
     * point, and anchor 20 places it by its top-left corner, as in the standard MIDP Graphics
     * constants.
     */
    public final void paint(Graphics graphics) {
        switch (screen) {
            case 0:
                switch (subState) {
                    case 2:
                        paintBackground(graphics);
                        graphics.drawImage(logo, GameView.screenWidth >> 1, GameView.screenHeight >> 1, 3);
                        return;

                    case 3:
                        paintBackground(graphics);
                        // Only the selected flag is shifted by the swing offset.
                        for (int slot = 0; slot < 6; slot++) {
                            int offset = 0;
                            if (slot == languageIndex) {
                                offset = wobbleOffset;
                            }
                            graphics.drawImage(flagImages[slot], flagRects[slot].centerX() + offset,
                                    flagRects[slot].centerY(), 3);
                        }
                        return;

                    case 4:
                        paintBackground(graphics);
                        paintMessage(graphics, messageRect);
                        paintSoftButtons(graphics);
                        return;

                    default:
                        return;
                }

            case 1:
                paintBackground(graphics);
                switch (subState) {
                    case 0:
                        paintBackButton(graphics);
                        graphics.drawImage(headerImage, GameView.screenWidth >> 1, headerY, 3);
                        for (int item = 0; item < mainItemCount; item++) {
                            String text = menuItems[item];
                            // The third item shows the sound label chosen by HighScore.soundOn;
                            // labels holds the two sound strings only while setState(1, 0) has
                            // last filled it.
                            if (screen == 1 && subState == 0 && item == 2) {
                                text = text + " " + (HighScore.soundOn ? labels[0] : labels[1]);
                            }
                            if (item == mainSelection) {
                                paintButton(graphics, mainMenuRects[item], text, true);
                            } else {
                                paintButton(graphics, mainMenuRects[item], text, false);
                            }
                        }
                        return;

                    case 1:
                        return;

                    case 2:
                        paintScrollText(graphics);
                        return;

                    case 3:
                        paintPanel(graphics, panelSprite, GameView.screenWidth >> 1,
                                (GameView.screenHeight >> 1) + leftButtonImage.getHeight(), panelWidth, panelHeight);
                        paintTitle(graphics, titleRect, title);
                        paintBackButton(graphics);
                        // The logo sits a quarter of its height above the panel centre, and the
                        // two lines from setState(1, 3) are drawn three and four line heights
                        // below that.
                        int logoY = (GameView.screenHeight >> 1) + leftButtonImage.getHeight() - (logo.getHeight() >> 2);
                        graphics.drawImage(logo, GameView.screenWidth >> 1, logoY, 3);
                        font.drawChars(graphics, labels[0].toCharArray(), GameView.screenWidth >> 1,
                                logoY + (font.lineHeight() << 1) + font.lineHeight(), 3);
                        font.drawChars(graphics, labels[1].toCharArray(), GameView.screenWidth >> 1,
                                logoY + (font.lineHeight() << 2), 3);
                        return;

                    case 5:
                        paintMessage(graphics, messageRect);
                        paintSoftButtons(graphics);
                        return;

                    default:
                        return;
                }

            case 2:
                paintBackground(graphics);
                switch (subState) {
                    case 0:
                        paintCircles(graphics);
                        paintCircleImages(graphics);
                        // During play the right soft-key rectangle shows the menu button image
                        // instead of the back button.
                        graphics.drawImage(menuButtonImage, rightButtonRect.centerX(), rightButtonRect.centerY(), 3);
                        level.paint(graphics);
                        return;

                    case 1:
                        paintCircleImages(graphics);
                        // The hint panel is as wide as three quarters of the screen plus one icon
                        // height and four icon heights tall; each icon is paired with one of the
                        // hint strings loaded by setState(2, 1).
                        paintPanel(graphics, panelSprite, GameView.screenWidth >> 1, GameView.screenHeight >> 1,
                                (GameView.screenWidth >> 1) + (GameView.screenWidth >> 2) + firstHintIcon.getHeight(),
                                firstHintIcon.getHeight() << 2);
                        int textX = (GameView.screenWidth >> 1) + (firstHintIcon.getWidth() >> 1);
                        int iconX = (GameView.screenWidth >> 1) - (firstHintIcon.getWidth() << 1);
                        int iconY = (GameView.screenHeight >> 1) - firstHintIcon.getHeight();
                        graphics.drawImage(firstHintIcon, iconX, iconY, 3);
                        graphics.drawImage(secondHintIcon, iconX, iconY + (firstHintIcon.getHeight() << 1), 3);
                        String firstText = labels[0];
                        String secondText = labels[1];
                        font.drawChars(graphics, firstText.toCharArray(), textX, iconY, 3);
                        font.drawChars(graphics, secondText.toCharArray(), textX,
                                iconY + (firstHintIcon.getHeight() << 1), 3);
                        return;

                    case 2:
                        level.paint(graphics);
                        return;

                    case 3:
                        paintCircleImages(graphics);
                        paintPauseMenu(graphics);
                        return;

                    case 4:
                        paintScrollText(graphics);
                        return;

                    case 5:
                        paintCircleImages(graphics);
                        paintMessage(graphics, messageRect);
                        paintSoftButtons(graphics);
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }

    /**
     * Resets the clip to the full screen first, so a clip left by earlier drawing cannot cut the
     * background.
     */
    private void paintBackground(Graphics graphics) {
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        graphics.drawImage(background, 0, 0, 20);
    }

    /**
     * Each circle is dashed: a short line every 5 degrees covers 2 degrees of arc. Each point is
     * circleRadius times the MathUtil value shifted right by 8, i.e. divided by 256.
     */
    private void paintCircles(Graphics graphics) {
        graphics.setColor(33, 76, 128);
        graphics.setStrokeStyle(0);
        for (int angle = 0; angle < 360; angle += 5) {
            graphics.drawLine(
                    centerX + (circleRadius * MathUtil.cos(angle) >> 8),
                    upperCircleY + (circleRadius * MathUtil.sin(angle) >> 8),
                    centerX + (circleRadius * MathUtil.cos(angle + 2) >> 8),
                    upperCircleY + (circleRadius * MathUtil.sin(angle + 2) >> 8));
        }

        for (int angle = 0; angle < 360; angle += 5) {
            graphics.drawLine(
                    centerX + (circleRadius * MathUtil.cos(angle) >> 8),
                    lowerCircleY + (circleRadius * MathUtil.sin(angle) >> 8),
                    centerX + (circleRadius * MathUtil.cos(angle + 2) >> 8),
                    lowerCircleY + (circleRadius * MathUtil.sin(angle + 2) >> 8));
        }
    }

    /**
     * The top image is lifted a quarter of its height above the upper circle centre and the lower
     * image dropped a quarter of its height below the lower centre.
     */
    private void paintCircleImages(Graphics graphics) {
        graphics.drawImage(
                topImage,
                centerX,
                upperCircleY - (topImage.getHeight() >> 2),
                3);
        graphics.drawImage(
                lowerImages[lowerImageIndex],
                centerX,
                lowerCircleY + (lowerImages[lowerImageIndex].getHeight() >> 2),
                3);
    }

    private void paintSoftButtons(Graphics graphics) {
        graphics.drawImage(rightButtonImage, rightButtonRect.centerX(), rightButtonRect.centerY(), 3);
        graphics.drawImage(leftButtonImage, leftButtonRect.centerX(), leftButtonRect.centerY(), 3);
    }

    /**
     * The text uses anchor 20 (top-left), so the x position subtracts half the string width and y
     * subtracts half a line height, plus one pixel, to centre it in the panel.
     */
    private void paintTitle(Graphics graphics, Rect rect, String text) {
        paintPanel(graphics, panelSprite, rect.centerX(), rect.centerY(), rect.width, rect.height);
        font.drawChars(
                graphics,
                text.toCharArray(),
                rect.centerX() - (font.stringWidth(text.toCharArray()) >> 1),
                rect.centerY() - (font.lineHeight() >> 1) - 1,
                20);
    }

    /**
     * Public so code holding this object can draw the result board. The labels come from
     * setState(2, 2): title above the best value and labels[0] above the current score. The
     * numbers shown are the animated shownScore and bestScore from updateResults, not the level's
     * values.
     */
    public final void paintScores(Graphics graphics) {
        graphics.drawImage(scoreIcon, 0 + font.lineHeight(), 0 + font.lineHeight(), 3);
        paintPanel(graphics, panelSprite, GameView.screenWidth >> 1, scorePanelY, panelWidth, font.lineHeight() << 3);
        int scoreLabelY = scorePanelY - (font.lineHeight() << 1);
        int bestLabelY = scorePanelY + font.lineHeight();
        String bestLabel = title;
        String scoreLabel = labels[0];
        font.drawChars(graphics, bestLabel.toCharArray(), centerX, bestLabelY, 3);
        font.drawChars(graphics, scoreLabel.toCharArray(), centerX, scoreLabelY, 3);
        String bestText = String.valueOf(bestScore);
        String scoreText = String.valueOf(shownScore);
        font.drawChars(graphics, bestText.toCharArray(), centerX, bestLabelY + font.lineHeight(), 3);
        font.drawChars(graphics, scoreText.toCharArray(), centerX, scoreLabelY + font.lineHeight(), 3);
    }

    /**
     * The back image is drawn in the right soft-key rectangle, the same slot as the right soft
     * key.
     */
    private void paintBackButton(Graphics graphics) {
        graphics.drawImage(backButtonImage, rightButtonRect.centerX(), rightButtonRect.centerY(), 3);
    }

    /**
     * The new-best notice appears only when the level flags it and during the visible part of the
     * updateBlink cycle. The single HUD button is always drawn as selected, so it swings with the
     * wobble.
     */
    public final void paintHud(Graphics graphics) {
        if (level.newBest && blinkVisible) {
            String notice = labels[1];
            font.drawChars(graphics, notice.toCharArray(), centerX, 0 + (font.lineHeight() << 1), 3);
        }
        paintBackButton(graphics);
        String text = menuItems[0];
        paintButton(graphics, hudButtonRect, text, true);
    }

    /**
     * Only the pause state adds the sound label to item 2; the other items use menuItems as last
     * filled by setState(2, 3).
     */
    private void paintPauseMenu(Graphics graphics) {
        paintBackButton(graphics);
        for (int item = 0; item < pauseItemCount; item++) {
            String text = menuItems[item];
            if (screen == 2 && subState == 3 && item == 2) {
                text = text + " " + (HighScore.soundOn ? labels[0] : labels[1]);
            }
            if (item == pauseSelection) {
                paintButton(graphics, pauseMenuRects[item], text, true);
            } else {
                paintButton(graphics, pauseMenuRects[item], text, false);
            }
        }
    }

    /**
     * Only the panel is shifted when selected; the text stays at the rectangle centre.
     */
    private void paintButton(Graphics graphics, Rect rect, String text, boolean selected) {
        int offset = 0;
        if (selected) {
            offset = wobbleOffset;
        }
        paintPanel(graphics, buttonSprite, rect.centerX() + offset, rect.centerY(), rect.width, rect.height);
        font.drawChars(graphics, text.toCharArray(), rect.centerX(), rect.centerY(), 3);
    }

    /**
     * Draws the panel, title and back button, then the text band. The band is the panel shrunk by
     * three arrow heights at the top and bottom, and the up or down arrow is shown only when
     * scrollOffset leaves text hidden on that side.
     */
    private void paintScrollText(Graphics graphics) {
        paintPanel(graphics, panelSprite, GameView.screenWidth >> 1, (GameView.screenHeight >> 1) + leftButtonImage.getHeight(),
                panelWidth, panelHeight);
        paintTitle(graphics, titleRect, title);
        paintBackButton(graphics);
        if (!preparingText) {
            int textTop = panelCenterY - (panelHeight >> 1) + arrowSprite.getHeight() * 3;
            int textBottom = panelCenterY + (panelHeight >> 1) - arrowSprite.getHeight() * 3;
            if (scrollOffset > 0) {
                arrowSprite.setFrame(0);
                // Transform 1 mirrors and rotates by 180 degrees, which flips the arrow to point
                // the other way from the bottom arrow, which uses transform 0.
                arrowSprite.setTransform(1);
                arrowSprite.setPosition((GameView.screenWidth >> 1) - (arrowSprite.getWidth() >> 1),
                        textTop - arrowSprite.getHeight() - (arrowSprite.getHeight() >> 1));
                arrowSprite.paint(graphics);
            }
            if (scrollOffset < maxScroll) {
                arrowSprite.setFrame(0);
                arrowSprite.setTransform(0);
                arrowSprite.setPosition((GameView.screenWidth >> 1) - (arrowSprite.getWidth() >> 1),
                        textBottom + (arrowSprite.getHeight() >> 1));
                arrowSprite.paint(graphics);
            }
            // Clipping to the band hides pixels outside it; the check below additionally skips
            // lines that are not fully inside the panel.
            graphics.setClip(0, textTop, GameView.screenWidth, textBottom - textTop);
            for (int line = 0; line < lineCount; line++) {
                // Lines are stacked one line height apart and moved up by scrollOffset; anchor 17
                // centres each line horizontally with its top at lineY.
                int lineY = textTop + line * font.lineHeight() - scrollOffset;
                if (lineY > panelCenterY - (panelHeight >> 1)
                        && lineY + font.lineHeight() < panelCenterY + (panelHeight >> 1)) {
                    font.drawChars(graphics, textWrapper.line(line).toCharArray(), GameView.screenWidth >> 1, lineY, 17);
                }
            }

            graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
    }

    /**
     * On the startup screen the panel is forced to the screen centre; elsewhere it uses
     * messageRect.y. The lines from prepareMessage are stacked from half their total height above
     * the panel centre, minus one pixel.
     */
    private void paintMessage(Graphics graphics, Rect rect) {
        int panelY = rect.y;
        if (screen == 0) {
            panelY = GameView.screenHeight >> 1;
        }
        paintPanel(graphics, panelSprite, rect.x, panelY, rect.width, rect.height);
        int lineY = panelY - (font.lineHeight() * lineCount >> 1) - 1;
        for (int line = 0; line < lineCount; line++) {
            font.drawChars(graphics, textWrapper.line(line).toCharArray(), rect.x, lineY, 17);
            lineY += font.lineHeight();
        }
    }

    // Draws a nine-slice panel centred on (centerX, centerY) from the sprite's frames 0..8
    private static void paintPanel(Graphics graphics, Sprite sprite, int centerX, int centerY, int width, int height) {
        // The height is clamped to two tile heights so the inner height is never negative and the
        // top and bottom rows do not overlap.
        if (height < sprite.getHeight() << 1) {
            height = sprite.getHeight() << 1;
        }
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        // One extra tile is added to the row and column counts and the clips trim it. For example
        // width 100 with 10-pixel tiles gives an inner width of 80 and 9 columns; columns start at
        // left + 10, so the ninth spans left + 90 to left + 100 and is clipped away.
        int columns = (width - (sprite.getWidth() << 1)) / sprite.getWidth() + 1;
        int rows = (height - (sprite.getHeight() << 1)) / sprite.getHeight() + 1;
        int innerHeight = height - (sprite.getHeight() << 1);
        int innerWidth = width - (sprite.getWidth() << 1);
        int columnX = left;
        int leftY = top;
        sprite.setFrame(0);
        sprite.setPosition(left, leftY);
        sprite.paint(graphics);
        // The left edge tiles are clipped vertically to the inner height only, so they cannot
        // spill over the corners.
        graphics.setClip(left, leftY + sprite.getHeight(), GameView.screenWidth, innerHeight);
        for (int row = 0; row < rows; row++) {
            leftY += sprite.getHeight();
            sprite.setFrame(3);
            sprite.setPosition(left, leftY);
            sprite.paint(graphics);
        }

        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        int leftBottomY = top + height - sprite.getHeight();
        sprite.setFrame(6);
        sprite.setPosition(left, leftBottomY);
        sprite.paint(graphics);
        // The middle columns are clipped horizontally to the inner width; each column draws its
        // top tile, its filler tiles and its bottom tile.
        graphics.setClip(left + sprite.getWidth(), top, innerWidth, GameView.screenHeight);
        for (int column = 0; column < columns; column++) {
            columnX += sprite.getWidth();
            int columnY = top;
            sprite.setFrame(1);
            sprite.setPosition(columnX, columnY);
            sprite.paint(graphics);
            for (int row = 0; row < rows; row++) {
                columnY += sprite.getHeight();
                sprite.setFrame(4);
                sprite.setPosition(columnX, columnY);
                sprite.paint(graphics);
            }

            int columnBottomY = top + height - sprite.getHeight();
            sprite.setFrame(7);
            sprite.setPosition(columnX, columnBottomY);
            sprite.paint(graphics);
        }

        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        // The right edge repeats the left-edge pattern with frames 2, 5 and 8 at the last tile
        // position.
        int rightX = left + width - sprite.getWidth();
        int rightY = top;
        sprite.setFrame(2);
        sprite.setPosition(rightX, rightY);
        sprite.paint(graphics);
        graphics.setClip(rightX, rightY + sprite.getHeight(), GameView.screenWidth, innerHeight);
        for (int row = 0; row < rows; row++) {
            rightY += sprite.getHeight();
            sprite.setFrame(5);
            sprite.setPosition(rightX, rightY);
            sprite.paint(graphics);
        }

        int rightBottomY = top + height - sprite.getHeight();
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        sprite.setFrame(8);
        sprite.setPosition(rightX, rightBottomY);
        sprite.paint(graphics);
    }

    /**
     * Clears the result animation counters, picks a new lower image and asks the level to restart;
     * the caller then chooses the game sub-state.
     */
    private void restartGame() {
        shownScore = 0;
        resultStage = 0;
        resultTimer = 0;
        blinkTimer = 0;
        pickLowerImage();
        level.restart();
    }

    /**
     * Public timer for the new-best notice: visible for 400 units of dt, hidden for 100, so the
     * cycle is 500. Leftover time past the threshold is discarded.
     */
    public final void updateBlink(long dt) {
        blinkTimer = (int) (blinkTimer + dt);
        if (blinkVisible) {
            if (blinkTimer >= 400) {
                blinkTimer = 0;
                blinkVisible = false;
                return;
            }
        } else if (blinkTimer >= 100) {
            blinkTimer = 0;
            blinkVisible = true;
        }
    }

    /**
     * Public step of the result animation; it does nothing unless level.flaming is set and
     * resultStage is below 5. Outside stage 2, and in stage 2 once both values have caught up, it
     * raises resultStage every 250 units.
     */
    public final void updateResults(long dt) {
        if (level.flaming && resultStage < 5) {
            if (resultStage == 2) {
                // Stage 2 first counts shownScore up. The timer is not reset after each step, so
                // once 250 units have passed, every later call adds a step until the score is
                // reached.
                if (shownScore != level.getScore()) {
                    resultTimer = (int) (resultTimer + dt);
                    if (resultTimer >= 250) {
                        int step;
                        // The step is an eighth of the score, at least 1. For a score of 100 the
                        // step is 12, so the display goes 12, 24 up to 96, and then 108 is clamped
                        // to 100.
                        if ((step = level.getScore() >> 3) < 1) {
                            step = 1;
                        }
                        shownScore += step;
                        if (shownScore >= level.getScore()) {
                            shownScore = level.getScore();
                            resultTimer = 0;
                        }
                    }
                    return;
                }
                // After the score, bestScore is copied from HighScore.best following another 250
                // units, and only then can the stage advance.
                if (bestScore != HighScore.best) {
                    resultTimer = (int) (resultTimer + dt);
                    if (resultTimer >= 250) {
                        resultTimer = 0;
                        bestScore = HighScore.best;
                    }
                    return;
                }
            }
            resultTimer = (int) (resultTimer + dt);
            if (resultTimer >= 250) {
                resultTimer = 0;
                resultStage++;
            }
        }
    }

    /**
     * Wraps text to seven eighths of messageRect's width and sizes messageRect's height to fit. A
     * single line gets one and a half line heights. With n lines the height becomes that plus (n -
     * 1) line heights, one pixel and one more line; with 12-pixel lines and 3 lines that is 18 +
     * 24 + 1 + 12 = 55.
     */
    private void prepareMessage(String text) {
        messageRect.height = font.lineHeight() + (font.lineHeight() >> 1);
        int wrapWidth = messageRect.width - (messageRect.width >> 3);
        textWrapper = new TextWrapper(font);
        textWrapper.wrap(text, wrapWidth);
        lineCount = textWrapper.height() / font.lineHeight();
        if (lineCount > 1) {
            messageRect.height += (lineCount - 1) * font.lineHeight() + 1;
        }
        if (messageRect != null) {
            messageRect.height = font.lineHeight() + (font.lineHeight() >> 1);
            int messageWidth = messageRect.width - (messageRect.width >> 3);
            textWrapper = new TextWrapper(font);
            textWrapper.wrap(text, messageWidth);
            lineCount = textWrapper.height() / font.lineHeight();
            if (lineCount > 1) {
                messageRect.height += (lineCount - 1) * font.lineHeight() + 1;
                messageRect.height += font.lineHeight();
            }
        }
    }

    /**
     * Moves the flag selection. Direction 0 steps back and stops at 0. Direction 1 steps forward
     * and wraps from 5 to 0. Direction 2 jumps from the left column (0 to 2) to the same row on
     * the right. Direction 3 jumps from the right column back to the left; other moves are
     * ignored.
     */
    private void moveSlot(int direction)
    {
        switch(direction)
        {
        case 0:
            if(languageIndex > 0)
            {
                languageIndex--;
                return;
            }
            break;

        case 1:
            if(languageIndex < 5)
            {
                languageIndex++;
                return;
            }
            languageIndex = 0;
            return;

        case 2:
            if(languageIndex < 3)
            {
                languageIndex += 3;
                return;
            }
            break;

        case 3:
            if(languageIndex > 2)
            {
                languageIndex -= 3;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Called from update on every frame, so the scroll keys move the text one line height per
     * frame while they report active. Each move is clamped to 0 and maxScroll. If the text fits,
     * maxScroll is zero or negative and the down movement never triggers.
     */
    private void handleScroll()
    {
        if((KeyInput.isHeld(1) || KeyInput.isPressed(50)) && scrollOffset > 0)
        {
            scrollOffset -= font.lineHeight();
            if(scrollOffset < 0)
                scrollOffset = 0;
        }
        if((KeyInput.isHeld(2) || KeyInput.isPressed(56)) && scrollOffset < maxScroll)
        {
            scrollOffset += font.lineHeight();
            if(scrollOffset > maxScroll)
                scrollOffset = maxScroll;
        }
    }


    // Swings the highlighted item left and right every second tick
    private void updateWobble()
    {
        // The offset changes only every second call. Starting at 0 with direction 0 it falls
        // first; with step 3 it goes -3, -6, turns at -6, rises through -3, 0, 3, 6, turns at 6,
        // and so swings between minus and plus twice the step.
        wobbleTick++;
        if(wobbleTick > 1)
        {
            wobbleTick = 0;
            if(wobbleDirection > 0)
            {
                wobbleOffset += wobbleStep;
                if(wobbleOffset >= wobbleStep << 1)
                {
                    wobbleDirection = -1;
                    return;
                }
            } else
            {
                wobbleOffset -= wobbleStep;
                if(wobbleOffset <= -(wobbleStep << 1))
                    wobbleDirection = 1;
            }
        }
    }


    /**
     * Moves the main menu highlight with wraparound. With 4 items, moving forward from 3 gives (3
     * + 1) % 4 = 0, and moving back from 0 gives 3. The count is taken from mainItemCount only
     * when screen is 1.
     */
    private void moveSelection(int direction)
    {
        int count = 0;
        switch(screen)
        {
        case 1:
            count = mainItemCount;
            break;
        default:
            break;
        }
        if(direction > 0)
        {
            mainSelection = (mainSelection + 1) % count;
            return;
        }
        if(mainSelection > 0)
        {
            mainSelection--;
            return;
        }
        mainSelection = count - 1;
    }

    /**
     * Same wraparound as moveSelection, applied to the pause menu, with pauseItemCount as the
     * count when screen is 2.
     */
    private void moveOption(int direction) {
        int count = 0;
        switch(screen)
        {
        case 2:
            count = pauseItemCount;
            break;
        default:
            break;
        }
        if(direction > 0)
        {
            pauseSelection = (pauseSelection + 1) % count;
            return;
        }
        if(pauseSelection > 0)
        {
            pauseSelection--;
            return;
        }
        pauseSelection = count - 1;
    }

    private void pickLowerImage()
    {
        // The bound 5 matches the length of lowerImages.
        lowerImageIndex = Random.nextInt(5);
    }

    /**
     * Turns the stored setting and both audio channels off without saving.
     */
    private static void disableSound()
    {
        HighScore.soundOn = false;
        GameView.audio.setEffectsEnabled(false);
        GameView.audio.setMusicEnabled(false);
    }

    /**
     * Flips the sound setting and saves it before applying it. Turning sound on enables effects
     * and music, then stops and restarts track 0. Turning it off goes through disableSound.
     */
    private static void toggleSound()
    {
        HighScore.soundOn = !HighScore.soundOn;
        HighScore.save();
        if(HighScore.soundOn)
        {
            HighScore.soundOn = true;
            GameView.audio.setEffectsEnabled(true);
            GameView.audio.setMusicEnabled(true);
            GameView.audio.stop();
            GameView.audio.play(0, -1);
            return;
        }
        disableSound();
    }

    /**
     * Loads the saved settings and returns to (0, 0), so the next update loads assets again and
     * runs layout.
     */
    public final void start()
    {
        HighScore.load();
        screen = 0;
        subState = 0;
    }

    /**
     * Does nothing on the startup screen. During play it clears the level's extra speed and,
     * unless level.flaming is set, opens the pause menu with the sound item highlighted.
     */
    public final void pause()
    {
        if(screen != 0)
        {
            GameView.audio.stop();
            if(screen == 2 && subState == 0)
            {
                level.extraSpeed = 0;
                if(!level.flaming)
                {
                    pauseSelection = 2;
                    setState(2, 3);
                }
            }
            GameView.audio.stop();
        }
    }

    /**
     * Only play state (2, 0) restarts track 0 and clears the extra speed; other screens just have
     * the audio stopped.
     */
    public final void resume()
    {
        if(screen != 0)
        {
            GameView.audio.stop();
            GameView.audio.stop();
            if(screen == 2 && subState == 0)
            {
                GameView.audio.play(0, -1);
                level.extraSpeed = 0;
            }
        }
    }

    /**
     * During play, an active pair (pressed 54 or held 4) sets the level's extra speed to 2, and
     * the pair (pressed 52 or held 3) sets it to -2; onKey resets it to 0 for the same pairs.
     */
    public final void onKeyChange()
    {
        switch(screen)
        {
        case 2:
            switch(subState)
            {
            case 0:
                if(KeyInput.isPressed(54) || KeyInput.isHeld(4))
                    level.extraSpeed = 2;
                else
                if(KeyInput.isPressed(52) || KeyInput.isHeld(3))
                    level.extraSpeed = -2;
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
     * Handles one key event for the current state. Within each sub-state the checks run in order
     * and the first match wins, so for example on the language grid a movement pair beats the
     * confirm pair.
     */
    public final void onKey(int key)
    {
        switch(screen)
        {
        case 0:
            switch(subState)
            {
            case 2:
                // Any key during the splash shortens the remaining wait.
                if(splashTimer > 100)
                    splashTimer = 100;
                break;

            case 3:
                if(KeyInput.isHeld(1) || KeyInput.isPressed(50))
                {
                    moveSlot(0);
                    break;
                }
                if(KeyInput.isHeld(2) || KeyInput.isPressed(56))
                {
                    moveSlot(1);
                    break;
                }
                if(KeyInput.isHeld(4) || KeyInput.isPressed(54))
                {
                    moveSlot(2);
                    break;
                }
                if(KeyInput.isHeld(3) || KeyInput.isPressed(52))
                {
                    moveSlot(3);
                    break;
                }
                // Confirming the flag goes to (0, 4), whose setState call applies the language and
                // loads the texts before the prompt reads them.
                if(KeyInput.isLeftSoftKey(key) || KeyInput.isHeld(5) || KeyInput.isPressed(53))
                    setState(0, 4);
                break;

            case 4:
                // The left soft key turns sound on: disableSound forces it off, so toggleSound
                // always flips it on and saves it. The right soft key leaves it off. Both paths
                // rebuild layout before the main menu opens.
                if(KeyInput.isLeftSoftKey(key))
                {
                    disableSound();
                    toggleSound();
                    layout();
                    setState(1, 0);
                    break;
                }
                if(KeyInput.isRightSoftKey(key))
                {
                    disableSound();
                    layout();
                    setState(1, 0);
                }
                break;

            default:
                break;
            }
            break;

        case 1:
            switch(subState)
            {
            case 0:
                if(KeyInput.isHeld(2) || KeyInput.isPressed(56))
                {
                    moveSelection(1);
                    break;
                }
                if(KeyInput.isHeld(1) || KeyInput.isPressed(50))
                {
                    moveSelection(-1);
                    break;
                }
                if(KeyInput.isRightSoftKey(key))
                {
                    setState(1, 5);
                    break;
                }
                if(KeyInput.isLeftSoftKey(key) || KeyInput.isHeld(5) || KeyInput.isPressed(53))
                {
                    // Item 0 starts a game, showing the hints first unless they were dismissed
                    // since the last layout. Item 1 opens the scrolling text, item 2 toggles sound
                    // in place, and item 3 opens the name and version page.
                    switch(mainSelection)
                    {
                    case 0:
                        restartGame();
                        if(instructionsShown)
                            setState(2, 0);
                        else
                            setState(2, 1);
                        break;

                    case 1:
                        setState(1, 2);
                        break;

                    case 2:
                        toggleSound();
                        break;

                    case 3:
                        setState(1, 3);
                        break;

                    default:
                        break;
                    }
                }
                break;

            case 2:
                if(KeyInput.isRightSoftKey(key))
                    setState(1, 0);
                break;

            case 3:
                if(KeyInput.isRightSoftKey(key))
                    setState(1, 0);
                break;

            case 5:
                if(KeyInput.isLeftSoftKey(key))
                {
                    AppHost.exit();
                    break;
                }
                if(KeyInput.isRightSoftKey(key))
                    setState(1, 0);
                break;

            default:
                break;
            }
            break;

        case 2:
            switch(subState)
            {
            case 0:
                // These pairs only reset the extra speed set by onKeyChange; the right soft key
                // stops the level and opens the pause menu.
                if(KeyInput.isPressed(54) || KeyInput.isHeld(4))
                {
                    level.extraSpeed = 0;
                    break;
                }
                if(KeyInput.isPressed(52) || KeyInput.isHeld(3))
                {
                    level.extraSpeed = 0;
                    break;
                }
                if(KeyInput.isRightSoftKey(key))
                {
                    level.stopped = true;
                    setState(2, 3);
                }
                break;

            case 1:
                if(KeyInput.isLeftSoftKey(key) || KeyInput.isHeld(5) || KeyInput.isPressed(53))
                {
                    instructionsShown = true;
                    setState(2, 0);
                }
                break;

            case 2:
                // Keys on the result board are ignored until updateResults has moved past stage 2.
                // Confirm restarts the game, and the right soft key returns to the main menu.
                if(resultStage > 2)
                {
                    if(KeyInput.isLeftSoftKey(key) || KeyInput.isHeld(5) || KeyInput.isPressed(53))
                    {
                        restartGame();
                        setState(2, 0);
                        break;
                    }
                    if(KeyInput.isRightSoftKey(key))
                        setState(1, 0);
                }
                break;

            case 3:
                if(KeyInput.isRightSoftKey(key))
                {
                    setState(2, 5);
                    break;
                }
                if(KeyInput.isHeld(2) || KeyInput.isPressed(56))
                {
                    moveOption(1);
                    break;
                }
                if(KeyInput.isHeld(1) || KeyInput.isPressed(50))
                {
                    moveOption(-1);
                    break;
                }
                // Item 0 unstops the level and resumes play, item 1 opens the scrolling text, and
                // item 2 toggles sound.
                if(KeyInput.isLeftSoftKey(key) || KeyInput.isHeld(5) || KeyInput.isPressed(53))
                    switch(pauseSelection)
                    {
                    case 0:
                        level.stopped = false;
                        setState(2, 0);
                        break;

                    case 1:
                        setState(2, 4);
                        break;

                    case 2:
                        toggleSound();
                        break;

                    default:
                        break;
                    }
                break;

            case 4:
                if(KeyInput.isRightSoftKey(key))
                    setState(2, 3);
                break;

            case 5:
                if(KeyInput.isRightSoftKey(key))
                {
                    setState(2, 3);
                    break;
                }
                // Leaving for the main menu also clears level.stopped, and the right soft key goes
                // back to the pause menu.
                if(KeyInput.isLeftSoftKey(key))
                {
                    level.stopped = false;
                    setState(1, 0);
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
     * Switches state and runs its entry work: timers and language loading first, then the result
     * reset, then the strings for the new state. The order matters, because (0, 4) must load texts
     * before reading text 2, and each menu state refills the shared menuItems and labels arrays
     * that paint reads.
     */
    public final void setState(int newScreen, int newSubState)
    {
        screen = newScreen;
        subState = newSubState;
        switch(screen)
        {
        case 0:
            switch(subState)
            {
            case 2:
                // Starts the splash countdown.
                splashTimer = 3000;
                break;

            case 4:
                // Applies the chosen flag's language code and loads text set 0, which every later
                // Assets.texts[0] read depends on.
                Assets.setLanguage(languageCodes[languageIndex]);
                Assets.loadTexts(0);
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
        // Screens 0 and 2 clear the result counters on entering sub state 2
        if((screen == 0 || screen == 2) && subState == 2)
        {
            shownScore = 0;
            resultStage = 0;
            resultTimer = 0;
            blinkTimer = 0;
        }
        switch(screen)
        {
        case 0:
            switch(subState)
            {
            case 4:
                // The prompt text is stored in title and wrapped into textWrapper for
                // paintMessage.
                title = Assets.texts[0].get(2);
                prepareMessage(title);
                return;

            default:
                return;
            }

        case 1:
            switch(subState)
            {
            case 0:
                // The main menu gets its four item strings, and labels holds the two sound states
                // appended to item 2.
                menuItems[0] = Assets.texts[0].get(23);
                menuItems[1] = Assets.texts[0].get(8);
                menuItems[2] = Assets.texts[0].get(9);
                menuItems[3] = Assets.texts[0].get(10);
                labels[0] = Assets.texts[0].get(15);
                labels[1] = Assets.texts[0].get(16);
                return;

            case 2:
            {
                title = Assets.texts[0].get(8);
                // The text is wrapped to seven eighths of the panel width. maxScroll is the
                // wrapped height minus the band height; for example 400 pixels of text in a
                // 200-pixel band allows 200 pixels of scrolling, while text that fits gives zero
                // or less. preparingText blocks painting of the text until the wrap is done.
                preparingText = true;
                int wrapWidth = panelWidth - (panelWidth >> 3);
                labels[0] = Assets.texts[0].get(28) + "\n\n" + Assets.texts[0].get(27);
                textWrapper = new TextWrapper(font);
                textWrapper.wrap(labels[0], wrapWidth);
                lineCount = textWrapper.height() / font.lineHeight();
                int textTop = (GameView.screenHeight >> 1) - (panelHeight >> 1) + arrowSprite.getHeight() * 3;
                int visibleHeight = (GameView.screenHeight >> 1) + (panelHeight >> 1) - arrowSprite.getHeight() * 3 - textTop;
                scrollOffset = 0;
                maxScroll = textWrapper.height() - visibleHeight;
                preparingText = false;
                return;
            }

            case 3:
                title = Assets.texts[0].get(10);
                // The two lines come from the application properties read through AppHost.instance
                // and are shown upper-cased on the page drawn by paint(1, 3).
                labels[0] = AppHost.instance.getAppProperty(BundleManager.rewriteJadParam("MIDlet-Name")).toUpperCase();
                labels[1] = Assets.texts[0].get(17) + " " + AppHost.instance.getAppProperty(BundleManager.rewriteJadParam("MIDlet-Version")).toUpperCase();
                break;

            case 5:
                title = Assets.texts[0].get(18);
                // The exit prompt reuses the message panel that also serves (0, 4) and (2, 5).
                prepareMessage(title);
                return;

            default:
                break;
            }
            return;

        case 2:
            switch(subState)
            {
            case 1:
                // Hint strings for the two icons drawn by paint(2, 1).
                labels[0] = Assets.texts[0].get(21);
                labels[1] = Assets.texts[0].get(22);
                return;

            case 2:
                // Strings for the result board and HUD: title and labels[0] label the best and
                // current scores, labels[1] is the new-best notice, and menuItems[0] is the HUD
                // button text.
                title = Assets.texts[0].get(24);
                menuItems[0] = Assets.texts[0].get(23);
                labels[0] = Assets.texts[0].get(29);
                labels[1] = Assets.texts[0].get(30);
                return;

            case 3:
                // The pause menu reuses menuItems with its own first item, and labels again holds
                // the sound state strings for item 2.
                menuItems[0] = Assets.texts[0].get(13);
                menuItems[1] = Assets.texts[0].get(8);
                menuItems[2] = Assets.texts[0].get(9);
                labels[0] = Assets.texts[0].get(15);
                labels[1] = Assets.texts[0].get(16);
                return;

            case 4:
            {
                title = Assets.texts[0].get(8);
                preparingText = true;
                // Same wrapping and scroll bounds as the menu's scrolling text, reached from the
                // pause menu.
                int wrapWidth = panelWidth - (panelWidth >> 3);
                labels[0] = Assets.texts[0].get(28) + "\n\n" + Assets.texts[0].get(27);
                textWrapper = new TextWrapper(font);
                textWrapper.wrap(labels[0], wrapWidth);
                lineCount = textWrapper.height() / font.lineHeight();
                int textTop = (GameView.screenHeight >> 1) - (panelHeight >> 1) + arrowSprite.getHeight() * 3;
                int visibleHeight = (GameView.screenHeight >> 1) + (panelHeight >> 1) - arrowSprite.getHeight() * 3 - textTop;
                scrollOffset = 0;
                maxScroll = textWrapper.height() - visibleHeight;
                preparingText = false;
                return;
            }

            case 5:
                // The quit prompt text, wrapped and sized by prepareMessage for paintMessage.
                title = Assets.texts[0].get(14);
                prepareMessage(title);
                return;

            default:
                return;
            }

        default:
            break;
        }
    }

}
