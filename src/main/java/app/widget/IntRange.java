package app.widget;

/**
 * Holds a start and an end value.
 */
public final class IntRange {
    /**
     * No ordering between start and end is enforced.
     */
    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
