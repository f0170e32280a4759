/*
 * Builds song list rows from an ArrayList of Song objects, each showing title, album, singer, an
 * album thumbnail and a tag overlay for filetype 2. The row layout is chosen once from the theme
 * value, and the shared ImageFetcher is sized to the thumbnail dimension in initImageFetcher.
 * getView reuses a recycled view's ViewHolder when given one, fills its fields from the Song at
 * that position, and calls loadImage, which tries a stored album picture before the picture URL.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

//歌曲列表
public class SongListAdapter extends MelnolinListAdapter<Song>{
	public ImageFetcher mImageFetcher;
	public static final int BLACK_THEME = 0;

	private static final int default_layout = R.layout.adapter_song_list;
	private static final int black_layout = R.layout.adapter_song_list_black;

	/**
	 * Layout inflated for new rows; it stays the default unless the themed constructor receives
	 * BLACK_THEME.
	 */
	public int layout = default_layout;

	public SongListAdapter(Context context, ArrayList<Song> ds, ImageFetcher iF) {
		super(context, ds);
		initImageFetcher(iF);
	}
	
	public SongListAdapter(Context context, ArrayList<Song> ds, ImageFetcher iF, int theme) {
		super(context, ds);
		
		// Only BLACK_THEME (0) picks the black layout; any other value keeps the default.
		switch (theme) {
		case BLACK_THEME:
			layout = black_layout;
			break;
		default:
			layout = default_layout;
			break;
		}

		initImageFetcher(iF);
	}
	
	private void initImageFetcher(ImageFetcher iF){
		mImageFetcher = iF;
		// Sets the target size for every image this fetcher loads, matching the size loadImage
		// decodes stored files at.
		mImageFetcher.setImageSize(context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
	}
	
	/**
	 * Prefers a locally stored picture found by the song's album id, decoded at the thumbnail
	 * size. Only without one does the fetcher load the picture URL. On an exception the image is cleared, and
	 * the cursor is always closed.
	 */
	public void loadImage(Song song, ImageView iv) {
		Cursor cursor = null;
		try {
			int imageSize = -1;
			imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
			cursor = MelnolinContentManager.findLocalPicByAlbumId(context.getContentResolver(), song.getAlbumId());
			if (cursor != null && cursor.moveToFirst()) {
				LocalSong localSong = LocalSong.fromLocalSongCursor(cursor);
				Bitmap bitmap = ImageFetcher.decodeSampledBitmapFromFile(localSong.getPicDataPath(), imageSize, imageSize, null, true);
				iv.setImageBitmap(bitmap);
			} else {
				mImageFetcher.loadImage(song.getPicUrl(), iv);
			}
		} catch (Exception e) { 
			iv.setImageDrawable(null);
			// The warning is logged after the view is cleared, so the row shows no stale picture.
			Log.w("SongListAdapter", "loadImage failed", e);
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	// gui cover circle in scroll.
	class ViewHolder {
		ImageView albumImg;
		ImageView albumImgTag;
		TextView  songNameText;
		TextView  albumNameText;
		TextView  singerNameText;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) {
		View v = null;

		if (dataList != null) {

			ViewHolder h;
			Song m = dataList.get(position);

			if (mConvertView == null) {
				LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = linf.inflate(layout, null, true);

				h = new ViewHolder();
				h.albumImg = (ImageView) v.findViewById(R.id.albumImg);
				h.albumImgTag = (ImageView) v.findViewById(R.id.albumImgTag);
				h.songNameText = (TextView) v.findViewById(R.id.songNameText);
				h.albumNameText = (TextView)  v.findViewById(R.id.albumNameText);
				h.singerNameText = (TextView)  v.findViewById(R.id.singerNameText);
			} else {
				// A recycled row already holds the ViewHolder stored by an earlier call, so no
				// child lookups are needed.
				h = (ViewHolder) mConvertView.getTag();
				v = mConvertView;
			}

			// The picture loads before the text is set; if the picture fails, loadImage catches
			// the exception, so the text fields are still filled.
			loadImage(m, h.albumImg);
			h.songNameText.setText(m.getTitle());
			h.albumNameText.setText(m.getAlbumTitle());
			h.singerNameText.setText(m.getSinger());
			
			// Filetype 2 shows the tag overlay; both branches set visibility because a recycled
			// row keeps its previous state.
			if(m.getFiletype() == 2){
				h.albumImgTag.setVisibility(View.VISIBLE);
			}
			else{
				h.albumImgTag.setVisibility(View.GONE);
			}
			
			// Storing the holder lets a later reuse of this view read it through getTag.
			v.setTag(h);

		}

		// Null when the data list is null.
		return v;
	}


}
