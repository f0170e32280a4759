/*
 * Builds list rows for lyric search results. Each Song in the adapter's data list fills a row with
 * title, album, singer, a thumbnail and a lyric excerpt in which the latest search keyword is
 * highlighted. The row layout is chosen once from the theme value, and the shared ImageFetcher is
 * sized to the list thumbnail dimension before any row is drawn. For each row, getView reuses a
 * recycled view's ViewHolder, loadImage prefers a locally stored album picture over a URL fetch,
 * and parseLyric reads the keyword back from the saved search history.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.lang.reflect.Type;
import java.util.ArrayList;

//搜索词曲列表
public class SearchLyricListAdapter extends MelnolinListAdapter<Song>{
	public ImageFetcher mImageFetcher;
	/**
	 * Holds the span built by the latest parseLyric call; a new SpannableString replaces it on
	 * every call, so each row's text gets its own object.
	 */
	private SpannableString msp = null;
	public static final int BLACK_THEME = 0;

	private static final int default_layout = R.layout.adapter_searchlyric_list;
	private static final int black_layout = R.layout.adapter_searchlyric_list_black;

	/**
	 * Layout inflated for new rows; it stays the default layout unless the themed constructor
	 * receives BLACK_THEME.
	 */
	public int layout = default_layout;

	public SearchLyricListAdapter(Context context, ArrayList<Song> ds, ImageFetcher iF) {
		super(context, ds);
		initImageFetcher(iF);
	}
	
	public SearchLyricListAdapter(Context context, ArrayList<Song> ds, ImageFetcher iF, int theme) {
		super(context, ds);
		
		// Only BLACK_THEME (0) selects the black layout; every other value falls back to the
		// default one.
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
		// Sizing the fetcher here means every image it loads for this adapter targets the
		// thumbnail dimension.
		mImageFetcher.setImageSize(context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size));
	}
	
	public void loadImage(Song song, ImageView iv) {
		Cursor cursor = null;
		try {
			int imageSize = -1;
			imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
			// Looks up a stored picture for the song's album; when a row is found the file is
			// decoded from disk and the picture URL is not used.
			cursor = MelnolinContentManager.findLocalPicByAlbumId(context.getContentResolver(), song.getAlbumId());
			if (cursor != null && cursor.moveToFirst()) {
				LocalSong localSong = LocalSong.fromLocalSongCursor(cursor);
				Bitmap bitmap = ImageFetcher.decodeSampledBitmapFromFile(localSong.getPicDataPath(), imageSize, imageSize, null, true);
				iv.setImageBitmap(bitmap);
			} else {
				mImageFetcher.loadImage(song.getPicUrl(), iv);
			}
		} catch (Exception e) { 
			iv.setImageBitmap(null);
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	//高亮歌词中的检索关键字
	private SpannableString parseLyric(String lyric){
		int SearchKeyNotFound = -1;
		String KeyStr = getSearchKeyWord();
		
		msp = new SpannableString(lyric);
	
		// The length checks skip the search when the keyword is empty or longer than the lyric,
		// returning the text without spans.
		if(lyric.length() > 0 && KeyStr.length() > 0 && lyric.length() >= KeyStr.length()){
			for(int startindexofposition = 0; startindexofposition < lyric.length(); startindexofposition += KeyStr.length()){
				// Matching ignores case because both strings are upper-cased, and the loop step
				// jumps past each hit, so hits never overlap. Example: keyword "la" in "...la
				// la..." matches at 3, the search resumes at 5, then matches at 6.
				startindexofposition = lyric.toUpperCase().indexOf(KeyStr.toUpperCase(), startindexofposition);				
				if(startindexofposition == SearchKeyNotFound){
					break;
				}
				else{
					// Each match gets white text on the menuTextPress background, spanning exactly
					// the keyword's length.
					msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), startindexofposition, startindexofposition + KeyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.menuTextPress)), startindexofposition, startindexofposition + KeyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			return msp;
		}
		else	{
			return msp;
		}
	}
	
	
	//获得检索关键字
	private String getSearchKeyWord(){
		Type type = new TypeToken<ArrayList<String>>(){}.getType();
		// The keyword is the first entry of the search history list stored as JSON under
		// "SEARCH_HISTORY_GSON"; with no history it is "", which leaves the lyric unhighlighted.
		ArrayList<String> li = (ArrayList<String>) AccountSharedPreferences.getObject(context, "SEARCH_HISTORY_GSON", type);
		if(li == null || li.isEmpty()){
			return "";
		}
		else {
			return li.get(0);
		}
	}
	
	// gui cover circle in scroll.
	class ViewHolder {
		ImageView albumImg;
		ImageView albumImgTag;
		TextView  songNameText;
		TextView  albumNameText;
		TextView  singerNameText;
		TextView  searchLyricText;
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
				h.searchLyricText= (TextView)  v.findViewById(R.id.searchLyricText);
			} else {
				// A recycled row already carries the ViewHolder stored by an earlier call, so the
				// child lookups are skipped.
				h = (ViewHolder) mConvertView.getTag();
				v = mConvertView;
			}

			loadImage(m, h.albumImg);
			h.songNameText.setText(m.getTitle());
			h.albumNameText.setText(m.getAlbumTitle());
			h.singerNameText.setText(m.getSinger());
			// The lyric is wrapped in ellipses before highlighting, so match offsets include the
			// three leading dots and the text passed in is never empty.
			h.searchLyricText.setText(parseLyric("..." + m.getLyc() + "..."));
			
			// Filetype 2 shows the tag overlay on the album image and every other type hides it;
			// both branches are needed because a recycled row keeps its previous visibility.
			if(m.getFiletype() == 2){
				h.albumImgTag.setVisibility(View.VISIBLE);
			}
			else{
				h.albumImgTag.setVisibility(View.GONE);
			}
			
			// Storing the holder lets the next reuse of this view find it through getTag.
			v.setTag(h);

		}

		// Null when the data list is null.
		return v;
	}


}
