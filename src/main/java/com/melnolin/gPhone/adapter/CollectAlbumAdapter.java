/*
 * Shows saved albums from a database Cursor, with newView building a row and its ViewHolder and
 * bindView filling that holder from the current cursor row. bindView reads the pic_url,
 * album_title, singer and r_date columns by name, so a cursor lacking any of them makes
 * getColumnIndexOrThrow throw. getDataList converts the whole cursor into Album objects for
 * callers that need a plain list.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class CollectAlbumAdapter extends CursorAdapter {
	private final static int layout = R.layout.adapter_album_list;
	private Context mContext;
	private ImageFetcher mImageFetcher;

	public CollectAlbumAdapter(Context context, Cursor c, ImageFetcher im) {
		// Flags of 0 turn on neither auto-requery nor content-observer registration in
		// CursorAdapter.
		super(context, c, 0);
		mContext = context;
		initImageFetcher(im);
	}

	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		int longest = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_list_thumbnail_size);
		mImageFetcher.setImageSize(longest);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if ((view == null) || (cursor == null))
			return;
		
		// The holder is the one newView stored in the tag of each row it creates.
		ViewHolder holder = (ViewHolder) view.getTag();
		mImageFetcher.loadImage(cursor.getString(cursor.getColumnIndexOrThrow("pic_url")), holder.albumImg);
		holder.albumNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("album_title")));
		holder.singerNameText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
		holder.salesDateText.setText(cursor.getString(cursor.getColumnIndexOrThrow("r_date")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null, true);
		ViewHolder holder = new ViewHolder();
		holder.albumImg = (ImageView) view.findViewById(R.id.albumImg);
		holder.albumImgTag = (ImageView) view.findViewById(R.id.albumImgTag);
		holder.albumNameText = (TextView) view.findViewById(R.id.albumNameText);
		holder.singerNameText = (TextView) view.findViewById(R.id.singerNameText);
		holder.salesDateText = (TextView) view.findViewById(R.id.salesDateText);
		// The shared album layout contains an arrow image that this adapter hides.
		view.findViewById(R.id.arrowImg).setVisibility(View.GONE);
		view.setTag(holder);
		return view;
	}

	class ViewHolder {
		ImageView albumImg;
		ImageView albumImgTag;
		TextView albumNameText;
		TextView singerNameText;
		TextView salesDateText;
	}

    public ArrayList<Album> getDataList() {
        Cursor cursor = getCursor();
        if (cursor != null) {
            // The cursor is the same one the list reads from, so its position is saved here and
            // restored after the scan.
            int pos = cursor.getPosition();
            ArrayList<Album> list = new ArrayList<Album>();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop never runs
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Album album = Album.fromCursor(cursor);
                list.add(album);
                cursor.moveToNext();
            }
            cursor.moveToPosition(pos);
            return list;
        } else {
            return new ArrayList<Album>();
        }
    }
}
