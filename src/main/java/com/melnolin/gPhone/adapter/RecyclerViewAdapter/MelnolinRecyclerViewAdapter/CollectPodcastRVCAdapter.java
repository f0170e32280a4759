/*
 * Binds rows of a collected-podcast cursor to RecyclerView items as either a list row or a toaster
 * card. getItemViewType remaps the base type 2 to 20 or 10 via resolveViewType, and
 * onCreateViewHolder inflates the matching layout and sets the click listener.
 * bindCursorToViewHolder builds a Podcast with CollectPodcastContract.fromCursor, shows its title,
 * author and image, and tags the clickable view with that Podcast. Other types are served by
 * getFixedViewHolder.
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.PodcastToasterViewHolder;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListPodcastViewHolder;
import com.melnolin.model.Podcast;
import com.melnolin.provider.CollectPodcastContract;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class CollectPodcastRVCAdapter extends RecyclerViewCursorAdapter {

    public static final String TAG = CollectPodcastRVCAdapter.class.getSimpleName();

    private View.OnClickListener mListener = null;

    /**
     * Run after super(...) returns, so context is the inherited field already set by the base
     * constructor; the margin is used only by list rows.
     */
    private int spanCount = context.getResources().getInteger(R.integer.default_grid_columns);
    private LayoutMetrics lm = ColumnLayoutHelper.calculate(context, spanCount, .05, .33);

    public CollectPodcastRVCAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, 0);
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 2 changes: capacity 1000 gives 20 (ui_list_podcast), any other capacity 10
        // (view_holder_toaster_podcast); other types pass through.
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

        // Fixed holders win; an unrecognised type falls to return null.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null) {
            return fixedViewHolder;
        } else {
            if (viewType == 20) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_podcast, parent, false);
                UiListPodcastViewHolder vh = new UiListPodcastViewHolder(v);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The cast truncates the float margin, e.g. 10.5 px becomes 10, applied to left
                // and right only.
                params.setMargins((int)lm.margin, 0, (int)lm.margin, 0);

                vh.itemLayout.setLayoutParams(params);
                vh.itemLayout.setOnClickListener(mListener);
                return vh;
            } else if (viewType == 10) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_podcast, parent, false);
                PodcastToasterViewHolder vh = new PodcastToasterViewHolder(v);

                // Only the container gets the listener in this card layout.
                vh.containerLayout.setOnClickListener(mListener);
                return vh;
            }
            return null;
        }
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        Log.e(TAG, "onBindViewHolder");

        if(cursor == null) {
            return;
        }

        switch (holder.getItemViewType()) {
            case 20:
                UiListPodcastViewHolder vh1 = (UiListPodcastViewHolder) holder;

                // Nothing is cleared before this try, so if fromCursor or a view call throws, the
                // exception is only printed and the holder keeps whatever it last showed.
                try {
                    String title = "";
                    String author = "";
                    String imgurl = "";
                    // A null podcast leaves title, author and image URL as empty strings and sets
                    // a null tag, so the row shows blank text and the loader receives "".
                    Podcast podcast = CollectPodcastContract.fromCursor(cursor);
                    if (podcast != null) {
                        title = podcast.getTitle();
                        author = podcast.getAuthor();
                        imgurl = podcast.getImageUrl();
                    }

                    vh1.itemLayout.setTag(podcast);
                    Log.e(TAG, "onBindViewHolder: " + title);
                    vh1.titleTextView.setText(title);
                    vh1.authorTextView.setText(author);
                    // Podcast covers use the white placeholder for both loading and error, unlike
                    // the square placeholder of the other adapters.
                    ImageUtility.loadUrlCentered(context, imgurl, vh1.coverImage, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10:
                PodcastToasterViewHolder vh2 = (PodcastToasterViewHolder) holder;

                try {
                    String title = "";
                    String subtitle = "";
                    String imgurl = "";
                    Podcast podcast = CollectPodcastContract.fromCursor(cursor);
                    if (podcast != null) {
                        title = podcast.getTitle();
                        subtitle = podcast.getAuthor();
                        imgurl = podcast.getImageUrl();
                    }

                    // The tag is the Podcast object, so a click handler receives the model
                    // directly rather than a position.
                    vh2.containerLayout.setTag(podcast);
                    Log.e(TAG, "onBindViewHolder: " + title);
                    vh2.titleText.setText(title);
                    vh2.subtitleText.setText(subtitle);
                    ImageUtility.loadUrlCentered(context, imgurl, vh2.coverImage, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    // A capacity of 1000 shows the list layout, anything else the toaster grid.
    private int resolveViewType() {
        int viewType;
        if (getCapacity() == 1000) {
            viewType = 20;
        } else {
            viewType = 10;
        }
        return viewType;
    }
}
