/*
 * Plays one round of a rotation game and draws its results, switching on the menu's subState: 0 is
 * play and 2 is results. In play, update advances the player's spin and six enemy angles each tick
 * and tests collisions, while paint draws everything and rebuilds the hit rectangles that update
 * tests, so the two must alternate. Passing the right trigger scores a point and starts a short
 * bounce of two side images. Touching an enemy starts a six-frame flame, after which the best
 * score is saved and the menu moves to state 2. initialize must run once before play; restart
 * resets a round.
 */
package app.level;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.game.Assets;
import app.game.GameView;
import app.game.HighScore;
import app.input.MathUtil;
import app.input.Random;
import app.input.Rect;
import game.ui.MenuScreen;

public final class GameLevel {
    private MenuScreen menu;
    private Image[] bodyFrames = new Image[2];
    private Image centerImage;
    private Image leftImage;
    private Image rightImage;
    private Image bigImage;
    private Sprite animSprite;
    private Sprite flameSprite;
    private Rect playerBox;
    /**
     * Hit rectangles of the six enemy segments, filled only when paint draws a segment; restart
     * nulls them so hidden segments cannot be hit.
     */
    private Rect[] enemyBoxes = new Rect[6];
    private Rect rightTrigger;
    private Rect leftTrigger;
    /**
     * Per-segment random state from randomizeParams: start angle, direction (0 adds and anything
     * else subtracts) and which of the two body frames to draw.
     */
    private int[] startAngles = new int[6];
    private int[] directions = new int[6];
    private int[] imageIndices = new int[6];
    private int inset;
    /**
     * Static, so it is shared by every instance and reset from MenuScreen.margin on each
     * initialize.
     */
    private static int scale;
    public boolean flaming;
    public boolean stopped;
    public boolean newBest;
    private int centerX;
    private int centerY;
    private int baseY;
    private int frameHeight;
    private int frameWidth;
    private int currentX;
    private int currentY;
    private int radius;
    private int offsetA;
    private int offsetB;
    private int maxPhaseFrames = 12;
    private int phaseFrame;
    private int rightAnchorX;
    private int leftAnchorX;
    private int angle;
    private int spinAngle;
    public int extraSpeed;
    private int[] angles = new int[6];
    private int[] angleVelocities = new int[6];
    private int score;
    private boolean wasOverTrigger;
    private boolean scored;
    private int flameStepMillis = 80;
    private int flameTimer = 0;
    private int flameFrame = 0;

    public GameLevel(MenuScreen menu) {
        this.menu = menu;
    }

    /**
     * Takes layout from the menu and images from Assets, so both must be ready first; it then
     * randomises the enemies.
     */
    public final void initialize() {
        angle = 180;
        spinAngle = 0;
        extraSpeed = 0;
        score = 0;

        animSprite = Assets.sprites[1];
        flameSprite = Assets.sprites[3];
        bodyFrames[0] = Assets.images[3];
        bigImage = Assets.images[30];
        bodyFrames[1] = Assets.images[34];
        centerImage = Assets.images[2];
        leftImage = Assets.images[31];
        rightImage = Assets.images[16];
        angles[0] = angle;
        centerX = menu.centerX;
        centerY = menu.upperCircleY;
        baseY = menu.lowerCircleY;
        phaseFrame = 0;
        offsetA = 0;
        offsetB = 0;
        scale = MenuScreen.margin;
        inset = MenuScreen.margin << 1;
        frameHeight = bodyFrames[0].getHeight();
        frameWidth = bodyFrames[0].getWidth();
        currentX = centerX;
        currentY = centerY;
        radius = GameView.screenHeight >> 2;
        // Radial distances of the two side images, each built from a quarter of the screen height.
        // With height 240, a centre image 32 wide and a left image 16 wide, these give 60+16+8+4 =
        // 88 and 60-16-8-4 = 32.
        rightAnchorX = (GameView.screenHeight>>2) + (centerImage.getWidth() >> 1) + (centerImage.getWidth() >> 2) + (leftImage.getWidth() >> 2);
        leftAnchorX = (GameView.screenHeight>>2) - (centerImage.getWidth() >> 1) - (centerImage.getWidth() >> 2) - (leftImage.getWidth() >> 2);
        randomizeParams();
    }

