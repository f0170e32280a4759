package spans;

/**
 * Marks the part of a slice's text that names a song: drawn in the slice's colours, with the
 * song click data the slice carries.
 */
public class SongClickType extends Equality {

    public SongClickType(int backgroundColor, int textColor, Object extra) {
        super(backgroundColor, textColor, extra);
    }
}
