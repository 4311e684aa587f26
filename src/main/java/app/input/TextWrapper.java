/*
 * Wraps a text into lines for one bitmap font. wrap must run before height or line, which read the
 * lines it stored.
 */
package app.input;

import java.util.Vector;

import app.font.BitmapFont;
import app.text.Tokenizer;

// Breaks a text into lines no wider than a width, at spaces and at "\n"
public final class TextWrapper {
    private BitmapFont font;
    private Vector lines = new Vector();

    public TextWrapper(BitmapFont font) {
        this.font = font;
    }

    public final void wrap(String text, int maxWidth) {
        lines.removeAllElements();
        Tokenizer paragraphs = new Tokenizer(text, "\n");
        while (paragraphs.hasMore()) {
            Tokenizer words = new Tokenizer(paragraphs.next(), " ");
            String line = words.next();
            // Words are added to the line while the joined string still fits. A word that would
            // overflow starts the next line, even if that word alone is wider than maxWidth.
            while (words.hasMore()) {
                String word = words.next();
                String longer = line + " " + word;
                if (font.stringWidth(longer.toCharArray()) > maxWidth) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            // Each paragraph ends its own line, so every "\n" forces a break.
            lines.addElement(line);
        }
    }

    public final int height() {
        return lines.size() * font.lineHeight();
    }

    public final String line(int i) {
        return (String) lines.elementAt(i);
    }
}
