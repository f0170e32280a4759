package android.support.v4.view;

import android.view.KeyEvent;

/**
 * Stand-in for KeyEventCompat of the support library, removed in support 27, which the ViewPagerEx
 * of daimajia slider 1.1.5 still calls for arrow-key paging: the two checks it calls, on the
 * platform's KeyEvent.
 */
public final class KeyEventCompat {

    private KeyEventCompat() {
    }

    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }
}
