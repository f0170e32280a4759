package spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Marks the part of a slice's text that an equality match found: drawn in the slice's colours,
 * with the match data the slice carries.
 */
public class Equality extends CharacterStyle implements UpdateAppearance {
    private final int backgroundColor;
    private final int textColor;
    private final Object extra;

    public Equality(int backgroundColor, int textColor, Object extra) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(textColor);
        // -1 means no background, as for the slice itself.
        if (backgroundColor != -1) {
            paint.bgColor = backgroundColor;
        }
    }
}
