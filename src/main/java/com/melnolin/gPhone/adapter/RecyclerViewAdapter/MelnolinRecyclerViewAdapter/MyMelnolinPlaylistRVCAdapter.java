/*
 * Shows playlist rows read from a Cursor in one of two layouts. When the base class's
 * getCapacity() is 1000, rows use the room layout (view type 20, ui_list_playlist); otherwise they
 * use the compact layout (view type 10, view_holder_toaster_playlist). getItemViewType picks the
 * type, onCreateViewHolder inflates the matching holder and wires the caller's click listener, and
 * bindCursorToViewHolder fills it from the title, type, nick_name and picture URL columns. Each
 * bound row carries PlaylistContract.fromCursor(cursor) as a tag so the shared listener can
 * identify it. Room rows get side margins computed once per adapter from the default_grid_columns
 * count.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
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

/**
 * MyMelnolinPlaylistRVCAdapter
 * 顯示自己的房間列表/自己房間裡的ㄧ般單曲列表/自己房間裡的多媒體列表的RVCursorAdapter
 */
public class MyMelnolinPlaylistRVCAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {

    private View.OnClickListener clickListener = null;

    //RV補滿版面
    private int itemColumns = context.getResources().getInteger(R.integer.default_grid_columns);//直接抓imageView數量的resource即可知道至少要有幾個格子
    /**
     * These field initializers run after super(context, cursor, 0) has set the inherited context,
     * so the resource lookup and layout calculation can use it. The resulting margin is applied to
     * the left and right of every room row in onCreateViewHolder.
     */
    private LayoutMetrics itemMargins = ColumnLayoutHelper.calculate(context, itemColumns, 0.05, 0.33);//上面有幾格就照格數去user device算版面

    public MyMelnolinPlaylistRVCAdapter(Context context, Cursor cursor, View.OnClickListener onClickListener){
        super(context, cursor, 0);
        this.clickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 2 from the base class is remapped, to 20 or 10 by resolveViewType. Any other
        // type is returned unchanged and is later handled by getFixedViewHolder in
        // onCreateViewHolder.
        int iItemViewType = super.getItemViewType(position);
        if(iItemViewType == 2){
            return resolveViewType();
        }

        return iItemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {

        // Fixed views from the base class take priority, and the type is checked against 20 and 10
        // only when none matches. A type that is neither fixed, 20 nor 10 reaches the final return
        // and yields null.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(iViewType);
        if(viewHolder != null){
            return viewHolder;
        }else {
            if(iViewType == 20){//房間房間
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_playlist, parent, false);
                UiListPlaylistViewHolder uiListPlaylistViewHolder = new UiListPlaylistViewHolder(v);

                //RV補滿版面
                LinearLayout.LayoutParams presetLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margin is cast to int, dropping any fraction. Only the left and right
                // margins are set, so rows keep zero vertical margin.
                presetLayoutParams.setMargins((int) itemMargins.margin, 0, (int) itemMargins.margin, 0);
                uiListPlaylistViewHolder.itemLayout.setLayoutParams(presetLayoutParams);

                // The listener is attached once per created holder. Each later bind only replaces
                // the tag on itemLayout, which is what the listener reads.
                uiListPlaylistViewHolder.itemLayout.setOnClickListener(clickListener);//RV補滿版面
                return uiListPlaylistViewHolder;

            }else if(iViewType == 10){//單曲/多媒體列表
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_playlist, parent, false);
                PlaylistToasterViewHolder playlistToasterViewHolder = new PlaylistToasterViewHolder(v);
                playlistToasterViewHolder.containerLayout.setOnClickListener(clickListener);
                playlistToasterViewHolder.iconImage.setOnClickListener(clickListener);
                return playlistToasterViewHolder;
            }
        }
        return null;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // A null cursor leaves the holder exactly as it was, without even the reset below.
        if(cursor == null){
            return;
        }

