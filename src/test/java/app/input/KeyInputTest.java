/*
 * Checks KeyInput's static key table. Raw key codes count as pressed and map to actions 1 to 5:
 * the digits 2, 8, 4, 6 and 5, and the canvas game keys for up, down, left, right and fire. The
 * soft keys -21 and -22 map to no action. A blank canvas is set once for game-action lookups, and
 * clearKeys before each test keeps presses from leaking between tests.
 */
package app.input;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import emulator.Emulator;

public class KeyInputTest {
    @BeforeClass
    public static void device() {
        Emulator.device();
        // getKeyCode on this canvas gives the device's codes for the game actions, which the
        // mapping test sends.
        KeyInput.canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
    }

    @Before
    public void clear() {
        KeyInput.clearKeys();
    }

    @Test
    public void aDigitIsPressedAndHeldAsItsActionUntilReleased() {
        // Code 50, the character '2', holds action 1 and nothing else.
        KeyInput.onKeyPressed(50);
        assertTrue(KeyInput.isPressed(50));
        assertTrue(KeyInput.isHeld(1));
        assertFalse(KeyInput.isHeld(2));
        KeyInput.onKeyReleased(50);
        assertFalse(KeyInput.isPressed(50));
        assertFalse(KeyInput.isHeld(1));
    }

    @Test
    public void releasingOneKeyKeepsTheOtherHeld() {
        // Releasing '4' clears only action 3 while '5' keeps action 5 held, so held state is kept
        // per key.
        KeyInput.onKeyPressed(52);
        KeyInput.onKeyPressed(53);
        KeyInput.onKeyReleased(52);
        assertFalse(KeyInput.isHeld(3));
        assertTrue(KeyInput.isHeld(5));
        assertTrue(KeyInput.isPressed(53));
    }

    @Test
    public void clearingForgetsEveryKey() {
        KeyInput.onKeyPressed(54);
        KeyInput.clearKeys();
        assertFalse(KeyInput.isPressed(54));
        assertFalse(KeyInput.isHeld(4));
    }

    @Test
    public void eachDigitAndGameActionHoldsItsAction() {
        int[] digits = {50, 56, 52, 54, 53};
        int[] gameActions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        // Actions are numbered from 1 while the arrays start at 0, hence action - 1.
        for (int action = 1; action <= 5; action++) {
            KeyInput.clearKeys();
            KeyInput.onKeyPressed(digits[action - 1]);
            assertTrue("digit of action " + action, KeyInput.isHeld(action));
            KeyInput.clearKeys();
            KeyInput.onKeyPressed(KeyInput.canvas.getKeyCode(gameActions[action - 1]));
            assertTrue("game action of action " + action, KeyInput.isHeld(action));
        }
    }

    @Test
    public void softKeysAreTheirOwnAndHoldNoAction() {
        assertTrue(KeyInput.isLeftSoftKey(-21));
        assertFalse(KeyInput.isLeftSoftKey(-22));
        assertTrue(KeyInput.isRightSoftKey(-22));
        assertFalse(KeyInput.isRightSoftKey(-21));
        // Pressing the left soft key, -21, must hold none of the five actions.
        KeyInput.onKeyPressed(-21);
        for (int action = 1; action <= 5; action++) {
            assertFalse(KeyInput.isHeld(action));
        }
    }
}
