/*
 * Caches the root, circular avatar, name text and arrow icon of one singer search result row, each
 * looked up once when the holder is built.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

public class SearchSingerViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public CircularImageView avatarImage;
    public TextView nameTextView;
    public ImageView arrowImage;

    /**
     * The avatar, name and arrow ids are shared with the user and overview search holders, and
     * only the root id differs. Each layout must define its own root id for itemLayout to be
     * non-null.
     */
    public SearchSingerViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.suggest_artists_root_layout);
        avatarImage = itemView.findViewById(R.id.suggest_artists_avatar_circleimageview);
        nameTextView = itemView.findViewById(R.id.album_textview);
        arrowImage = itemView.findViewById(R.id.suggest_artists_more_imageview);
    }
}
