/*
 * Binds rows of a collected-album cursor to RecyclerView items in one of two layouts, a full-width
 * list row or a toaster card. getItemViewType turns the base class's type 2 into 20 or 10 through
 * resolveViewType. onCreateViewHolder then inflates the matching layout and wires the shared click
 * listener, and bindCursorToViewHolder fills that holder from the cursor's current row. Any other
 * view type is served by getFixedViewHolder. The tag each clickable view gets at bind time is what
 * a click handler can read to find the album.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.AlbumToasterViewHolder;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListAlbumViewHolder;
import com.melnolin.provider.CollectAlbumContract;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class CollectAlbumRVCAdapter extends RecyclerViewCursorAdapter {

    public static final String TAG = CollectAlbumRVCAdapter.class.getSimpleName();

    private View.OnClickListener mListener = null;

    /**
     * These initializers run after super(...) returns, so context here is the inherited field as
     * the base constructor left it; the margin computed from spanCount is used only for list rows.
     */
    private int spanCount = context.getResources().getInteger(R.integer.default_grid_columns);
    private LayoutMetrics lm = ColumnLayoutHelper.calculate(context, spanCount, .05, .33);


    public CollectAlbumRVCAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, 0);
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 2 is remapped; any other type from the base class passes through unchanged for
        // getFixedViewHolder to handle. Example: type 2 with a capacity of 1000 becomes 20, so the
        // row is inflated from ui_list_album.
        int viewType = super.getItemViewType(position);
        switch (viewType) {
            case 2:
                viewType = resolveViewType();
                break;
            default:
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder, viewType: " + viewType);

        // Fixed holders take priority over the cursor layouts; a type that is not fixed and is
        // neither 20 nor 10 ends in return null.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null) {
            return fixedViewHolder;
        } else {
            if(viewType == 20) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_album, parent, false);
                UiListAlbumViewHolder vh = new UiListAlbumViewHolder(v);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The int cast truncates the float margin, so 12.7 px becomes 12; only left and
                // right get it.
                params.setMargins((int)lm.margin,0,(int)lm.margin,0);

                vh.itemLayout.setLayoutParams(params);
                // The listener sits on itemLayout, the same view that receives the position tag at
                // bind time.
                vh.itemLayout.setOnClickListener(mListener);
                return vh;
            } else if(viewType == 10) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_toaster, parent, false);
                AlbumToasterViewHolder vh = new AlbumToasterViewHolder(v);

                // Card and icon share one listener and, after binding, carry the same album tag,
                // so a handler can tell them apart only by the view passed in.
                vh.containerLayout.setOnClickListener(mListener);
                vh.iconImage.setOnClickListener(mListener);
                return vh;
            }
            return null;
        }
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        String album_title;
        String album_artist;
        Log.e(TAG, "onBindViewHolder");

        if(cursor == null) {
            return;
        }

        // Read before the switch, so a missing column throws for every view type, including types
        // the switch ignores.
        album_title = cursor.getString(cursor.getColumnIndexOrThrow("album_title"));
        album_artist = cursor.getString(cursor.getColumnIndexOrThrow("singer"));

        Log.e(TAG, "onBindViewHolder: albumName" + album_title);
        Log.e(TAG, "onBindViewHolder: singerName" + album_artist);

        switch(holder.getItemViewType()) {
            case 20:
                UiListAlbumViewHolder vh1 = (UiListAlbumViewHolder) holder;
                // Clearing text and restoring the placeholder first keeps a recycled holder from
                // showing the previous album while the new cover loads.
                vh1.titleTextView.setText("");
                vh1.artistTextView.setText("");
                vh1.coverImage.setImageResource(R.drawable.placeholder_cover_square);

                // List rows are tagged with the cursor position as an Integer rather than an album
                // object, so a handler must move the cursor to that position to read the row.
                int dataIndex = cursor.getPosition();
                vh1.itemLayout.setTag(Integer.valueOf(dataIndex));

                vh1.titleTextView.setText(album_title);
                vh1.artistTextView.setText(album_artist);
                ImageUtility.loadUrlCentered(context, cursor.getString(cursor.getColumnIndexOrThrow("pic_url")), vh1.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                break;

            case 10:
                AlbumToasterViewHolder vh2 = (AlbumToasterViewHolder) holder;
                vh2.titleText.setText("");
                vh2.subtitleText.setText("");
                vh2.coverImage.setImageResource(R.drawable.placeholder_cover_square);

                // Card rows carry the album built by CollectAlbumContract.fromCursor instead of a
                // position.
                vh2.containerLayout.setTag(CollectAlbumContract.fromCursor(cursor));
                vh2.iconImage.setTag(CollectAlbumContract.fromCursor(cursor));
                vh2.titleText.setText(album_title);
                vh2.subtitleText.setText(album_artist);
                ImageUtility.loadUrlCentered(context, cursor.getString(cursor.getColumnIndexOrThrow("pic_url")), vh2.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                break;

            default:
                break;
        }
    }

    // A capacity of 1000 shows the list layout, anything else the toaster grid.
    private int resolveViewType() {
        int viewType;
        if (getCapacity() == 1000)
            viewType = 20;
        else
            viewType = 10;
        return viewType;
    }
}