    /**
     * Resets a round without reloading images. Enemy boxes are cleared and playerBox is replaced,
     * so positions from the last round are dropped.
     */
    public final void restart() {
        angle = 180;
        spinAngle = 0;
        extraSpeed = 0;
        score = 0;
        offsetA = 0;
        offsetB = 0;
        flameTimer = 0;
        flameFrame = 0;
        angles[0] = angle;
        randomizeParams();

        for (int i = 0; i < 6; i++) {
            enemyBoxes[i] = null;
        }

        playerBox = new Rect(0, 0, 0, 0);
        flaming = false;
        stopped = false;
        newBest = false;
        scored = false;
        wasOverTrigger = false;
    }

    /**
     * Zeroes all six angle accumulators and draws a fresh speed, start angle and direction for
     * each segment; only the first five get an image choice, and the sixth is drawn with bigImage.
     */
    private void randomizeParams() {
        for (int i = 0; i < 6; i++) {
            angles[i] = 0;
        }

        for (int i = 0; i < 6; i++) {
            angleVelocities[i] = Random.nextInt(4) - 3;
        }

        for (int i = 0; i < 6; i++) {
            startAngles[i] = Random.nextInt(180);
        }

        for (int i = 0; i < 6; i++) {
            directions[i] = Random.nextInt(2);
        }

        for (int i = 0; i < 5; i++) {
            imageIndices[i] = Random.nextInt(2);
        }
    }

