package app.text;

public final class Tokenizer {
    private String hasMore;
    private String delimiter;

    public Tokenizer(String text, String delimiter) {
        this.hasMore = text;
        this.delimiter = delimiter;
    }

    public final boolean hasMore() {
        return hasMore != null;
    }

    public final String next() {
        final int index = hasMore.indexOf(delimiter);
        String next;
        if (index != -1) {
            next = hasMore.substring(0, index);
            hasMore = hasMore.substring(index + delimiter.length());
        } else {
            next = hasMore;
            hasMore = null;
        }
        return next;
    }
}
