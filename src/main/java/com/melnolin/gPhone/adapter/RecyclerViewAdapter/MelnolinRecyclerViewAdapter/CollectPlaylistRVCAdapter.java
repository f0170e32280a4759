/*
 * Binds rows of a playlist cursor to RecyclerView items in either a full-width list row or a
 * toaster card. getItemViewType maps the base class's type 2 to 20 or 10 via resolveViewType.
 * onCreateViewHolder inflates the matching layout and attaches the shared listener, and
 * bindCursorToViewHolder fills text and picks a cover. For the cover, bindCursorToViewHolder uses
 * the playlist picture if present, otherwise a four-image grid when the first and fourth album
 * pictures exist, otherwise the first album picture alone. Types other than 2 go to
 * getFixedViewHolder, and each bound row is tagged with the PlaylistContract object for click
 * handling.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.PlaylistToasterViewHolder;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListPlaylistViewHolder;
import com.melnolin.provider.PlaylistContract;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class CollectPlaylistRVCAdapter extends RecyclerViewCursorAdapter {

    public static final String TAG = CollectPlaylistRVCAdapter.class.getSimpleName();

    private View.OnClickListener mListener = null;

    /**
     * These initializers run after super(...) returns, so they read the inherited context as set
     * by the base constructor; the resulting margin is applied only to list rows.
     */
    private int spanCount = context.getResources().getInteger(R.integer.default_grid_columns);
    private LayoutMetrics lm = ColumnLayoutHelper.calculate(context, spanCount, .05, .33);

    public CollectPlaylistRVCAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, 0);
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 2 is rewritten. Example: with a capacity of 1000 it becomes 20
        // (ui_list_playlist), with any other capacity 10 (view_holder_toaster_playlist). All other
        // types are returned as the base class gave them.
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

        // Fixed holders are checked first; an unknown type that is neither 20 nor 10 reaches
        // return null.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null) {
            return fixedViewHolder;
        } else {
            if(viewType == 20) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_playlist, parent, false);
                UiListPlaylistViewHolder vh = new UiListPlaylistViewHolder(v);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The float margin is truncated by the cast, e.g. 8.9 px becomes 8, and set on
                // both sides only.
                params.setMargins((int)lm.margin, 0, (int)lm.margin, 0);

                vh.itemLayout.setLayoutParams(params);
                // In this layout the listener goes on the inflated root view, while
                // bindCursorToViewHolder puts the PlaylistContract tag on itemLayout.
                v.setOnClickListener(mListener);
                return vh;
            } else if (viewType == 10) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_playlist, parent, false);
                PlaylistToasterViewHolder vh = new PlaylistToasterViewHolder(v);

                // Container and icon share the listener and get the same playlist tag at bind
                // time.
                vh.containerLayout.setOnClickListener(mListener);
                vh.iconImage.setOnClickListener(mListener);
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

        switch(holder.getItemViewType()) {
            case 20:
                UiListPlaylistViewHolder vh1 = (UiListPlaylistViewHolder) holder;
                // A recycled holder may still show the four-cover grid from an earlier playlist,
                // so the single-cover state is restored before the cover is chosen below.
                vh1.firstCoverLayout.setVisibility(View.VISIBLE);

                vh1.coverImageOne.setImageResource(R.drawable.placeholder_cover_square);
                vh1.coverImageOne.setVisibility(View.VISIBLE);
                vh1.secondCoverLayout.setVisibility(View.GONE);

                vh1.titleTextView.setText("");
                vh1.countTextView.setText("");

                // The tag is the PlaylistContract object for this row, not a position.
                vh1.itemLayout.setTag(PlaylistContract.fromCursor(cursor));

                // TextUtils.isEmpty is true for both null and "", so a null title or nick_name
                // leaves the text cleared above; nick_name is what countTextView shows.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("title")))) {
                    vh1.titleTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                }
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")))) {
                    vh1.countTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
                }

                // Cover choice, traced: playlist_pic_url "p" loads p into coverImageOne;
                // playlist_pic_url empty with album_pic_url_1 "a" and album_pic_url_4 "d" switches
                // to the grid; only "a" set loads a into coverImageOne; nothing set keeps the
                // placeholder.
                String playlistPicUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));
                String albumPicUrl1 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
                String albumPicUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
                String albumPicUrl3 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
                String albumPicUrl4 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));
                if (!TextUtils.isEmpty(playlistPicUrl)) {
                    ImageUtility.loadUrl(context, playlistPicUrl, vh1.coverImageOne, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
                } else {
                    // Only the first and fourth URLs decide the grid; the second and third are
                    // passed to the loader unchecked. The views are not in URL order: 1 goes to
                    // coverImageThree, 2 to coverImageFour, 3 to coverImageFive, 4 to
                    // coverImageTwo.
                    if (!TextUtils.isEmpty(albumPicUrl1) && !TextUtils.isEmpty(albumPicUrl4)) {
                        vh1.coverImageOne.setVisibility(View.GONE);
                        vh1.secondCoverLayout.setVisibility(View.VISIBLE);

                        ImageUtility.loadUrlCentered(context, albumPicUrl1, vh1.coverImageThree, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        ImageUtility.loadUrlCentered(context, albumPicUrl2, vh1.coverImageFour, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        ImageUtility.loadUrlCentered(context, albumPicUrl3, vh1.coverImageFive, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        ImageUtility.loadUrlCentered(context, albumPicUrl4, vh1.coverImageTwo, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    } else if (!TextUtils.isEmpty(albumPicUrl1)) {
                        ImageUtility.loadUrlCentered(context, albumPicUrl1, vh1.coverImageOne, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    }
                }
                break;

            case 10:
                PlaylistToasterViewHolder vh2 = (PlaylistToasterViewHolder) holder;
                vh2.titleText.setText("");
                vh2.subtitleText.setText("");
                vh2.coverImage.setImageResource(R.drawable.placeholder_cover_square);
                // Undoes a grid left by a previous binding of this recycled card.
                vh2.coverImage.setVisibility(View.VISIBLE);
                vh2.gridLayout.setVisibility(View.GONE);

                // Tags are set before the null check, so a row that fromCursor cannot build still
                // leaves null tags on both views.
                vh2.containerLayout.setTag(PlaylistContract.fromCursor(cursor));
                vh2.iconImage.setTag(PlaylistContract.fromCursor(cursor));

                // On null the method returns with blank text and the placeholder cover; fromCursor
                // is called a third time here for the same row.
                if(PlaylistContract.fromCursor(cursor) == null) {
                    return;
                }

                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("title")))) {
                    vh2.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                }
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")))) {
                    vh2.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
                }

                String playlistPicUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));
                String albumPicUrl1_2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
                String albumPicUrl2_2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
                String albumPicUrl3_2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
                String albumPicUrl4_2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));
                // Visibility is set again in each branch, so each branch fixes its own layout
                // regardless of the reset above.
                if (!TextUtils.isEmpty(playlistPicUrl2)) {
                    vh2.coverImage.setVisibility(View.VISIBLE);
                    vh2.gridLayout.setVisibility(View.GONE);
                    ImageUtility.loadUrl(context, playlistPicUrl2, vh2.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
                } else {
                    // Here the grid views follow URL order: cover1 to cover4 get album pictures 1
                    // to 4.
                    if (!TextUtils.isEmpty(albumPicUrl1_2) && !TextUtils.isEmpty(albumPicUrl4_2)) {
                        vh2.coverImage.setVisibility(View.GONE);
                        vh2.gridLayout.setVisibility(View.VISIBLE);

                        ImageUtility.loadUrlCentered(context, albumPicUrl1_2, vh2.cover1, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        ImageUtility.loadUrlCentered(context, albumPicUrl2_2, vh2.cover2, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        ImageUtility.loadUrlCentered(context, albumPicUrl3_2, vh2.cover3, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                        ImageUtility.loadUrlCentered(context, albumPicUrl4_2, vh2.cover4, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                    } else if (!TextUtils.isEmpty(albumPicUrl1_2)) {
                        vh2.coverImage.setVisibility(View.VISIBLE);
                        vh2.gridLayout.setVisibility(View.GONE);
                        ImageUtility.loadUrl(context, albumPicUrl1_2, vh2.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
                    }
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
