/*
 * A ScrollView that passes each scroll change on to every registered listener, once the base
 * ScrollView has handled it. Listeners are added and removed through the public methods. They are
 * called in the order they were added, with this view as the source.
 */
package com.tordenia.ui.TextSelected;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {
    private ArrayList<OnScrollChangedListener> scrollListeners;

    public ObservableScrollView(Context context) {
        super(context);
        initListeners();
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        // The list starts with room for two listeners and grows as needed. It accepts duplicates,
        // so a listener added twice is called twice, and one remove call takes out only one copy.
        scrollListeners = new ArrayList<OnScrollChangedListener>(2);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The list is iterated directly. A listener must not add or remove listeners from inside
        // its callback, or the loop throws ConcurrentModificationException.
        for (OnScrollChangedListener listener : scrollListeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
