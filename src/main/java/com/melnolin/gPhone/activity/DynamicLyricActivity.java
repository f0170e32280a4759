/*
 * Shows the lyrics of the song the bound media service is playing and, for timed lyrics,
 * highlights and scrolls to the line that matches the playback position. onServiceConnected and
 * onSongChanged pass a Song to getCurrSongLyric, which reads the lyric from a local song row or
 * fetches it with a REST task. setLyricLayout then chooses parseLyric for timed lyrics or
 * parseStaticLyric for plain text. parseLyric fills lyricMap with "mm:ss.xx" keys, which
 * onPositionUpdate searches through getDynamicTime and getCorrectTime. Three size buttons set a
 * text size that is saved in shared preferences and applied to every lyric row by resetTextSize.
 */
package com.melnolin.gPhone.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.util.NSString;
import com.melnolin.gPhone.widget.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives player callbacks through MediaPlayerListener; only the song-changed and position
 * callbacks do any work, and the state, buffering and playlist callbacks are empty.
 */
public class DynamicLyricActivity extends BindMediaServiceActivity implements 
	MediaPlayerService.MediaPlayerListener
{
    private static String TAG = DynamicLyricActivity.class.getName();
	
	/**
	 * The size codes are used directly as sp text sizes, and they are the values saved in
	 * preferences.
	 */
	private static final int LARGE_TEXT_CODE = 20;
	private static final int MEDIUM_TEXT_CODE = 17;
	private static final int SMALL_TEXT_CODE = 14;

	/**
	 * Read from preferences in initView and changed only through switchTextSize and
	 * resetTextBtnView.
	 */
	private int textSizeCode = MEDIUM_TEXT_CODE;
	
	private LinearLayout largeTextBtn;
	private LinearLayout mediumTextBtn;
	private LinearLayout smallTextBtn;
	
	private ImageView largeImg;
	private ImageView mediumImg;
	private ImageView smallImg;	
	
	private LinearLayout lyricLayout;
	/** Time tag -> lyric views shown at that time */
	private HashMap<String, ArrayList<TextView>> lyricMap = new HashMap<String, ArrayList<TextView>>(); 
	/**
	 * Key of the lyricMap entry that onPositionUpdate last highlighted, so its views can be set
	 * back to white when the next key is reached; null until the first highlight.
	 */
	private String currentTime = null;
	
	private Timer timer;
	private TimerTask timeTask;
	
	/**
	 * Text size last applied by resetTextSize; -1 means no size has been applied yet.
	 */
	private int fontSize = -1;

	/**
	 * True while a finger is on the scroll view and for 1.5 s after it lifts; while it is set,
	 * onPositionUpdate recolours lines without scrolling to them.
	 */
	boolean  contentViewInTouchFlag = false;
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the activity's start and stop to Google Analytics through EasyTracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Runs the delayed reset of the touch flag that the scroll view's touch listener posts.
	 */
	private final Handler handler = new Handler();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_dynamic_lyric);
    }
	
	@Override
	protected void initView() 
	{
		super.initView ();
		// Read before the views below are looked up. When no size is stored, getNoteTextSize calls
		// switchTextSize with MEDIUM_TEXT_CODE, which returns at its equality check while
		// textSizeCode still holds its initial MEDIUM_TEXT_CODE.
		textSizeCode = getNoteTextSize();
		
		largeTextBtn = (LinearLayout) this.findViewById(R.id.largeTextBtn);
		mediumTextBtn = (LinearLayout) this.findViewById(R.id.mediumTextBtn);
		smallTextBtn = (LinearLayout) this.findViewById(R.id.smallTextBtn);
		
		largeImg = (ImageView) this.findViewById(R.id.largeImg);
		mediumImg = (ImageView) this.findViewById(R.id.mediumImg);
		smallImg = (ImageView) this.findViewById(R.id.smallImg);
		
		lyricLayout = (LinearLayout) findViewById(R.id.lyricLayout);		
	}
	
	@Override
	public void initHandler() 
	{
		super.initHandler ();
		
		largeTextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchTextSize(LARGE_TEXT_CODE);
			}
		});
		
		mediumTextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchTextSize(MEDIUM_TEXT_CODE);
			}
		});
		
		smallTextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchTextSize(SMALL_TEXT_CODE);
			}
		});
		
		// Lights the stored size's button without turning any other button off, then applies the
		// size and saves it again.
		this.resetTextBtnView(textSizeCode);
	}
	
	/**
	 * Moves the highlight from the current size button to the chosen one, then resizes every lyric
	 * row and saves the choice; choosing the size already selected does nothing. For example,
	 * going from MEDIUM_TEXT_CODE to LARGE_TEXT_CODE sets the medium button to its off drawables
	 * and the large button to its on drawables, and the rows are redrawn at 20 sp.
	 */
	private void switchTextSize(int selectedIdx) {
		Log.i(TAG, "switchTextSize selectedIdx: " + selectedIdx);
		Log.i(TAG, "switchTextSize textSizeCode: " + textSizeCode);
		if(selectedIdx == textSizeCode) {
			return;
		}
		
		switch (textSizeCode) {
	        case SMALL_TEXT_CODE:
	        	smallTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_off);
	        	smallImg.setImageResource(R.drawable.player_fontsize_small_off);
	        	break;
	        case MEDIUM_TEXT_CODE:
	        	mediumTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_off);
	        	mediumImg.setImageResource(R.drawable.player_fontsize_medium_off);
	        	break;
	        case LARGE_TEXT_CODE:
	        	largeTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_off);
	        	largeImg.setImageResource(R.drawable.player_fontsize_large_off);
	        	break;
	    }
		
		switch (selectedIdx) {
        case SMALL_TEXT_CODE:
        	smallTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_on);
        	smallImg.setImageResource(R.drawable.player_fontsize_small_on);
        	break;
        case MEDIUM_TEXT_CODE:
        	mediumTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_on);
        	mediumImg.setImageResource(R.drawable.player_fontsize_medium_on);
        	break;
        case LARGE_TEXT_CODE:
        	largeTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_on);
        	largeImg.setImageResource(R.drawable.player_fontsize_large_on);
        	break;
		}
		
		textSizeCode = selectedIdx;
		resetTextSize(textSizeCode);
		this.setNoteTextSize(textSizeCode);
	}
		
	/**
	 * Renders lyrics as plain rows with no timing; lyricMap is cleared, so onPositionUpdate finds
	 * nothing to highlight. For example, "[00:12.30]Hello" shows "Hello", "[ti:Title]" is dropped
	 * because split leaves one element, and a line with no "]" is shown unchanged.
	 */
	private void parseStaticLyric(String lyric) {
		Log.i(TAG, "parseStaticLyric() Start");
		lyricLayout.removeAllViews();
		lyricMap.clear();
		BufferedReader reader = new BufferedReader(new StringReader(lyric));
		try {
			String line;
			while((line = reader.readLine()) != null) {
				// This checks each line. Lines with a "]" but no text after their tags are
				// dropped, and tags are stripped from the rest.
				if(line.indexOf("]") == -1) {
					TextView lyricTv = getLyricTextView(line);
					lyricLayout.addView(lyricTv);
					
				} else {
					String[] data = line.split("]");
					int len = data.length;
					if(len > 1) { // time tags followed by lyric
						String lyricStr = data[len - 1];
						// A last segment that still holds "[" and ":" is an unclosed tag rather
						// than text, so it is shown as an empty row.
						if(lyricStr.indexOf("[") > -1 && lyricStr.indexOf(":") > -1) {
							lyricStr = "";
						}
						TextView lyricTv = getLyricTextView(lyricStr);
						lyricLayout.addView(lyricTv);
					}
				}
			}
			// Two rows holding a single space are added after the last lyric line.
			String emptyString = " ";
			TextView lyricTv = getLyricTextView(emptyString);
			lyricLayout.addView(lyricTv);
			
			lyricTv = getLyricTextView(emptyString);
			lyricLayout.addView(lyricTv);
			
		} catch (Exception e) {
			// Rows already added stay in place, and the no-lyric message is appended after them.
			lyricLayout.addView(getEmptyWording(this, getString(R.string.LABEL_PLAYER_NoLyric)));
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Rows are created at MEDIUM_TEXT_CODE, so the chosen size has to be applied once all rows
		// exist.
		this.resetTextSize(textSizeCode);
	}
	
	/**
	 * Null or empty input shows the no-lyric message, and input with no "]" anywhere goes to
	 * parseStaticLyric. A line "[t1][t2]text" gives one view per tag, stored under the tag without
	 * its "[": "[00:05.00][01:10.00]Hi" adds views under "00:05.00" and "01:10.00".
	 */
	private void parseLyric(String lyric) {
		Log.i(TAG, "parseLyric() Start");
		lyricLayout.removeAllViews();
		lyricMap.clear();
		
		if (lyric == null || lyric.length() == 0) {
			lyricLayout.addView(getEmptyWording(this, getString(R.string.LABEL_PLAYER_NoLyric)));
			return;
		}
		
		if(lyric.indexOf("]") == -1) {
			parseStaticLyric(lyric);
		} else {
			String endTag = "empty";
			BufferedReader reader = new BufferedReader(new StringReader(lyric));
			try {
				String line;
				while((line = reader.readLine()) != null) {
					// Untagged lines are added to the layout right away, so the timed rows, which
					// are later inserted in sorted order at indexes 0, 1, and so on, end up above
					// them.
					if (line.indexOf("]") == -1){
						TextView lyricTv = getLyricTextView(line);
						lyricLayout.addView(lyricTv);	
						continue;
					}
					
					String[] data = line.split("]");
					int len = data.length;
					if(len > 1) { // time tags followed by lyric
						String lyricStr = data[len - 1];
						if(lyricStr.indexOf("[") > -1 && lyricStr.indexOf(":") > -1) {
							lyricStr = "";
						}
						for(int i = 0; i < len - 1; i++) {
							TextView lyricTv = getLyricTextView(lyricStr);
							
							// In the multi-tag case each "-" in the tag becomes "0" before the tag
							// is used as a key; the single-tag branch below keeps the tag as
							// written.
							String time = (data[i].substring(1)).replace("-", "0");
							
							ArrayList<TextView> textList = lyricMap.get(time);
							if(textList == null) {
								textList = new ArrayList<TextView>();
							}
							textList.add(lyricTv);
							lyricMap.put(time, textList);
						}
						
					} else if(len == 1) { // time tag only
						// A bare tag such as "[00:30.00]" still gets a blank row under its key, so
						// the highlight can move to an empty line at that time.
						TextView lyricTv = getLyricTextView(" ");
						
						String time = data[0].substring(1);
						ArrayList<TextView> textList = lyricMap.get(time);
						if(textList == null) {
							textList = new ArrayList<TextView>();
						}
						textList.add(lyricTv);
						lyricMap.put(time, textList);
						
					} else {  // no time tag
						// Reached when split returns no elements, for example on a line made only
						// of "]" characters. These rows share the "empty" key, which getNum turns
						// into -1, so getCorrectTime never returns it.
						TextView lyricTv = getLyricTextView(" ");
						
						String time = endTag;
						ArrayList<TextView> textList = lyricMap.get(time);
						if(textList == null) {
							textList = new ArrayList<TextView>();
						}
						textList.add(lyricTv);
						lyricMap.put(time, textList);
					}
				}
				
				// Keys are fixed-width "mm:ss.xx" strings, so string order is time order; keys
				// that start with a letter, such as "empty", sort after keys that start with a
				// digit.
				List<Map.Entry<String, ArrayList<TextView>>> list_Data = new ArrayList<Map.Entry<String, ArrayList<TextView>>>(lyricMap.entrySet());
				Collections.sort(list_Data, new Comparator<Map.Entry<String, ArrayList<TextView>>>() {
					@Override
					public int compare(Map.Entry<String, ArrayList<TextView>> o1, Map.Entry<String, ArrayList<TextView>> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
				
				for(Map.Entry<String, ArrayList<TextView>> entry : list_Data) {
					// Only the first view of each key is added, at the key's position in the
					// sorted list; any other views under the same key stay in lyricMap, where they
					// are recoloured but never displayed.
					lyricLayout.addView(entry.getValue().get(0), list_Data.indexOf(entry));
				}
				
				// One blank padding row is appended after all other rows.
				TextView lyricTv = getLyricTextView(" ");
				
				String time = endTag;
				ArrayList<TextView> textList = lyricMap.get(time);
				if(textList == null) {
					textList = new ArrayList<TextView>();
				}
				lyricLayout.addView(lyricTv);
				
				textList.add(lyricTv);
				
				lyricTv = getLyricTextView(" ");
				textList.add(lyricTv);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			resetTextSize(textSizeCode);
		}		
	}
	
	/**
	 * Builds one full-width lyric row with 5-pixel top and bottom margins and white text.
	 * MEDIUM_TEXT_CODE is only a provisional size that resetTextSize later replaces.
	 */
	private TextView getLyricTextView(String line) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
		params.setMargins(0, 5, 0, 5); 
        tv.setLayoutParams(params);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, MEDIUM_TEXT_CODE);
        tv.setText(line);
        tv.setSelected(true);
        
        return tv;
	}
	
	/**
	 * Sets every child of lyricLayout to the given sp size. Each child is cast to TextView, so any
	 * other view type in lyricLayout would throw here. The no-lyric message is also resized when
	 * it is among the children.
	 */
	private void resetTextSize(int textSize) {
		int childTotal = lyricLayout.getChildCount();
		for(int i = 0; i < childTotal; i++) {
			((TextView) lyricLayout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		
		if(fontSize != -1) {
			ScrollView contentView = (ScrollView)findViewById(R.id.scrollView);
			int offset = contentView.getScrollY();
			int scaledOffset = offset * textSize / fontSize;
		}
		
		fontSize = textSize;
	}
	
	private String getCorrectTime(String time) {
		List<String> list = new ArrayList<String>();
		Iterator<String> itr = lyricMap.keySet().iterator();
		while(itr.hasNext()) {
			list.add(itr.next());
		}
		Collections.sort(list);
		
		String lowerBound = "NO";
		
		int timeInt = getNum(time);
		int strInt;
		// Keys are sorted as strings, so the loop keeps the last key numerically below the
		// position and stops at the first key at or above it. An exact match returns that time.
		// "NO" means no key comes before the position. Keys that are not 8 characters long count
		// as -1 and are skipped.
		for(String str : list) {
			strInt = getNum(str);
			if(strInt < 0) {
				continue;
			} else if(strInt < timeInt) {
				lowerBound = str;
			} else if(strInt == timeInt) {
				lowerBound = time;
				break;
			} else {
				break;
			}
		}
		
		return  lowerBound;
	}
	
	/**
	 * Turns an 8-character "mm:ss.xx" key into the integer mmssxx by dropping the separator
	 * positions, so "01:23.45" becomes 12345. Seconds below 60 and hundredths below 100 make
	 * integer order match time order. Any other length, or non-digit content, gives -1.
	 */
	private int getNum(String str) {
		int i = -1;
		if(str != null && str.length() > 0) {
			if(str.length() == 8) {
				String numStr = str.substring(0, 2) + str.substring(3, 5) + str.substring(6, 8);
				try {
					i = Integer.parseInt(numStr);
				} catch(NumberFormatException e) {
					e.printStackTrace();
				} 
			}
		}
		
		return i;
	}
	
	private PowerManager pManager;

	private PowerManager.WakeLock mWakeLock;
	@Override
    protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		try{
			playBtn.setVisibility(View.INVISIBLE);
		}catch(Exception e){}
		if(Utils.hasHoneycombMR2()){
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
		    pManager = ((PowerManager)getSystemService(POWER_SERVICE));
			mWakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
	      			TAG);
			mWakeLock.acquire();
		}
    }
	
	@Override
	public void onPause() {
	    super.onPause();
	    // On the window-flag path mWakeLock stays null, so there is nothing to release.
	    if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy Call");
		super.onDestroy();
	}
	
	/**
	 * Formats a playback position in milliseconds as an "mm:ss.xx" string in the key format,
	 * shifted 500 ms ahead. For position 83456 the total is 83956 ms, giving minute 1, second 23
	 * and hundredths 95, so "01:23.95". A total of zero or less gives "00:00.00", and 100 minutes
	 * or more gives a 9-character string that getNum turns into -1.
	 */
	private String getDynamicTime(int time){
		String s;
    	time += 500;
		if(time>0){
    	int minute = time / 1000 / 60;
    	int sec = time/1000 % 60;
    	int minsec = 0;
    	// Hundredths come from the whole total: 83956 / 10 = 8395, and 8395 % 100 = 95.
    	minsec = time / 10 % 100;
    	String mm;
    	if(minute < 10)
	    	mm = "0" + minute;
    	else
    		mm = "" + minute;
    	String ss;
    	if(sec < 10)
    		ss = "0" + sec;
    	else
    		ss = "" +sec;
    	String ms;
    	if(minsec < 10)
    		ms = "0" + minsec;
    	else
    		ms = "" + minsec;
    	
    	s = mm+":"+ss+"."+ms;
    	}
    	else{
    		s = "00:00.00";
    	}
    	return s;
    }
	
	void setContentViewInTouchFlag(boolean state) {
		this.contentViewInTouchFlag = state;
	}
	
	/**
	 * Saves the size code under "DynamicLyricTextSize", the same key that getNoteTextSize reads.
	 */
	private void setNoteTextSize(int mTextSize) {
		MelnolinSharedPreferences.putInt(this, "DynamicLyricTextSize", mTextSize);
	}
	
	private int getNoteTextSize() {
		int mTextSize = MelnolinSharedPreferences.getInt(this, "DynamicLyricTextSize");		
		// A stored 0 is treated as no saved choice and falls back to MEDIUM_TEXT_CODE.
		if (mTextSize == 0) {
			mTextSize = MEDIUM_TEXT_CODE;
			switchTextSize(MEDIUM_TEXT_CODE);
		}
		
		return mTextSize;
	}
	
	/**
	 * Unlike switchTextSize, this only turns the given size's button on. A code other than the
	 * three constants lights no button but is still applied as the sp size and saved.
	 */
	private void resetTextBtnView(int selectedIdx) {
		Log.i(TAG, "resetTextBtnView selectedIdx: " + selectedIdx);
		Log.i(TAG, "resetTextBtnView textSizeCode: " + textSizeCode);
		
		switch (selectedIdx) {
        case SMALL_TEXT_CODE:
        	smallTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_on);
        	smallImg.setImageResource(R.drawable.player_fontsize_small_on);
        	break;
        case MEDIUM_TEXT_CODE:
        	mediumTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_on);
        	mediumImg.setImageResource(R.drawable.player_fontsize_medium_on);
        	break;
        case LARGE_TEXT_CODE:
        	largeTextBtn.setBackgroundResource(R.drawable.player_fontsize_bg_on);
        	largeImg.setImageResource(R.drawable.player_fontsize_large_on);
        	break;
		}
		
		textSizeCode = selectedIdx;
		resetTextSize(textSizeCode);
		this.setNoteTextSize(textSizeCode);
	}
	
	/**
	 * Posted 1.5 s after a touch ends so that auto-scrolling resumes; a new touch removes it
	 * first, so it cannot fire during a touch.
	 */
	private final Runnable setContentViewInTouchFalse = new Runnable() {
		public void run() {
			setContentViewInTouchFlag(false);
		}
	};
	
	/**
	 * Uses the lyric stored on the matching local song row when it is non-empty. Otherwise, with
	 * no network it shows the empty lyric, and with a network it runs the "lrc_info" REST task
	 * with the account's auth prefix followed by "songid=<id>&". The fetched text is written back
	 * to the local row only when the song is local and its stored lyric was null, not when it was
	 * an empty string.
	 */
	private void getCurrSongLyric(Song newSong) {		
		final String currSongId = newSong.getSongId();

		final String tempLyricTitle = newSong.getTitle()+" | "+newSong.getSinger();
		String tempSongLyric = "";
		String tempSongLyricType = "";
		
		Log.e(TAG, "lyc songid:"+currSongId);
		
		Song mSong = isLocalSong(DynamicLyricActivity.this, currSongId);
		boolean islocalSong = false;
		if(mSong!=null)
			islocalSong = true;
		
		if(islocalSong)
		{
			Log.e(TAG, "lyc:"+mSong.getLyc());
			tempSongLyric = mSong.getLyc();
			tempSongLyricType = mSong.getLyricsType();
		}
		
		// For a song that is not local, tempSongLyric keeps its "" default, so isLyricnull is
		// false and the empty check below still sends it to the fetch path.
		boolean isLyricnull = tempSongLyric==null;
		
		if(!isLyricnull&&!tempSongLyric.equals("")){
			setLyricLayout(tempLyricTitle,tempSongLyric,tempSongLyricType,currSongId);
		}else{
			String prefix  = MelnolinAccountManager.getInstance().getAuthIdString();
			if (!Utils.networkIsConnected(this)) {
				setLyricLayout(tempLyricTitle,"","",currSongId);
			} else {
				final boolean wasLocalSong = islocalSong;
				final boolean wasLyricNull = isLyricnull;
				MelnolinRESTTask.Callback mCallback = new MelnolinRESTTask.Callback() 
				{			    	 
				    public void onCompleted(MelnolinRESTTask.Response response) {		    	 
				    	// On an error setLyricLayout is still called with an empty lyric, so the
				    	// title is set and the loading indicator is dismissed either way.
				    	if (response.getError() != null) {
	
							Log.e(TAG, "Exception while getlyric:" + response.getError());						    	
							setLyricLayout(tempLyricTitle,"","",currSongId);
				    	} else {
				    		Log.i(TAG, "getCurrSongLyric Callback OK!");
				    		NSString tempData = new NSString(response.getData());
							// The response body is searched for an "lrc" tag holding the lyric
							// text and a "lyrics_type" tag holding the type that setLyricLayout
							// checks.
							final String lyric = tempData.FindTag("lrc").text;
							final String lyrics_type = tempData.FindTag("lyrics_type").text;
							
							Log.e(TAG, "lyc lyric:" + lyric);
							
							// cache the fetched lyric in the local song entry
							if(wasLocalSong && wasLyricNull){
								ContentValues value = new ContentValues();
								value.put("lyc", lyric);
								value.put("lyc_type", lyrics_type);
								
								// Updates the local rows whose song_id matches; the log line
								// records how many changed.
								int rowUpdated = getContentResolver()
										.update(LocalSongContract.CONTENT_URI, value, "song_id=?", new String[]{currSongId});
								Log.e(TAG, "lyc lyric update count:" + rowUpdated);
							}
							
							setLyricLayout(tempLyricTitle,lyric,lyrics_type,currSongId);							
				    	}
				    }
				};			
				
				MelnolinRESTTask task = new MelnolinRESTTask(DynamicLyricActivity.this, "lrc_info");

				task.setCallback(mCallback);
				task.execute(prefix+"songid="+currSongId+"&");
			}
		}
		
		
	}

	/**
	 * Treats type "2" as timed and sends it through parseLyric, but only when the account may
	 * listen to the full song. Everything else is shown as static text through parseStaticLyric,
	 * or as the no-lyric message when it is empty. Each outcome sends one analytics event and
	 * dismisses the loading indicator.
	 */
	private void setLyricLayout(String tempTitleText,String mSongLyric,String lyrics_type,String mSongId)
	{				
		Log.i(TAG, mSongLyric);
		// Freemium access counts only when the player's category is STATION; the flag is passed to
		// allowListenFullSong.
		boolean isOpenFreemium = MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this) && MediaPlayerService.getCategory()==MediaPlayerService.Category.STATION;
		
		if(lyrics_type!=null&&lyrics_type.length()>0&&lyrics_type.equals("2")&&MelnolinAccountManager.getInstance().allowListenFullSong(this, isOpenFreemium)){
			MelnolinTracker.getInstance(this).sendEventToGA("\u756b\u9762\u700f\u89bd", "\u6b4c\u8a5e (\u6709-\u52d5\u614b)", "12 "+mSongId, 1L);
			if(titleText.getText()!=tempTitleText&&tempTitleText!=null&&tempTitleText.length()>0){
				titleText.setText(tempTitleText);
				
			}if(mSongLyric!=null){
				this.parseLyric(mSongLyric);
		
				final ScrollView contentView = (ScrollView)findViewById(R.id.scrollView);
				
				dismissLoading();
				
				// Posted rather than called directly, so the scroll to the top runs in a later
				// message, after the new rows were added.
				contentView.post(new Runnable() {
				    public void run() {
				    	contentView.scrollTo(0,0);
				    }
				});
				
			} else if(mSongLyric == null || mSongLyric.trim().length() == 0) {
				LinearLayout lyricLayout = (LinearLayout) findViewById(R.id.lyricLayout);
				lyricLayout.addView(getEmptyWording(this, getString(R.string.LABEL_PLAYER_NoLyric)));
				
				dismissLoading();
			}
			
		}else{
			if(titleText.getText()!=tempTitleText&&tempTitleText!=null&&tempTitleText.length()>0){
				titleText.setText(tempTitleText);
				
			}if(!TextUtils.isEmpty(mSongLyric)){
				MelnolinTracker.getInstance(this).sendEventToGA("\u756b\u9762\u700f\u89bd", "\u6b4c\u8a5e (\u6709-\u975c\u614b)", "12 "+mSongId, 1L);
				this.parseStaticLyric(mSongLyric);
				
				final ScrollView contentView = (ScrollView)findViewById(R.id.scrollView);
				
				dismissLoading();
				
				contentView.post(new Runnable() {
				    public void run() {
				    	contentView.scrollTo(0,0);
				        
				    }
				});
			} else if(mSongLyric == null || mSongLyric.trim().length() == 0) {   // no lyric: show the empty wording
				MelnolinTracker.getInstance(this).sendEventToGA("\u756b\u9762\u700f\u89bd", "\u6b4c\u8a5e (\u7121)", "12 "+mSongId, 1L);
				// Old rows are cleared first so the message is the only child.
				this.lyricLayout.removeAllViews();
				LinearLayout lyricLayout = (LinearLayout) findViewById(R.id.lyricLayout);
				lyricLayout.addView(getEmptyWording(this, getString(R.string.LABEL_PLAYER_NoLyric)));
				
				dismissLoading();
			}

		}
		
	}
	
	private void showLoading()
	{
		loadingCircle.setVisibility(View.VISIBLE);
	}
	
	private void dismissLoading()
	{
		loadingCircle.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the local song row that matches songId as a Song, or null when the cursor is null or
	 * empty; the cursor is closed on both paths.
	 */
	private Song isLocalSong(Context context, String songId) {
		Song localSong = null;
					
		Cursor c = MelnolinContentManager.findLocalSongBySongId(
				context.getContentResolver(), songId);
		if (c != null && c.moveToFirst()) {
			//Able to match local songs.
			localSong = LocalSong.fromLocalSongCursor(c);
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
		}
		return localSong;
	}
	
	/**
	 * Builds the centred 18 sp message row; its weight of 1 and fill-parent height let it take the
	 * free space in lyricLayout.
	 */
	private TextView getEmptyWording(Context context, String emptyWording) {
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		
        tv.setLayoutParams(params);
        tv.setTextColor(context.getResources().getColor(R.color.btnText));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setText(emptyWording);
        
        return tv;
	}

	@Override
	public void onStateChanged(MyMediaPlayer mp, PlayerState state) {
	}
	
	@Override
	public void onBufferingUpdate(MyMediaPlayer mp, int percent) {
		
	}

	/**
	 * Formats the position with getDynamicTime and resolves it to a key with getCorrectTime. If
	 * that key has views and the user is valid, the previously highlighted views turn white, the
	 * new ones take the pressed colour, and the scroll view moves so the row sits half the view's
	 * height below the top. With a height of 800, a row whose top is 1000 scrolls to 600, and a
	 * row at 300 scrolls to 0.
	 */
	@Override
	public void onPositionUpdate(MyMediaPlayer mp, int position) {
		String time = getCorrectTime(getDynamicTime(position));
		ArrayList<TextView> newTextList = lyricMap.get(time);
		if(newTextList != null && newTextList.size() > 0) {
			// For users that are not valid, nothing is recoloured and currentTime is left
			// unchanged.
			if(!MelnolinAccountManager.getInstance().isValidUser()) {
				return;
			}
			
			if(currentTime != null) {
				ArrayList<TextView> currentTextList = lyricMap.get(currentTime);
				if(currentTextList != null && currentTextList.size() > 0) {
					for(TextView tv : currentTextList) {
						tv.setTextColor(getResources().getColor(R.color.white));
					}
				}
			}
			
			final ScrollView contentView = (ScrollView)findViewById(R.id.scrollView);
			final int height = contentView.getHeight();
			
			for(final TextView tv : newTextList) {
				tv.setTextColor(getResources().getColor(R.color.menuTextPress));
				
				// The same listener is installed again for every highlighted view, each one
				// replacing the last. Returning false leaves the touch to the scroll view's own
				// handling.
				contentView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// suspend auto-scrolling while the user touches, resume 1.5s after release
						if(arg1.getAction() == MotionEvent.ACTION_DOWN) {
							handler.removeCallbacks(setContentViewInTouchFalse);
							setContentViewInTouchFlag(true);
						} else if(arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
							handler.removeCallbacks(setContentViewInTouchFalse);
							handler.postDelayed(setContentViewInTouchFalse, 1500);
						}
						return false;
					}
				});
				
				contentView.post(new Runnable() {
				    public void run() {
				    	// The row's top is read when the runnable runs, not when it is posted.
				    	int y = tv.getTop();

				    	if (!contentViewInTouchFlag) {
				    		contentView.scrollTo(0, y > height/2 ? y - height/2 : 0);
				    	}
				    }
				});
			}
			
			// Set even when the same key is reached again; in that case its views are reset to
			// white and then recoloured straight away.
			currentTime = time;
		}
	}

	@Override
	public void onSongChanged(MyMediaPlayer mp, Song song) {
		// The loading indicator stays visible until setLyricLayout dismisses it for the new song.
		showLoading();
		this.getCurrSongLyric(song);
	}

	@Override
	public void onPlayListChanged(MyMediaPlayer mp,
			ArrayList<Song> songQueueList, int position) {
	}
	
	@Override
	public void onLoadingPlayListChanged(boolean isLoading) {
	}
	
	@Override
	public void onServiceConnected(MediaPlayerService mediaService) {
		// Shows the lyric for a song that is already playing at bind time, then registers for
		// later song and position callbacks.
		if (mediaService.getCurrentSong()!=null) 
		{
			getCurrSongLyric(mediaService.getCurrentSong());
		}
		mediaService.registerMediaPlayerListener(this);
	}
	
	@Override
	public void onbindService(){
		showLoading();
	}
	@Override
	public void onUnbindService(MediaPlayerService mediaService) 
	{
		// Stops player callbacks into this activity once the service is unbound.
		mediaService.unregisterMediaPlayerListener(this);
	}
}
