/*
 * Starts the bare device or a whole MIDlet in MicroEmulator's headless mode, sends key events to a
 * Canvas, and polls conditions. It also reads and writes private fields by reflection. Waits fail
 * after 15 s with an AssertionError naming what was awaited.
 */
package emulator;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

// Starts a MIDlet of the suite in MicroEmulator's headless display, on the project's device,
// and reads the state of its objects
public final class Emulator {
    /**
     * The soft keys are -21 and -22. The others are the character codes of the digits 2, 4, 5, 6
     * and 8, which KeyInput maps to up, left, fire, right and down.
     */
    public static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;

    // the device alone: images, graphics and record stores, with no MIDlet running
    public static void device() {
        Headless.main(new String[] {"--device", "device/device.xml"});
    }

    public static void start(String midletClass) {
        // With the system class loader, the static fields the tests read, such as
        // AppHost.instance, are the ones the MIDlet sets. The JAD supplies the suite's properties.
        Headless.main(new String[] {"--device", "device/device.xml", "--usesystemclassloader", "--propertiesjad",
                "target/games.jad", midletClass});
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked on the test thread every 20 ms, so it reads values that the
        // game thread writes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is wrapped as an unchecked exception, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    // holds down until the text has scrolled, then up until it is back at its top
    public static void scrollDownAndBack(Canvas view, IntSupplier offset) {
        press(view, DOWN);
        waitFor("the text to scroll", () -> offset.getAsInt() > 0);
        release(view, DOWN);
        press(view, UP);
        waitFor("the text to scroll back", () -> offset.getAsInt() == 0);
        release(view, UP);
    }

    public static void tap(Canvas view, int key) {
        press(view, key);
        release(view, key);
    }

    public static void press(Canvas view, int key) {
        call(view, "keyPressed", key);
    }

    public static void release(Canvas view, int key) {
        call(view, "keyReleased", key);
    }

    /**
     * getMethod finds only public methods, so the view's class has to make keyPressed and
     * keyReleased public.
     */
    private static void call(Canvas view, String method, int key) {
        try {
            view.getClass().getMethod(method, int.class).invoke(view, key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Every key event waits 60 ms, so a tap takes about 120 ms and the game gets time to react
        // before the next check.
        sleep(60);
    }

    public static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setInt(Object owner, String name, int value) {
        try {
            field(owner, name).setInt(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * can't be reached here.
     */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The value comes back boxed. A field that isn't an int fails with ClassCastException.
     */
    public static int getInt(Object owner, String name) {
        return ((Integer) get(owner, name)).intValue();
    }

    public static boolean getBoolean(Object owner, String name) {
        return ((Boolean) get(owner, name)).booleanValue();
    }
}
