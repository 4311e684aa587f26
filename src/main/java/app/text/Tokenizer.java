/*
 * Splits text on a literal delimiter string, one piece per next call; a trailing delimiter yields
 * a final empty piece, so "a,b," gives a, b and an empty string.
 */
package app.text;

public final class Tokenizer {
    private String remaining;
    private String delimiter;

    public Tokenizer(String text, String delimiter) {
        this.remaining = text;
        this.delimiter = delimiter;
    }

    public final boolean hasMore() {
        return remaining != null;
    }

    /**
     * Call only while hasMore is true.
     */
    public final String next() {
        final int index = remaining.indexOf(delimiter);
        String next;
        if (index != -1) {
            next = remaining.substring(0, index);
            remaining = remaining.substring(index + delimiter.length());
        } else {
            next = remaining;
            remaining = null;
        }
        return next;
    }
}
