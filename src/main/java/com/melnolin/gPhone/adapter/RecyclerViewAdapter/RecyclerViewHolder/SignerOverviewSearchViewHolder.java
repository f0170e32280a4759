/*
 * Caches the root, avatar, name and arrow views of one artist row in an overview search list.
 * Apart from the root, it reads the same ids as the singer search holder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

public class SignerOverviewSearchViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemLayout;
    public CircularImageView avatarImage;
    public TextView nameTextView;
    public ImageView arrowImage;

    /**
     * itemLayout is found only through signer_overview_search_root_layout. A layout without that
     * id leaves itemLayout null even if the other three views resolve.
     */
    public SignerOverviewSearchViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.signer_overview_search_root_layout);
        avatarImage = itemView.findViewById(R.id.suggest_artists_avatar_circleimageview);
        nameTextView = itemView.findViewById(R.id.album_textview);
        arrowImage = itemView.findViewById(R.id.suggest_artists_more_imageview);
    }
}