        int iItemViewType = viewHolder.getItemViewType();
        if(iItemViewType == 20){//房間房間
            UiListPlaylistViewHolder InPlaylistViewHolder = (UiListPlaylistViewHolder)viewHolder;//假設為UiListPlaylistViewHolder viewholder
            // Every view is first reset to the single-placeholder state with empty text, because a
            // recycled holder may still show the grid or text of another playlist.
            InPlaylistViewHolder.infoLayout.setVisibility(View.VISIBLE);
            InPlaylistViewHolder.coverImageOne.setImageResource(R.drawable.placeholder_cover_square);
            InPlaylistViewHolder.coverImageOne.setVisibility(View.VISIBLE);
            InPlaylistViewHolder.secondCoverLayout.setVisibility(View.GONE);//藏起多圖
            InPlaylistViewHolder.titleTextView.setText("");
            InPlaylistViewHolder.countTextView.setText("");
            // The click listener reads the playlist from this tag.
            InPlaylistViewHolder.itemLayout.setTag(PlaylistContract.fromCursor(cursor));//設定當前playlist_id

            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("title")))){
                InPlaylistViewHolder.titleTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            }

            // Only rows whose type column is 4 show nick_name in countTextView. For any other type
            // the field stays empty from the reset above.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 4){
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")))){
                    InPlaylistViewHolder.countTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
                }
            }

            String sPlaylistPicUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));
            String sArtworkUrl1 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
            String sArtworkUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
            String sArtworkUrl3 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
            String sArtworkUrl4 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));

            // Cover precedence works as follows. playlist_pic_url wins if present; otherwise the
            // four-tile grid is used if both album_pic_url_1 and album_pic_url_4 are non-empty;
            // otherwise album_pic_url_1 alone goes on the big image. With none of these, the
            // placeholder from the reset stays. For example, URLs 1 and 2 set with 4 empty falls
            // through to the single-image branch with URL 1.
            if(!TextUtils.isEmpty(sPlaylistPicUrl)){
                ImageUtility.loadUrl(context, sPlaylistPicUrl, InPlaylistViewHolder.coverImageOne, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
            }else if(!TextUtils.isEmpty(sArtworkUrl1) && !TextUtils.isEmpty(sArtworkUrl4)){
                InPlaylistViewHolder.coverImageOne.setVisibility(View.GONE);//隱藏ㄧ張大圖
                InPlaylistViewHolder.secondCoverLayout.setVisibility(View.VISIBLE);//顯示一堆小圖

                // Grid slots are filled in this order: URL 1 to coverImageThree, 2 to
                // coverImageFour, 3 to coverImageFive and 4 to coverImageTwo. URLs 2 and 3 are not
                // checked and are passed to the loader even when empty.
                ImageUtility.loadUrlCentered(context, sArtworkUrl1, InPlaylistViewHolder.coverImageThree, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, sArtworkUrl2, InPlaylistViewHolder.coverImageFour, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, sArtworkUrl3, InPlaylistViewHolder.coverImageFive, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, sArtworkUrl4, InPlaylistViewHolder.coverImageTwo, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            }else if(!TextUtils.isEmpty(sArtworkUrl1)){
                ImageUtility.loadUrlCentered(context, sArtworkUrl1, InPlaylistViewHolder.coverImageOne, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            }
        }else if(iItemViewType == 10){//單曲列表/多媒體列表
            PlaylistToasterViewHolder playlistToasterViewHolder = (PlaylistToasterViewHolder)viewHolder;//假設為PlaylistToasterViewHolder viewholder

            // This is the same reset as in the room branch, so a recycled compact row starts with
            // no text, the placeholder cover and the grid hidden.
            playlistToasterViewHolder.titleText.setText("");
            playlistToasterViewHolder.subtitleText.setText("");
            playlistToasterViewHolder.coverImage.setImageResource(R.drawable.placeholder_cover_square);
            playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
            playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);
            // Both tags are set before the null check below, so a row without an id still has its
            // stale tags replaced.
            playlistToasterViewHolder.containerLayout.setTag(PlaylistContract.fromCursor(cursor));//設定current playlist_id
            playlistToasterViewHolder.iconImage.setTag(PlaylistContract.fromCursor(cursor));//設定playlist_id

            // A row with no playlist id keeps the reset look: empty title and subtitle and the
            // placeholder cover.
            if(PlaylistContract.getPlaylistId(cursor) == null){
                return;
            }

            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("title")))){
                playlistToasterViewHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            }

            // As in the room branch, nick_name goes into subtitleText only when the type column is
            // 4.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 4){
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")))){
                    playlistToasterViewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
                }
            }

            String sPlaylistPicUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));
            String sArtworkUrl1 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
            String sArtworkUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
            String sArtworkUrl3 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
            String sArtworkUrl4 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));

            // The precedence matches the room branch. Here, though, each branch sets the
            // visibility of both the big image and the grid itself, and the single-artwork case
            // uses loadUrl instead of loadUrlCentered.
            if(!TextUtils.isEmpty(sPlaylistPicUrl)){
                playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);//顯示一張大圖
                playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);//隱藏一堆小圖

                ImageUtility.loadUrl(context, sPlaylistPicUrl, playlistToasterViewHolder.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
            }else if(!TextUtils.isEmpty(sArtworkUrl1) && !TextUtils.isEmpty(sArtworkUrl4)){
                playlistToasterViewHolder.coverImage.setVisibility(View.GONE);//隱藏一張大圖
                playlistToasterViewHolder.gridLayout.setVisibility(View.VISIBLE);//顯示一堆小圖

                // In this layout the grid slots map one to one, from URL 1 to cover1 through URL 4
                // to cover4.
                ImageUtility.loadUrlCentered(context, sArtworkUrl1, playlistToasterViewHolder.cover1, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, sArtworkUrl2, playlistToasterViewHolder.cover2, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, sArtworkUrl3, playlistToasterViewHolder.cover3, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, sArtworkUrl4, playlistToasterViewHolder.cover4, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            }else if(!TextUtils.isEmpty(sArtworkUrl1)){
                playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);//顯示一張大圖
                playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);//隱藏一堆小圖

                ImageUtility.loadUrl(context, sArtworkUrl1, playlistToasterViewHolder.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
            }
        }
    }

    private int resolveViewType(){
        // Only a capacity of exactly 1000 selects the room layout. Any other value, including 0,
        // selects the compact layout.
        if(getCapacity() == 1000){
            return 20;//房間房間
        }else {
            return 10;//單曲列表/多媒體列表
        }
    }

}
