/*
 * Keeps a row's root view with its title and content layout found once in the constructor, and
 * routes clicks through a listener set on the root.
 */
package app.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.melnolin.gPhone.R;

public class ClickableHolder extends BaseHolder {
    public View rootView;
    public LinearLayout contentLayout;
    public TextView titleView;

    public ClickableHolder(View view) {
        rootView = view;
        titleView = (TextView) view.findViewById(R.id.clickable_title);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentsView);
    }

    /**
     * Only the root view gets the listener; titleView and contentLayout receive none from this
     * method.
     */
    public void setViewOnClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }
}
