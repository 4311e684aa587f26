/*
 * Simulates short-lived square particles, each kept as an int array indexed by the X..FLOOR
 * constants. spawn adds a particle, and update ages and moves all of them once per call. paint
 * draws them at pixel positions, and shift scrolls them sideways.
 */
package engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Square particles that move, drift, fall and fade out after a number of frames.
// Positions and speeds are kept in quarter pixels.
public final class ParticleSystem {
    private static final int X = 0, Y = 1, VX = 2, VY = 3, DRIFT = 4, GRAVITY = 5, SIZE = 6, COLOR = 7, FRAMES = 8,
            FLOOR = 9;

    private Vector particles = new Vector();

    public final void spawn(int x, int y, int vx, int vy, int drift, int gravity, int size, int color, int frames) {
        spawn(x, y, vx, vy, drift, gravity, size, color, frames, Integer.MAX_VALUE);
    }

    // A particle that comes to rest on floorY
    public final void spawn(int x, int y, int vx, int vy, int drift, int gravity, int size, int color, int frames,
            int floorY) {
        // Only the positions and the floor are scaled to quarter pixels here; speed, drift and
        // gravity are taken as quarter pixels per frame already. The no-floor value is kept
        // unscaled so that it cannot overflow.
        particles.addElement(new int[]{x << 2, y << 2, vx, vy, drift, gravity, size, color, frames,
                floorY == Integer.MAX_VALUE ? floorY : floorY << 2});
    }

    public final void update() {
        // Walks backwards so that removing a particle does not skip the next one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] p = (int[]) particles.elementAt(i);
            // Age is counted down before moving, so a particle spawned with frames 1 is removed on
            // its first update without moving.
            if (--p[FRAMES] <= 0) {
                particles.removeElementAt(i);
                continue;
            }
            p[VX] += p[DRIFT];
            p[VY] += p[GRAVITY];
            p[X] += p[VX];
            p[Y] += p[VY];
            if (p[Y] >= p[FLOOR]) {
                p[Y] = p[FLOOR];
                p[VX] = 0;
                p[VY] = 0;
                p[DRIFT] = 0;
                p[GRAVITY] = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            int[] p = (int[]) particles.elementAt(i);
            g.setColor(p[COLOR]);
            // Centers the square on the point: x 40 quarter pixels (10 px) with size 4 fills from
            // 8 to 12.
            g.fillRect((p[X] >> 2) - (p[SIZE] >> 1), (p[Y] >> 2) - (p[SIZE] >> 1), p[SIZE], p[SIZE]);
        }
    }

    public final void shift(int dx) {
        for (int i = 0; i < particles.size(); i++) {
            ((int[]) particles.elementAt(i))[X] += dx << 2;
        }
    }

    public final void reset() {
        particles.removeAllElements();
    }
}