    public final void paint(Graphics g) {
        int angleOffset;
        switch (menu.subState) {
            case 0:
                // Both triggers are rebuilt every frame from the fixed angle 224: the right one is
                // a strip 1 pixel wide and the left one a strip 1 pixel high, each frameHeight
                // long.
                rightTrigger = new Rect(
                        centerX + (radius * MathUtil.cos(224L) >> 8),
                        centerY + (((radius + (animSprite.getHeight() >> 1)) * MathUtil.sin(224L)) >> 8),
                        1, frameHeight);

                leftTrigger = new Rect(
                        centerX - (radius * MathUtil.sin(224L) >> 8),
                        centerY + (radius * MathUtil.cos(224L) >> 8),
                        frameHeight, 1);


                g.drawImage(centerImage,
                        centerX + (radius * MathUtil.cos(224L) >> 8),
                        centerY + (radius * MathUtil.sin(224L) >> 8),
                        3);

                // The side images sit at their anchor distance plus the bounce offset along nearly
                // the same angle, so the offsets slide them along that line.
                g.drawImage(leftImage,
                        centerX + (((rightAnchorX + offsetB) * MathUtil.cos(225L)) >> 8),
                        centerY + (((rightAnchorX + offsetB) * MathUtil.sin(224L)) >> 8),
                        3);

                g.drawImage(rightImage,
                        centerX + (((leftAnchorX + offsetA) * MathUtil.cos(225L)) >> 8),
                        centerY + (((leftAnchorX + offsetA) * MathUtil.sin(224L)) >> 8),
                        3);

                if (score >= 0) {
                    String hud = String.valueOf(score);
                    menu.font.drawChars(g, hud.toCharArray(), scale << 1, scale, 20);
                }

                // With extra speed, the sprite frame follows the spin quadrant: below 90 uses
                // frame 4, below 180 frame 2, below 270 frame 1, and anything else frame 3, so
                // spinAngle 200 gives frame 1. Without extra speed, frame 0 is always used.
                angleOffset = spinAngle;
                if (extraSpeed > 0) {
                    if (angleOffset >= 0 && angleOffset < 90) {
                        animSprite.setFrame(4);
                        animSprite.setPosition(
                                currentX - (animSprite.getWidth() >> 1) + (radius * MathUtil.cos(angleOffset) >> 8),
                                currentY - (animSprite.getHeight() >> 1) + (radius * MathUtil.sin(angleOffset) >> 8));
                        animSprite.paint(g);
                    } else if (angleOffset >= 90 && angleOffset < 180) {
                        animSprite.setFrame(2);
                        animSprite.setPosition(
                                currentX - (animSprite.getWidth() >> 1) + (radius * MathUtil.cos(angleOffset) >> 8),
                                currentY - (animSprite.getHeight() >> 1) + (radius * MathUtil.sin(angleOffset) >> 8));
                        animSprite.paint(g);
                    } else if (angleOffset >= 180 && angleOffset < 270) {
                        animSprite.setFrame(1);
                        animSprite.setPosition(
                                currentX - (animSprite.getWidth() >> 1) + (radius * MathUtil.cos(angleOffset) >> 8),
                                currentY - (animSprite.getHeight() >> 1) + (radius * MathUtil.sin(angleOffset) >> 8));
                        animSprite.paint(g);
                    } else {
                        animSprite.setFrame(3);
                        animSprite.setPosition(
                                currentX - (animSprite.getWidth() >> 1) + (radius * MathUtil.cos(angleOffset) >> 8),
                                currentY - (animSprite.getHeight() >> 1) + (radius * MathUtil.sin(angleOffset) >> 8));
                        animSprite.paint(g);
                    }
                } else {
                    animSprite.setFrame(0);
                    animSprite.setPosition(
                            currentX - (animSprite.getWidth() >> 1) + (radius * MathUtil.cos(angleOffset) >> 8),
                            currentY - (animSprite.getHeight() >> 1) + (radius * MathUtil.sin(angleOffset) >> 8));
                    animSprite.paint(g);
                }

                // The player's hit box has the body frame's size, placed around the sprite's point
                // and shifted right and down by scale.
                playerBox = new Rect(
                        currentX + (radius * MathUtil.cos(angleOffset) >> 8) - (frameWidth >> 1) + scale,
                        currentY + (radius * MathUtil.sin(angleOffset) >> 8) - (frameHeight >> 1) + scale,
                        frameWidth, frameHeight);

                // Enemies appear as the score grows: the first above 0, then above 4, 10, 17 and
                // 26, and a sixth big one above 38. Each circles baseY rather than centerY, at its
                // accumulated angle plus its random start.
                if (score > 0) {
                    drawSegment(g, 0, angles[0] + startAngles[0], imageIndices[0]);
                }

                if (score > 4) {
                    drawSegment(g, 1, angles[1] + startAngles[1], imageIndices[1]);
                }

                if (score > 10) {
                    drawSegment(g, 2, angles[2] + startAngles[2], imageIndices[2]);
                }

                if (score > 17) {
                    drawSegment(g, 3, angles[3] + startAngles[3], imageIndices[3]);
                }

                if (score > 26) {
                    drawSegment(g, 4, angles[4] + startAngles[4], imageIndices[4]);
                }

                if (score > 38) {
                    angleOffset = angles[5] + startAngles[5];
                    int height = bigImage.getHeight();
                    int width = bigImage.getWidth();
                    g.drawImage(bigImage,
                            currentX + (radius * MathUtil.cos(angleOffset) >> 8),
                            baseY + (radius * MathUtil.sin(angleOffset) >> 8),
                            3);

                    // Same shrink as drawSegment: scale is taken off every side.
                    enemyBoxes[5] = new Rect(
                            currentX + (radius * MathUtil.cos(angleOffset) >> 8) - (width >> 1) + scale,
                            baseY + (radius * MathUtil.sin(angleOffset) >> 8) - (height >> 1) + scale,
                            width - inset,
                            height - inset);
                }

                angleOffset = spinAngle;
                // Flame frames 0 to 3 and 4 to 5 are drawn the same way, at half of radius plus
                // the flame height; at frame 6 nothing is drawn.
                if (flaming) {
                    if (flameFrame < 4) {
                        flameSprite.setFrame(flameFrame);
                        flameSprite.setPosition(
                                currentX - (flameSprite.getWidth() >> 1)
                                        + (((radius + flameSprite.getHeight()) >> 1) * MathUtil.cos(angleOffset) >> 8),
                                currentY - (flameSprite.getHeight() >> 1)
                                        + (((radius + flameSprite.getHeight()) >> 1) * MathUtil.sin(angleOffset) >> 8));
                        flameSprite.paint(g);
                        return;
                    }

                    if (flameFrame < 6) {
                        flameSprite.setFrame(flameFrame);
                        flameSprite.setPosition(
                                currentX - (flameSprite.getWidth() >> 1)
                                        + (((radius + flameSprite.getHeight()) >> 1) * MathUtil.cos(angleOffset) >> 8),
                                currentY - (flameSprite.getHeight() >> 1)
                                        + (((radius + flameSprite.getHeight()) >> 1) * MathUtil.sin(angleOffset) >> 8));
                        flameSprite.paint(g);
                    }
                }
                break;

            case 2:
                // On the results screen, the menu's scores and HUD appear in turn as resultStage
                // passes 1 and 2.
                if (menu.resultStage > 1) {
                    menu.paintScores(g);
                }

                if (menu.resultStage > 2) {
                    menu.paintHud(g);
                }
        }
    }

