/*
 * Measures and draws strings from one image strip whose glyphs sit side by side. The constructor
 * turns the per-glyph widths into x offsets into the strip. Both measuring and drawing look each
 * char up in characters and fall back to missingWidth for a char that is not found.
 */
package app.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Draws text from one strip of glyphs laid side by side, each as wide as its entry in widths
public final class BitmapFont {
    private Image strip;
    private char[] characters;
    private short[] widths;
    private int[] offsets;
    private int spacing;
    private int missingWidth;

    public BitmapFont(Image strip, char[] characters, short[] widths, int spacing, int missingWidth) {
        this.strip = strip;
        this.characters = characters;
        this.widths = widths;
        this.spacing = spacing;
        this.missingWidth = missingWidth;
        // Each offset is the sum of the widths before it, so widths {4, 6, 5} give offsets {0, 4,
        // 10}.
        offsets = new int[widths.length];
        for (int i = 1; i < widths.length; i++) {
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
    }

    public final int lineHeight() {
        return strip.getHeight();
    }

    public final int spaceWidth() {
        return charWidth(' ');
    }

    public final int stringWidth(char[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            width += charWidth(text[i]) + spacing;
        }
        // Spacing is added after every char and taken back once, so widths 4 and 6 with spacing 1
        // give 11; an empty text measures 0.
        return text.length > 0 ? width - spacing : 0;
    }

    public final void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight();
        }
        for (int i = 0; i < text.length; i++) {
            int index = indexOf(text[i]);
            // A char not in the set, or a zero-width glyph, draws nothing but still advances x.
            if (index >= 0 && widths[index] > 0) {
                g.drawRegion(strip, offsets[index], 0, widths[index], lineHeight(), Sprite.TRANS_NONE, x, y,
                        Graphics.TOP | Graphics.LEFT);
            }
            x += charWidth(text[i]) + spacing;
        }
    }

    private int charWidth(char c) {
        int index = indexOf(c);
        return index >= 0 ? widths[index] : missingWidth;
    }

    private int indexOf(char c) {
        for (int i = 0; i < characters.length; i++) {
            if (characters[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
