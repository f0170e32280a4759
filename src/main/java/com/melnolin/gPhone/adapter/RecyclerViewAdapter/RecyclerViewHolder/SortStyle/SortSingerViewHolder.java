/*
 * Keeps the avatar, name and icon views of one singer row in a sort-style list, found once in the
 * constructor and exposed as public fields for the binding code.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.View.CircularImageView;
import com.melnolin.gPhone.R;

import touch.TouchStateViewHolder;

public class SortSingerViewHolder extends RecyclerView.ViewHolder implements TouchStateViewHolder
{
    public CircularImageView avatarImage;
    public TextView nameText;
    public ImageView iconImage;


    public SortSingerViewHolder (View itemView)
    {
        super(itemView);

        iconImage = itemView.findViewById(R.id.id_icon_img);
        avatarImage = itemView.findViewById(R.id.singer_avatar_image);
        // nameText is found by song_name_text, the same id the album row uses for its subtitle.
        nameText = itemView.findViewById(R.id.song_name_text);
    }

    @Override
    public void onTouchDown() {}

    @Override
    public void onTouchUp() {}
}
