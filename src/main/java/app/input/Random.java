/*
 * Draws integers from one java.util.Random shared by all callers; nextSigned(3) draws 0..6 and
 * subtracts 3.
 */
package app.input;

public final class Random {
    private static java.util.Random random = new java.util.Random();

    // 0 .. n - 1
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    // -n .. n
    public static int nextSigned(int n) {
        return random.nextInt((n << 1) + 1) - n;
    }
}
