/*
 * A mutable integer rectangle with edge and center helpers and an overlap test.
 */
package app.input;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final int centerX() {
        // Halving by shift drops the odd pixel: x 0 with width 5 gives 2.
        return x + (width >> 1);
    }

    public final int centerY() {
        return y + (height >> 1);
    }

    public final int right() {
        return x + width;
    }

    public final int bottom() {
        return y + height;
    }

    public final void set(Rect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }

    public final boolean intersects(Rect other) {
        // Comparisons are strict, so rectangles that only share an edge, such as (0,0,10,10) and
        // (10,0,5,5), do not intersect; null never does.
        return other != null && x < other.right() && other.x < right() && y < other.bottom() && other.y < bottom();
    }
}
