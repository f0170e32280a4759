package colors;

/**
 * Turns the feeling wall's rainbow slider into a colour hue.
 */
public class ColorConverter {

    /**
     * The hue in degrees for a slider at {@code progress} of {@code max}: 0 is red, a third of
     * the way green, two thirds blue, and the end red again.
     */
    public static float toHue(int progress, float max) {
        return (progress % max) / max * 360f;
    }
}
