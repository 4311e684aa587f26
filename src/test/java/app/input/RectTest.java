/*
 * Checks Rect.intersects, with the shared rect read as x 10 to 40 and y 20 to 60. Overlap counts
 * as intersecting either way round, while touching edges, distant rects and null do not.
 */
package app.input;

import static org.junit.Assert.*;

import org.junit.Test;

public class RectTest {
    private Rect rect = new Rect(10, 20, 30, 40);

    @Test
    public void overlappingRectsIntersectBothWays() {
        Rect other = new Rect(39, 59, 5, 5);
        assertTrue(rect.intersects(other));
        assertTrue(other.intersects(rect));
        assertTrue(rect.intersects(new Rect(15, 25, 2, 2)));
    }

    @Test
    public void rectsThatOnlyTouchOrLieApartDoNotIntersect() {
        // x 40 is the first column past the right edge, so a rect there only touches.
        assertFalse(rect.intersects(new Rect(40, 20, 5, 5)));
        assertFalse(rect.intersects(new Rect(10, 60, 5, 5)));
        assertFalse(rect.intersects(new Rect(0, 0, 5, 5)));
    }

    @Test
    public void nothingIntersectsNull() {
        assertFalse(rect.intersects(null));
    }
}
