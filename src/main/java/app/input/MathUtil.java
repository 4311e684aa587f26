package app.input;

// Sine and cosine of whole degrees, scaled by 256
public final class MathUtil {
    public static int sin(long angle) {
        return (int) Math.floor(Math.sin(Math.toRadians(angle % 360)) * 256 + 0.5);
    }

    public static int cos(long angle) {
        return sin(angle % 360 + 90);
    }
}
