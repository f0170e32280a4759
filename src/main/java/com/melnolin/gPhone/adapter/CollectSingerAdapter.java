/*
 * Shows saved singers from a database Cursor: newView inflates a singer row and stores its
 * ViewHolder in the tag, and bindView loads the singer_pic image and sets the singer name from the
 * current row. The ImageFetcher is configured once in the constructor. getDataList converts every
 * cursor row into a Singer while preserving the cursor position.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.Singer;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class CollectSingerAdapter extends CursorAdapter {
	private final static int layout = R.layout.adapter_singer_list;
	private Context mContext;
	private ImageFetcher mImageFetcher;

	public CollectSingerAdapter(Context context, Cursor c, ImageFetcher im) {
		super(context, c, 0);
		mContext = context;
		initImageFetcher(im);
	}

	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		int longest = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_list_thumbnail_size);
		mImageFetcher.setImageSize(longest);
		// Rows show the default singer drawable while a picture loads, and fade-in is turned off
		// for these thumbnails.
		mImageFetcher.setLoadingImage(R.drawable.white_default_singer);
		mImageFetcher.setImageFadeIn(false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if ((view == null) || (cursor == null))
			return;
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// The cursor must provide both singer_pic and singer columns, or getColumnIndexOrThrow
		// throws.
		mImageFetcher.loadImage(cursor.getString(cursor.getColumnIndexOrThrow("singer_pic")), holder.albumImg);
		holder.singerNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null, true);
		ViewHolder holder = new ViewHolder();
		holder.albumImg = (ImageView) view.findViewById(R.id.albumImg);
		holder.singerNameText = (TextView) view.findViewById(R.id.singerNameText);
		view.setTag(holder);
		return view;
	}

	class ViewHolder {
		ImageView albumImg;
		CheckBox  selectBox;
		TextView  singerNameText;
	}

    public ArrayList<Singer> getDataList() {
        Cursor cursor = getCursor();
        if (cursor != null) {
            int pos = cursor.getPosition();
            ArrayList<Singer> list = new ArrayList<Singer>();
            // An empty cursor is after its last row at once, so the result is an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Singer singer = Singer.fromCursor(cursor);
                list.add(singer);
                cursor.moveToNext();
            }
            // Puts the cursor back where it was, since the list reads rows through the same
            // cursor.
            cursor.moveToPosition(pos);
            return list;
        } else {
            return new ArrayList<Singer>();
        }
    }
}
