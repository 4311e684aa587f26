package app.input;

// Fixed-size int lists; -9999999 marks a free slot
public final class IntArrays {
    public static final int FREE = -9999999;

    public static void clear(int[] list) {
        for (int i = 0; i < list.length; i++) {
            list[i] = FREE;
        }
    }

    // Puts the value first, moving the others back; the last one drops out
    public static void push(int[] list, int value) {
        if (contains(list, value)) {
            return;
        }
        for (int i = list.length - 1; i > 0; i--) {
            list[i] = list[i - 1];
        }
        list[0] = value;
    }

    // Puts the value in the first free slot, once
    public static void add(int[] list, int value) {
        if (contains(list, value)) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i] == FREE) {
                list[i] = value;
                return;
            }
        }
    }

    public static boolean contains(int[] list, int value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                return true;
            }
        }
        return false;
    }
}