    public final void update(long elapsed) {
        switch (menu.subState) {
            case 0:
                if (!flaming && !stopped) {
                    if (spinAngle >= 360) {
                        spinAngle = 0;
                    }

                    // Adds 3 plus extraSpeed each tick and wraps only before adding. At extraSpeed
                    // 2, 358 becomes 363, and on the next tick it restarts from 0 and becomes 5.
                    spinAngle = spinAngle + 3 + extraSpeed;

                    for (int i = 0; i < 6; i++) {
                        if (directions[i] == 0) {
                            // Each segment moves 4 plus its velocity per tick, forward or backward
                            // according to its direction.
                            angles[i] += 4 + angleVelocities[i];
                        } else {
                            angles[i] -= 4 + angleVelocities[i];
                        }
                    }

                    // playerBox stays null until paint or restart sets it, so no collision is
                    // tested before then.
                    if (playerBox != null) {
                        for (int i = 0; i < 6; i++) {
                            // Any enemy box overlapping the player starts the flame, which freezes
                            // movement from the next tick on.
                            if (playerBox.intersects(enemyBoxes[i]) && enemyBoxes[i] != null) {
                                flaming = true;
                            }

                            // wasOverTrigger latches after a point, so staying on the right
                            // trigger does not score again; touching the left trigger re-arms it.
                            if (playerBox.intersects(rightTrigger) && !wasOverTrigger) {
                                scored = true;
                                wasOverTrigger = true;
                                score++;
                            }

                            if (playerBox.intersects(leftTrigger)) {
                                wasOverTrigger = false;
                            }
                        }
                    }
                } else {
                    // The timer is checked before elapsed is added. With about 40 ms per tick it
                    // passes 80 on the fourth tick and then on every third, so the frame climbs
                    // toward 6 in steps of about 120 ms.
                    if (flaming) {
                        if (flameFrame < 4) {
                            if (flameTimer > flameStepMillis) {
                                flameTimer = 0;
                                flameFrame++;
                            }

                            flameTimer = (int) (flameTimer + elapsed);
                        } else {
                            if (flameFrame < 6 && flameTimer > flameStepMillis) {
                                flameTimer = 0;
                                flameFrame++;
                            }

                            flameTimer = (int) (flameTimer + elapsed);
                        }
                    }
                }

                // At frame 6 the best score is raised if beaten and saved, and the menu switches
                // to state 2; newBest records that a new best was set.
                if (flaming && flameFrame == 6) {
                    if (score > HighScore.best) {
                        HighScore.best = score;
                        newBest = true;
                    }

                    HighScore.save();
                    menu.setState(2, 2);
                }

                if (scored) {
                    // The bounce runs 12 ticks. With a left image 32 wide, each step is 2 pixels:
                    // offsetA climbs to 12 over six ticks and falls back to 0 over six, and on the
                    // 13th tick scored clears and the phase resets.
                    if (phaseFrame >= maxPhaseFrames) {
                        scored = false;
                        phaseFrame = 0;
                    } else {
                        if (phaseFrame < 6) {
                            offsetA += (leftImage.getWidth() >> 4);
                            offsetB -= (leftImage.getWidth() >> 4);
                        } else {
                            offsetA -= (leftImage.getWidth() >> 4);
                            offsetB += (leftImage.getWidth() >> 4);
                        }

                        phaseFrame++;
                    }
                }

                return;

            case 2:
                // On the results screen only the menu's result and blink timers advance.
                menu.updateResults(elapsed);
                menu.updateBlink(elapsed);
        }
    }

    /**
     * Draws one enemy centred radius away from (currentX, baseY) at the given angle and stores its
     * hit box, shrunk by scale on every side. A 24-wide image with scale 2 gives a 20-wide box
     * that starts 10 pixels left of the centre.
     */
    private void drawSegment(Graphics g, int i, int segmentAngle, int type) {
        int height = bodyFrames[type].getHeight();
        int width = bodyFrames[type].getWidth();
        g.drawImage(bodyFrames[type], currentX + (radius * MathUtil.cos(segmentAngle) >> 8), baseY + (radius * MathUtil.sin(segmentAngle) >> 8), 3);
        enemyBoxes[i] = new Rect(
                currentX + (radius * MathUtil.cos(segmentAngle) >> 8) - (width >> 1) + scale,
                baseY + (radius * MathUtil.sin(segmentAngle) >> 8) - (height >> 1) + scale,
                width - inset,
                height - inset);
    }

    public final int getScore() {
        return score;
    }
}
