/*
 * Looks up a row's LinearLayout, RadiusImageView cover and TextView title once in the constructor
 * and keeps them in public fields, so callers reach them without repeated findViewById calls.
 */
package app.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RadiusImageView.RadiusImageView;

public class AlbumRowHolder extends BaseHolder {
    public LinearLayout rowLayout;
    public RadiusImageView coverImage;
    public TextView titleView;

    public AlbumRowHolder(View view) {
        // A missing id leaves that field null, and a view of another type under an id throws
        // ClassCastException here.
        rowLayout = (LinearLayout) view.findViewById(R.id.mHotArtistMvLinearLayout);
        coverImage = (RadiusImageView) view.findViewById(R.id.mArtistMvRadiusImageView);
        titleView = (TextView) view.findViewById(R.id.cover_txt);
    }
}
