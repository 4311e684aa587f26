/*
 * Checks how BitmapFont measures and draws text, using the suite's real font images on the
 * headless device. Widths add up the glyphs and the spacing between them, a character the font
 * lacks falls back to the first glyph, and anchors move the painted box around the point. The
 * fonts load once for the whole class, so every test shares the same two BitmapFont objects.
 */
package app.font;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import emulator.Emulator;
import game.Assets;

public class BitmapFontTest {
    private static BitmapFont letters;
    private static BitmapFont digits;

    /**
     * Emulator.device has to run before Assets loads the fonts, because the font images need the
     * device's image support.
     */
    @BeforeClass
    public static void fonts() {
        Emulator.device();
        Assets.loadFonts(new int[] {Assets.FNT_DEFAULT, Assets.FNT_DIGITS});
        letters = Assets.fonts[Assets.FNT_DEFAULT];
        digits = Assets.fonts[Assets.FNT_DIGITS];
    }

    @Test
    public void textIsAsWideAsItsGlyphsAndTheirSpacing() {
        // fnt.png is 15 high: A is 8 wide, I 6, the space 4; no spacing
        assertEquals(15, letters.lineHeight());
        // A, I, space, A gives 8 + 6 + 4 + 8 = 26. The space is counted as a glyph with its own
        // width.
        assertEquals(8 + 6 + 4 + 8, letters.stringWidth("AI A".toCharArray()));
        assertEquals(4, letters.spaceWidth());
        // fnt_numbers.png is 20 high: 1 is 11 wide, 0 16, with 2 between glyphs
        assertEquals(11 + 2 + 16, digits.stringWidth("10".toCharArray()));
        // The digit font adds 2 only between glyphs, so "10" is 11 + 2 + 16 = 29 with no gap after
        // the last glyph. Empty text measures 0.
        assertEquals(0, digits.stringWidth(new char[0]));
    }

    @Test
    public void aCharacterTheFontLacksTakesTheWidthOfTheFirstGlyph() {
        // The '*' is measured as A, 8 wide, so "A*" comes to 8 + 8 = 16.
        assertEquals(8 + 8, letters.stringWidth("A*".toCharArray()));
    }

    @Test
    public void anchorsPlaceTheTextAroundThePoint() {
        int width = letters.stringWidth("AB".toCharArray());
        // With LEFT|TOP the box starts at (100, 50). It ends at 100 + width across and at 65 down,
        // 50 plus the line height of 15.
        assertArrayEquals(new int[] {100, 100 + width, 50, 65}, drawnBox(Graphics.LEFT | Graphics.TOP));
        assertArrayEquals(new int[] {100 - width, 100, 50, 65}, drawnBox(Graphics.RIGHT | Graphics.TOP));
        assertArrayEquals(new int[] {100 - width / 2, 100 - width / 2 + width, 50, 65},
                drawnBox(Graphics.HCENTER | Graphics.TOP));
        // VCENTER lifts the box by 15 / 2 = 7 in whole pixels, so it runs from 43 to 58.
        assertArrayEquals(new int[] {100 - width / 2, 100 - width / 2 + width, 43, 58},
                drawnBox(Graphics.HCENTER | Graphics.VCENTER));
    }

    // left, right, top and bottom edges of what "AB" paints at (100, 50)
    private static int[] drawnBox(int anchor) {
        Image image = Image.createImage(200, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 100);
        letters.drawChars(g, "AB".toCharArray(), 100, 50, anchor);
        int[] pixels = new int[200 * 100];
        image.getRGB(pixels, 0, 200, 0, 0, 200, 100);
        // The box starts inverted, with left 200, right -1, top 100 and bottom -1, so the first
        // lit pixel sets all four edges. Right and bottom are stored one past the last lit pixel.
        int[] box = {200, -1, 100, -1};
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // The background is filled black and alpha is masked off, so any non-zero colour
                // is a pixel that drawChars painted.
                if ((pixels[y * 200 + x] & 0xffffff) != 0) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.max(box[1], x + 1);
                    box[2] = Math.min(box[2], y);
                    box[3] = Math.max(box[3], y + 1);
                }
            }
        }
        return box;
    }
}
