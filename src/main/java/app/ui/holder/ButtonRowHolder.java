/*
 * Holds a row's layout, title and three buttons found once in the constructor, and lets callers
 * give all five views one shared tag and one shared click listener, so a single handler can serve
 * every part of the row.
 */
package app.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;

public class ButtonRowHolder extends BaseHolder {
    private RelativeLayout rowLayout;
    private Button addButton;
    private Button moreButton;
    private Button playButton;
    private TextView titleView;

    public ButtonRowHolder(View view) {
        rowLayout = (RelativeLayout) view.findViewById(R.id.underline_title_root);
        titleView = (TextView) view.findViewById(R.id.title);
        playButton = (Button) view.findViewById(R.id.mAddNewPlaylistBtn);
        addButton = (Button) view.findViewById(R.id.mBrowseTypeBtn);
        moreButton = (Button) view.findViewById(R.id.gridTextMoreBtn);
    }
    /**
     * Sets obj on the holder through BaseHolder and on each of the five views, so a listener added
     * by setViewOnClickListener can read the same object from whichever view was clicked with
     * getTag.
     */
    public void setItemTag(Object obj) {
        super.setTag(obj);
        rowLayout.setTag(obj);
        titleView.setTag(obj);
        playButton.setTag(obj);
        addButton.setTag(obj);
        moreButton.setTag(obj);
    }

    /**
     * Attaches the one listener to all five views; it has to tell them apart by the clicked view
     * itself.
     */
    public void setViewOnClickListener(View.OnClickListener onClickListener) {
        rowLayout.setOnClickListener(onClickListener);
        titleView.setOnClickListener(onClickListener);
        playButton.setOnClickListener(onClickListener);
        addButton.setOnClickListener(onClickListener);
        moreButton.setOnClickListener(onClickListener);
    }

    public Button getAddButton() { return addButton; }
}
