/*
 * Turns lyric text into rows of TextViews inside a LinearLayout, and keeps a map from time keys
 * such as "01:05.93" to the rows made for them. parseLyric reads the text line by line. Timed
 * lines ("[mm:ss.xx]text") are grouped by key, sorted and placed at the top, and untimed lines
 * follow them. Text with no ']' goes to parseStaticLyric instead. formatLyricTime, timeToKey and
 * getPreviousLyricKey let a caller turn a playback position into the key of the latest row at or
 * before it. parseFeelingWallLyric gives the same timed text as plain strings.
 */
package com.melnolin.gPhone.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.melnolin.gPhone.R;

import config.AppConfig;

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
import java.util.TreeSet;

public class LyricUtility {
	private static String TAG = "LyricUtility";
	
	/**
	 * Empties every list and then the map, so rows from a previous parse are released before
	 * parseLyric refills it. A null or empty map is left alone, and any exception (such as a null
	 * list) is only printed.
	 */
	public static void clearLyricMap(HashMap<String, ArrayList<TextView>> map)
	{
		try {
			Log.e(TAG, "clearLyricMap");
			if (map != null && !map.isEmpty()) {
				for(HashMap.Entry<String, ArrayList<TextView>> entry : map.entrySet()) {
					String key = entry.getKey();
					ArrayList<TextView> list = entry.getValue();
					list.clear();
				}
				map.clear();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the latest key not later than key, key itself when present, or "NO". Example: keys
	 * "00:10.00" and "00:20.00" with key "00:15.00" (1500) give "00:10.00". With "00:05.00", or
	 * with an unparsable key (-1), the loop breaks on the first key and "NO" is returned.
	 */
	public static String getPreviousLyricKey(String key, HashMap<String, ArrayList<TextView>> lyricContent_Map) {
		String preKey = "NO";
		List<String> listKeys = new ArrayList<String>();
		for(Object obj : lyricContent_Map.keySet()) {
			listKeys.add((String) obj);
		}
		
		// String order matches numeric order only for fixed-width "mm:ss.xx" keys, and the early
		// break relies on that order. Keys that timeToKey cannot parse become -1 and are skipped.
		Collections.sort(listKeys);
		int numKey = timeToKey(key);
		for(String k : listKeys) {
			int nk = timeToKey(k);
			if (nk < 0) {
				continue;
			}
			else if (nk < numKey) {
				preKey = k;
			}
			else if (nk == numKey) {
				preKey = key;
				break;
			}
			else if (nk > numKey) {
				break;
			}
		}
		
		return preKey;
	}
	
	/**
	 * Adds 500 ms, then formats as "mm:ss.xx". Example: 65430 becomes 65930, which gives minute 1,
	 * second 5 and hundredths 6593 % 100 = 93, so "01:05.93". Positions at or below -500 give
	 * "00:00.00". 100 minutes or more give a 9-character string that timeToKey rejects.
	 */
	public static String formatLyricTime(int position)
	{
    	position = position + 500;
    	String lyricTime = "00:00.00";
		if(position > 0)
		{
	    	int seconds = position / 1000;
	    	int minute = seconds / 60;
	    	seconds %= 60;
	    	String min = (minute < 10) ? ("0" + minute) : (minute + "");
	    	String sec = (seconds < 10) ? ("0" + seconds) : (seconds + "");
	    	int mini = position / 10;
	    	mini %= 100;
	    	String milli = (mini < 10) ? ("0" + mini) : (mini + "");
			lyricTime = min + ":" + sec + "." + milli;
		}
		return lyricTime;
	}
	
	/**
	 * Row that fills the layout (weight 1, MATCH_PARENT both ways) with centered 18 sp text; used
	 * for the no-lyric message.
	 */
	public static TextView createCenteredTextView(Context c, String string)
	{
		TextView textView = new TextView(c);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		textView.setLayoutParams(params);
		textView.setTextColor(c.getResources().getColor(
				R.color.Dynamic_Lyric_Text_Color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setGravity(Gravity.CENTER);
		textView.setText(string);
		return textView;
	}
	
	/**
	 * One lyric row: full width, wrapped height, 5 px top and bottom margins, textSize in sp, and
	 * the click listener shared by all rows.
	 */
	public static TextView createLyricLineView(Context context, String lineString, 
			int textSize, View.OnClickListener onClickListener) {
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // width
				LinearLayout.LayoutParams.WRAP_CONTENT);// height
		
		params.setMargins(0, 5, 0, 5);
		TextView onelineTextView = new TextView(context);
		onelineTextView.setLayoutParams(params);
		onelineTextView.setTextColor(context.getResources().getColor(
				R.color.Dynamic_Lyric_Text_Color));
		onelineTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		onelineTextView.setText(lineString);
		onelineTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		onelineTextView.setOnClickListener(onClickListener);
		onelineTextView.setSelected(true);
		return onelineTextView;
	}

	/**
	 * Drops the characters at positions 2 and 5 and parses the rest, so "01:05.93" becomes
	 * "010593", which is 10593. Strings whose length is not exactly 8, or that do not parse, give
	 * -1. The separator characters are not checked.
	 */
	public static int timeToKey(String string) {
		int realKey = -1;
		if (string != null && string.length() > 0
				&& string.length() == 8) {
			String key = string.substring(0, 2) + string.substring(3, 5)
					+ string.substring(6, 8);
			try {
				realKey = Integer.parseInt(key);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return realKey;
	}

	/**
	 * 	return 如果lyric含timed字樣    ex: [00:07.41]...   則回傳true  不含則為false
	 * @param context
	 * @param linearLayout
	 * @param string
	 * @param textSize
	 */
	public static boolean parseLyric(Context context, LinearLayout linearLayout,
			String string, HashMap<String, ArrayList<TextView>> lyricSection_Map, 
			int textSize, View.OnClickListener onClickListener) {
		// Clears the layout and the caller's map first. Empty text shows the no-lyric message, and
		// text without ']' goes to parseStaticLyric. Both of those return false, so only the timed
		// path can return true.
		Log.i(TAG, "parseLyric() Start");
		linearLayout.removeAllViews();
		clearLyricMap(lyricSection_Map);
		if (string == null || string.length() == 0) {
			linearLayout.addView(createCenteredTextView(context, context
					.getString(R.string.dynamic_lyric_nostring)));
			return false;
		}
		if (string.indexOf("]") == -1) {
			parseStaticLyric(context, linearLayout, string, textSize, onClickListener);
			return false;
		}
		boolean return_val = true;
		BufferedReader bufreader = new BufferedReader(new StringReader(string));
		try {
			while (true) {
				String item = bufreader.readLine();
				if (item == null)
				{
					break;
				}
				else if (item.indexOf("]") == -1) {
					TextView onelineTextView = createLyricLineView(context, item, textSize, onClickListener);
					linearLayout.addView(onelineTextView);
				}
				else {
					// split drops trailing empty strings. "[00:12.30][01:05.20]Hello" gives three
					// parts, so one "Hello" row is made per key. "[00:12.30]" alone gives one
					// part, and a line of only ']' characters gives none.
					String[] timekeys = item.split("]");
					int sizeOfLyric = timekeys.length;
					if (sizeOfLyric > 1) {
						String line = timekeys[sizeOfLyric - 1];
						int startIndex = line.indexOf("[");
						int endIndex = line.indexOf(":");
						// [123:123] sample to fix lyric display
						if (startIndex > -1 && endIndex > -1) {
							// Example: in "[00:10.00][01:00" the last part, "[01:00", holds '['
							// and ':', so key "00:10.00" gets an empty row.
							line = "";
						}
						for (int i = 0; i < sizeOfLyric - 1; i++)
						{
							TextView lineTextView = createLyricLineView(context, line, textSize, onClickListener);

							// time keys such as [3-50.22] get '0' in place of '-'
							String timeKey = timekeys[i].substring(1).replace("-", "0");
							lineTextView.setTag(timeKey);
							
							// Rows for the same key across lines share one list, and only the
							// first of each list enters the layout.
							ArrayList<TextView> linecontent_String_list = lyricSection_Map.get(timeKey);
							if (linecontent_String_list == null) {
								linecontent_String_list = new ArrayList<TextView>();
							}
							linecontent_String_list.add(lineTextView);
							lyricSection_Map.put(timeKey, linecontent_String_list);
						}
					}
					else if (sizeOfLyric == 1) {
						TextView textView = createLyricLineView(context, " ", textSize, onClickListener);
						
						String timeKey = timekeys[0].substring(1);
						ArrayList<TextView> linecontent_String_list = lyricSection_Map.get(timeKey);
						
						if (linecontent_String_list == null) {
							linecontent_String_list = new ArrayList<TextView>();
						}
						linecontent_String_list.add(textView);
						lyricSection_Map.put(timeKey, linecontent_String_list);
					}
					else {
						// Lines of only ']' go under "empty", which sorts after every key starting
						// with a digit.
						TextView textView = createLyricLineView(context, " ", textSize, onClickListener);

						ArrayList<TextView> linecontent_String_list = lyricSection_Map.get("empty");
						if (linecontent_String_list == null) {
							linecontent_String_list = new ArrayList<TextView>();
						}
						linecontent_String_list.add(textView);
						lyricSection_Map.put("empty", linecontent_String_list);
					}
				}
			}
			List<Map.Entry<String, ArrayList<TextView>>> infoIds2 = new ArrayList<Map.Entry<String, ArrayList<TextView>>>(
					lyricSection_Map.entrySet());
			// sort list based on comparator
			Collections.sort(infoIds2,
					new Comparator<Map.Entry<String, ArrayList<TextView>>>() {
						@Override
						public int compare(
								Map.Entry<String, ArrayList<TextView>> o1,
								Map.Entry<String, ArrayList<TextView>> o2) {
							return (o1.getKey()).compareTo(o2.getKey());
						}
					});

			// Each entry's first row is inserted at the entry's rank, so the sorted timed rows
			// take indexes 0..n-1, ahead of the untimed rows already added.
			for (Iterator<Map.Entry<String, ArrayList<TextView>>> iterator = infoIds2.iterator(); iterator.hasNext();) {
				Map.Entry<String, ArrayList<TextView>> entry = iterator.next();
				ArrayList<TextView> child_list = entry.getValue();
				linearLayout.addView(child_list.get(0), infoIds2.indexOf(entry));
			}

			// Of the two blank rows built here, only the first is added to the layout, below the
			// lyrics.
			TextView textView = createLyricLineView(context, " ",
					textSize, onClickListener);
			ArrayList<TextView> linecontent_String_list = lyricSection_Map
					.get("empty");
			if (linecontent_String_list == null) {
				linecontent_String_list = new ArrayList<TextView>();
			}
			linearLayout.addView(textView);
			linecontent_String_list.add(textView);

			TextView textView2 = createLyricLineView(context, " ",
					textSize, onClickListener);
			linecontent_String_list.add(textView2);
		} catch (Exception e) {
			e.printStackTrace();
			return_val = false;
		} finally {
			try {
				bufreader.close();
			} catch (IOException e) {
				e.printStackTrace();
				return_val = false;
			}
		}
		// updateLyricTextSize casts every child to TextView.
		if (return_val) {
			updateLyricTextSize(linearLayout, textSize);
		}
		
		return return_val;
	}
	
	/**
	 * Maps each time key to its line, sorts the keys as strings, and appends keys and texts to the
	 * caller's lists without clearing them. It then joins all of lyric_list with '\n'. A repeated
	 * key keeps the last line seen, tag-like text becomes four spaces, and untimed lines are
	 * dropped.
	 */
	public static String parseFeelingWallLyric(String string, ArrayList<String> lyric_time_list, ArrayList<String> lyric_list) {
		Log.i(TAG, "parseFeelingWallDynamicLyric() Start");
		HashMap<String, String> lyricSection_Map = new HashMap<String, String>();
		String wallLyric = "";
		if (string == null || string.length() == 0) {
			return wallLyric;
		}
		if (string.indexOf("]") == -1) {
			return wallLyric;
		}
		BufferedReader bufreader = new BufferedReader(new StringReader(string));
		try {
			while (true) {
				String item = bufreader.readLine();
				if (item == null) {
					break;
				}
				
				if (item.indexOf("]") != -1) {
					String[] timekeys = item.split("]");
					int sizeOfLyric = timekeys.length;
					if (sizeOfLyric > 1) {
						String line = timekeys[sizeOfLyric - 1];
						int startIndex = line.indexOf("[");
						int endIndex = line.indexOf(":");
						// [123:123] is shown as blank
						if (startIndex > -1 && endIndex > -1) {
							line = "    ";
						}
						for (int i = 0; i < sizeOfLyric - 1; i++)
						{
							String timeKey = timekeys[i].substring(1).replace("-", "0");
							lyricSection_Map.put(timeKey, line);
						}
					}
					else {
						// This branch also covers zero parts. Then timekeys[0] throws and "" is
						// returned with the lists untouched, since they are filled only after the
						// loop.
						lyricSection_Map.put(timekeys[0].substring(1), "    ");
					}
				}
			}

			TreeSet<String> treeMap = new TreeSet<String>(lyricSection_Map.keySet());
			for (String time : treeMap) {
				String lyric = lyricSection_Map.get(time);

				lyric_time_list.add(time);
				lyric_list.add(lyric);
			}

			for (int i = 0; i < lyric_list.size(); i++) {
				wallLyric += lyric_list.get(i);
				if (i != lyric_list.size() -1) {
					wallLyric += "\n";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bufreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return wallLyric;
	}

	/**
	 * Shows lyrics without timing and uses no key map. If the text has no ']', each line is shown
	 * as is. Otherwise only lines with text after their last ']' are shown, without their tags.
	 * Two blank rows close the list. An exception appends the no-lyric message instead.
	 */
	public static void parseStaticLyric(
			Context context, 
			LinearLayout linearLayout, 
			String string, 
			int textSize, 
			View.OnClickListener onClickListener)
	{
		Log.i(TAG, "parseStaticLyric() Start");
		linearLayout.removeAllViews();

		BufferedReader bufreader = new BufferedReader(new StringReader(string));
		try {
			while (true) {
				String item = bufreader.readLine();
				if (item == null)
					break;
				// Tests the whole text, so every line takes this branch or none does.
				if (string.indexOf("]") == -1) {
					TextView onelineTextView = createLyricLineView(context, item, textSize, onClickListener);
					linearLayout.addView(onelineTextView);
					continue;
				}
				String[] timekeys = item.split("]");
				int sizeOfLyric = timekeys.length;
				if (sizeOfLyric > 1)
				{
					String line = timekeys[sizeOfLyric - 1];
					int startIndex = line.indexOf("[");
					int endIndex = line.indexOf(":");
					// [123:123] sample to fix lyric display
					if (startIndex > -1 && endIndex > -1) {
						line = "";
					}
					TextView onelineTextView = createLyricLineView(context, line, textSize, onClickListener);
					linearLayout.addView(onelineTextView);
				}
			}

			// 加入兩行空行
			TextView textView = createLyricLineView(context, " ",
					textSize, onClickListener);
			linearLayout.addView(textView);

			TextView textView2 = createLyricLineView(context, " ",
					textSize, onClickListener);
			linearLayout.addView(textView2);
		} catch (Exception e) {
			linearLayout.addView(createCenteredTextView(context, context
					.getString(R.string.dynamic_lyric_nostring)));
			e.printStackTrace();
		} finally {
			try {
				bufreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		updateLyricTextSize(linearLayout, textSize);
	}
	
	/**
	 * Every child must be a TextView or the cast throws; a null layout is ignored.
	 */
	public static void updateLyricTextSize(LinearLayout linearLayout, int textSize) {
		if (linearLayout == null) return;
    	int childViewCount = linearLayout.getChildCount();
    	for (int i = 0; i < childViewCount; i++)
    	{
    		TextView child = (TextView) linearLayout.getChildAt(i);
    		child.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	}
	}
	
	/**
	 * An absent or stored 0 value gives the default of 17.
	 */
	public static int getDynamicLyricTextSize(Context context) {
		int size = AppConfig.getInstance().getIntOrDefault(context, "DynamicLyricTextSize", 0);
		if (size == 0) {
			size = 17;
		}
		return size;
	}
	
	public static void setDynamicLyricTextSize(Context context, int size) {
		AppConfig.getInstance().putInt(context, "DynamicLyricTextSize", size);
	}
	
	public static boolean isNotEmpty(String string) {
		return !TextUtils.isEmpty(string);
	}
	
	public static boolean isNumberAboveOne(String number) {
		// Non-numeric text makes Integer.valueOf throw NumberFormatException.
		return isNotEmpty(number) && Integer.valueOf(number) > 1;
	}
	
	/**
	 * Posting runs the scroll on the view's thread after messages already queued; a null view is
	 * ignored.
	 */
	public static void scrollLyricTo(final NestedScrollView lyricScrollView, final int x, final int y) {
		if (lyricScrollView == null) return;
		lyricScrollView.post(new Runnable() {
			public void run() {
				lyricScrollView.scrollTo(x, y);
			}
		});
	}
}
