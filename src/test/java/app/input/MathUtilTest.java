/*
 * Checks MathUtil's sine and cosine, scaled by 256, at quarter turns and at 30 degrees. Negative
 * angles and angles past 360 must wrap to the same values.
 */
package app.input;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void quarterTurnsAreScaledBy256() {
        assertEquals(0, MathUtil.sin(0));
        assertEquals(256, MathUtil.sin(90));
        assertEquals(-256, MathUtil.cos(180));
        assertEquals(128, MathUtil.sin(30));
    }

    @Test
    public void anglesBelowZeroAndPast360TurnOn() {
        assertEquals(-256, MathUtil.sin(-90));
        assertEquals(MathUtil.cos(30), MathUtil.cos(-30));
        assertEquals(256, MathUtil.sin(450));
        assertEquals(MathUtil.sin(224), MathUtil.sin(224L + 3600));
        // -710 % 360 is -350, so cos becomes sin(-260), which is cos(10).
        assertEquals(MathUtil.cos(10), MathUtil.cos(-710));
    }
}
