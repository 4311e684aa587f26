/*
 * Checks TextWrapper against the default font. Lines break at the last space that fits, a word
 * wider than the line gets a line of its own, and '\n' breaks lines with empty lines kept.
 * height() is the number of lines times the line height.
 */
package app.input;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.font.BitmapFont;
import emulator.Emulator;
import game.Assets;

public class TextWrapperTest {
    private static BitmapFont font;

    @BeforeClass
    public static void font() {
        Emulator.device();
        Assets.loadFonts(new int[] {Assets.FNT_DEFAULT});
        font = Assets.fonts[Assets.FNT_DEFAULT];
    }

    private TextWrapper wrap(String text, int width) {
        TextWrapper wrapper = new TextWrapper(font);
        wrapper.wrap(text, width);
        return wrapper;
    }

    @Test
    public void linesBreakAtTheLastSpaceThatFits() {
        // The width fits exactly "AB CD", so adding " EF" would overflow and the break comes at
        // that space.
        int width = font.stringWidth("AB CD".toCharArray());
        TextWrapper wrapper = wrap("AB CD EF G", width);
        assertEquals(2 * font.lineHeight(), wrapper.height());
        assertEquals("AB CD", wrapper.line(0));
        assertEquals("EF G", wrapper.line(1));
    }

    @Test
    public void aWordWiderThanTheLineStandsAlone() {
        // A width of "A B" fits neither "A LONGWORD" nor "LONGWORD B", so the word sits alone on
        // its line.
        TextWrapper wrapper = wrap("A LONGWORD B", font.stringWidth("A B".toCharArray()));
        assertEquals("A", wrapper.line(0));
        assertEquals("LONGWORD", wrapper.line(1));
        assertEquals("B", wrapper.line(2));
    }

    @Test
    public void newLinesBreakAndEmptyLinesStay() {
        // Two newlines in a row give an empty middle line, so three lines make 3 times the line
        // height.
        TextWrapper wrapper = wrap("ONE\n\nTWO THREE", 1000);
        assertEquals(3 * font.lineHeight(), wrapper.height());
        assertEquals("ONE", wrapper.line(0));
        assertEquals("", wrapper.line(1));
        assertEquals("TWO THREE", wrapper.line(2));
    }
}
