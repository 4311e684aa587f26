/*
 * Tracks keyboard state in two small tables: raw key codes currently down, and the action numbers
 * 1 to 5 (up, down, left, right, fire) that those keys map to. A press adds the code and its
 * actions. A release removes the code and rebuilds the action table from the keys still down. The
 * canvas field must be set before any key arrives, because it turns codes into game actions.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {
    public static Canvas canvas;

    /**
     * Holds action numbers, not key codes, so isHeld is asked with 1 to 5.
     */
    private static int[] heldKeys = new int[4];
    private static int[] pressedKeys = new int[2];

    public static void clearKeys() {
        IntArrays.clear(pressedKeys);
        IntArrays.clear(heldKeys);
    }

    public static void onKeyPressed(int keyCode) {
        IntArrays.push(pressedKeys, keyCode);
        recordAction(keyCode);
    }

    public static void onKeyReleased(int keyCode) {
        for (int i = 0; i < pressedKeys.length; i++) {
            if (pressedKeys[i] == keyCode) {
                pressedKeys[i] = IntArrays.FREE;
            }
        }

        // Rebuilt from scratch, so an action whose key was released disappears while the actions
        // of keys still pressed survive.
        IntArrays.clear(heldKeys);

        for (int i = 0; i < pressedKeys.length; i++) {
            if (pressedKeys[i] != IntArrays.FREE) {
                recordAction(pressedKeys[i]);
            }
        }
    }

    public static boolean isPressed(int keyCode) {
        return IntArrays.contains(pressedKeys, keyCode);
    }

    public static boolean isHeld(int keyCode) {
        return IntArrays.contains(heldKeys, keyCode);
    }

    public static boolean isLeftSoftKey(int keyCode) {
        // Compares absolute values, so the code matches with either sign.
        return Math.abs(keyCode) == Math.abs(-21);
    }

    public static boolean isRightSoftKey(int keyCode) {
        return Math.abs(keyCode) == Math.abs(-22);
    }

    private static boolean matchesAction(int action, int keyCode) {
        boolean isMatch = false;

        int gameAction;
        // Soft keys skip getGameAction. For these, and for codes that getGameAction rejects, -9999
        // is used; it equals no Canvas direction or fire constant, so only the numeric key can
        // match.
        if (!isLeftSoftKey(keyCode) && !isRightSoftKey(keyCode)) {
            try {
                gameAction = canvas.getGameAction(keyCode);
            } catch (Exception ignored) {
                gameAction = -9999;
            }
        } else {
            gameAction = -9999;
        }

        switch (action) {
            case 1:
                isMatch = keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP;
                break;
            case 2:
                isMatch = keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN;
                break;
            case 3:
                isMatch = keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT;
                break;
            case 4:
                isMatch = keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT;
                break;
            case 5:
                isMatch = keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE;
                break;
        }

        return isMatch;
    }

    private static void recordAction(int keyCode) {
        if (matchesAction(1, keyCode)) {
            IntArrays.add(heldKeys, 1);
        }

        if (matchesAction(2, keyCode)) {
            IntArrays.add(heldKeys, 2);
        }

        if (matchesAction(3, keyCode)) {
            IntArrays.add(heldKeys, 3);
        }

        if (matchesAction(4, keyCode)) {
            IntArrays.add(heldKeys, 4);
        }

        if (matchesAction(5, keyCode)) {
            IntArrays.add(heldKeys, 5);
        }
    }
}
