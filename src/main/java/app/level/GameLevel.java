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
    private Rect[] enemyBoxes = new Rect[6];
    private Rect rightTrigger;
    private Rect leftTrigger;
    private int[] startAngles = new int[6];
    private int[] directions = new int[6];
    private int[] imageIndices = new int[6];
    private int inset;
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
        rightAnchorX = (GameView.screenHeight>>2) + (centerImage.getWidth() >> 1) + (centerImage.getWidth() >> 2) + (leftImage.getWidth() >> 2);
        leftAnchorX = (GameView.screenHeight>>2) - (centerImage.getWidth() >> 1) - (centerImage.getWidth() >> 2) - (leftImage.getWidth() >> 2);
        randomizeParams();
    }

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
        GameLevel level = this;

        for (int i = 0; i < 6; i++) {
            level.enemyBoxes[i] = null;
        }

        playerBox = new Rect(0, 0, 0, 0);
        flaming = false;
        stopped = false;
        newBest = false;
        scored = false;
        wasOverTrigger = false;
    }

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
                rightTrigger = new Rect(
                        centerX + (radius * MathUtil.cos(224L) >> 8),
                        centerY + (((radius + (animSprite.getHeight() >> 1)) * MathUtil.sin(224L)) >> 8),
                        1, frameHeight);

                leftTrigger = new Rect(
                        centerX - (radius * MathUtil.sin(224L) >> 8),
                        centerY + (radius * MathUtil.cos(224L) >> 8),
                        frameHeight, 1);

                Graphics gc = g;
                GameLevel self = this;

                gc.drawImage(centerImage,
                        self.centerX + (radius * MathUtil.cos(224L) >> 8),
                        self.centerY + (radius * MathUtil.sin(224L) >> 8),
                        3);

                gc.drawImage(leftImage,
                        self.centerX + (((rightAnchorX + offsetB) * MathUtil.cos(225L)) >> 8),
                        self.centerY + (((rightAnchorX + offsetB) * MathUtil.sin(224L)) >> 8),
                        3);

                gc.drawImage(rightImage,
                        self.centerX + (((leftAnchorX + offsetA) * MathUtil.cos(225L)) >> 8),
                        self.centerY + (((leftAnchorX + offsetA) * MathUtil.sin(224L)) >> 8),
                        3);

                Graphics hudGraphics = g;
                GameLevel level = this;
                if (score >= 0) {
                    String hud = new StringBuffer().append(level.score).append("").toString();
                    level.menu.font.drawChars(hudGraphics, hud.toCharArray(), 0 + (scale << 1), 0 + scale, 20);
                }

                angleOffset = spinAngle;
                gc = g;
                self = this;
                if (extraSpeed > 0) {
                    if (angleOffset >= 0 && angleOffset < 90) {
                        self.animSprite.setFrame(4);
                        self.animSprite.setPosition(
                                self.currentX - (self.animSprite.getWidth() >> 1) + (self.radius * MathUtil.cos(angleOffset) >> 8),
                                self.currentY - (self.animSprite.getHeight() >> 1) + (self.radius * MathUtil.sin(angleOffset) >> 8));
                        self.animSprite.paint(gc);
                    } else if (angleOffset >= 90 && angleOffset < 180) {
                        self.animSprite.setFrame(2);
                        self.animSprite.setPosition(
                                self.currentX - (self.animSprite.getWidth() >> 1) + (self.radius * MathUtil.cos(angleOffset) >> 8),
                                self.currentY - (self.animSprite.getHeight() >> 1) + (self.radius * MathUtil.sin(angleOffset) >> 8));
                        self.animSprite.paint(gc);
                    } else if (angleOffset >= 180 && angleOffset < 270) {
                        self.animSprite.setFrame(1);
                        self.animSprite.setPosition(
                                self.currentX - (self.animSprite.getWidth() >> 1) + (self.radius * MathUtil.cos(angleOffset) >> 8),
                                self.currentY - (self.animSprite.getHeight() >> 1) + (self.radius * MathUtil.sin(angleOffset) >> 8));
                        self.animSprite.paint(gc);
                    } else {
                        self.animSprite.setFrame(3);
                        self.animSprite.setPosition(
                                self.currentX - (self.animSprite.getWidth() >> 1) + (self.radius * MathUtil.cos(angleOffset) >> 8),
                                self.currentY - (self.animSprite.getHeight() >> 1) + (self.radius * MathUtil.sin(angleOffset) >> 8));
                        self.animSprite.paint(gc);
                    }
                } else {
                    self.animSprite.setFrame(0);
                    self.animSprite.setPosition(
                            self.currentX - (self.animSprite.getWidth() >> 1) + (self.radius * MathUtil.cos(angleOffset) >> 8),
                            self.currentY - (self.animSprite.getHeight() >> 1) + (self.radius * MathUtil.sin(angleOffset) >> 8));
                    self.animSprite.paint(gc);
                }

                self.playerBox = new Rect(
                        self.currentX + (self.radius * MathUtil.cos(angleOffset) >> 8) - (self.frameWidth >> 1) + scale,
                        self.currentY + (self.radius * MathUtil.sin(angleOffset) >> 8) - (self.frameHeight >> 1) + scale,
                        self.frameWidth, self.frameHeight);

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
                    gc = g;
                    self = this;
                    int height = bigImage.getHeight();
                    int width = self.bigImage.getWidth();
                    gc.drawImage(self.bigImage,
                            self.currentX + (self.radius * MathUtil.cos(angleOffset) >> 8),
                            self.baseY + (self.radius * MathUtil.sin(angleOffset) >> 8),
                            3);

                    self.enemyBoxes[5] = new Rect(
                            self.currentX + (self.radius * MathUtil.cos(angleOffset) >> 8) - (width >> 1) + scale,
                            self.baseY + (self.radius * MathUtil.sin(angleOffset) >> 8) - (height >> 1) + scale,
                            width - self.inset,
                            height - self.inset);
                }

                angleOffset = spinAngle;
                gc = g;
                self = this;
                if (self.flaming) {
                    if (self.flameFrame < 4) {
                        self.flameSprite.setFrame(self.flameFrame);
                        self.flameSprite.setPosition(
                                self.currentX - (self.flameSprite.getWidth() >> 1)
                                        + (((self.radius + self.flameSprite.getHeight()) >> 1) * MathUtil.cos(angleOffset) >> 8),
                                self.currentY - (self.flameSprite.getHeight() >> 1)
                                        + (((self.radius + self.flameSprite.getHeight()) >> 1) * MathUtil.sin(angleOffset) >> 8));
                        self.flameSprite.paint(gc);
                        return;
                    }

                    if (self.flameFrame < 6) {
                        self.flameSprite.setFrame(self.flameFrame);
                        self.flameSprite.setPosition(
                                self.currentX - (self.flameSprite.getWidth() >> 1)
                                        + (((self.radius + self.flameSprite.getHeight()) >> 1) * MathUtil.cos(angleOffset) >> 8),
                                self.currentY - (self.flameSprite.getHeight() >> 1)
                                        + (((self.radius + self.flameSprite.getHeight()) >> 1) * MathUtil.sin(angleOffset) >> 8));
                        self.flameSprite.paint(gc);
                    }
                }
                break;

            case 2:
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
                long delta;
                GameLevel self;
                if (!flaming && !stopped) {
                    self = this;
                    if (self.spinAngle >= 360) {
                        self.spinAngle = 0;
                    }

                    self.spinAngle = self.spinAngle + 3 + self.extraSpeed;
                    int[] v = angleVelocities;
                    self = this;

                    for (int i = 0; i < 6; i++) {
                        if (self.directions[i] == 0) {
                            self.angles[i] += 4 + v[i];
                        } else {
                            self.angles[i] -= 4 + v[i];
                        }
                    }

                    self = this;
                    if (self.playerBox != null) {
                        for (int i = 0; i < 6; i++) {
                            if (self.playerBox.intersects(self.enemyBoxes[i]) && self.enemyBoxes[i] != null) {
                                self.flaming = true;
                            }

                            if (self.playerBox.intersects(self.rightTrigger) && !self.wasOverTrigger) {
                                self.scored = true;
                                self.wasOverTrigger = true;
                                self.score++;
                            }

                            if (self.playerBox.intersects(self.leftTrigger)) {
                                self.wasOverTrigger = false;
                            }
                        }
                    }
                } else {
                    delta = elapsed;
                    self = this;
                    if (self.flaming) {
                        if (self.flameFrame < 4) {
                            if (self.flameTimer > self.flameStepMillis) {
                                self.flameTimer = 0;
                                self.flameFrame++;
                            }

                            self.flameTimer = (int) (self.flameTimer + delta);
                        } else {
                            if (self.flameFrame < 6 && self.flameTimer > self.flameStepMillis) {
                                self.flameTimer = 0;
                                self.flameFrame++;
                            }

                            self.flameTimer = (int) (self.flameTimer + delta);
                        }
                    }
                }

                self = this;
                if (self.flaming && self.flameFrame == 6) {
                    GameLevel local = self;
                    if (self.score > HighScore.best) {
                        HighScore.best = local.score;
                        local.newBest = true;
                    }

                    HighScore.save();
                    MenuScreen menu = self.menu;
                    menu.setState(2, 2);
                }

                if (scored) {
                    self = this;
                    if (phaseFrame >= self.maxPhaseFrames) {
                        self.scored = false;
                        self.phaseFrame = 0;
                    } else {
                        if (self.phaseFrame < 6) {
                            self.offsetA += (self.leftImage.getWidth() >> 4);
                            self.offsetB -= (self.leftImage.getWidth() >> 4);
                        } else {
                            self.offsetA -= (self.leftImage.getWidth() >> 4);
                            self.offsetB += (self.leftImage.getWidth() >> 4);
                        }

                        self.phaseFrame++;
                    }
                }

                return;

            case 2:
                menu.updateResults(elapsed);
                menu.updateBlink(elapsed);
        }
    }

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
