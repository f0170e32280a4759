/*
 * Debounces search typing. The TextWatcher passes each edit to onSearchTextChanged, which trims it
 * and ignores unchanged text. It cancels any pending search, asks the listener's shouldSearch, and
 * posts searchRunnable to run one second later with the latest text. The keyboard's search, done
 * or enter action calls onSearchSubmit at once. searchText is never null, because normalizeQuery
 * turns null or empty into "".
 */
package com.melnolin.gPhone.utility;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchUtility {
	public static final String TAG = "SearchUtility";

	public interface OnSearchListener {
		public boolean shouldSearch();
		public void onSearchSubmit();
		public void onSearch(String search);
	}
	
	private OnSearchListener listener = null;
    private String searchText = "";
	
	private static String normalizeQuery(String query) {
		return (TextUtils.isEmpty(query)) ? "" : query.trim();
	}
	
	public String getEscapedSearchText() {
		// Doubles single quotes and escapes '/', '_', '%', '&' and '"' with a leading '/'. '/' is
		// replaced first so the escapes added later are not doubled: "50%_off" becomes
		// "50/%/_off".
		String search = searchText.replace("'", "''")
				.replace("/", "//")
				.replace("_", "/_")
				.replace("%", "/%")
				.replace("&", "/&")
				.replace("\"", "/\"");
		Log.e(TAG, "getSearchStringQueryFormat: " + search);
		return search;
	}
	
	// handler use to trigger searching action
	private Handler handler = new Handler();
	private final TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			onSearchTextChanged(s.toString());
		}
		
		// Not used
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    
    private Runnable searchRunnable = new Runnable() {
		public void run() {
			Log.e(TAG, "searchKeyRunnable load(): " + searchText);
			if (listener != null) {
				listener.onSearch(searchText);
			}
		}
	};
    
	private android.widget.TextView.OnEditorActionListener editorActionListener
			= new android.widget.TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.e(TAG, "onEditorAction: " + String.valueOf(actionId));
			boolean isKeyCodeSearchTriggered = actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_NULL;
			if (isKeyCodeSearchTriggered) {
				if (listener != null) {
					listener.onSearchSubmit();
				}
			}
			// Returning false lets the view's default action handling continue.
			return false;
		}
	};
    
    public SearchUtility(OnSearchListener listener) {
		this.listener = listener;
	}
    
    public void onSearchTextChanged(String text) {
		try {
			String trimedText = normalizeQuery(text);
			Log.e(TAG, "startSearch, [Old]/[New]:["
					+ searchText + "]/[" + trimedText + "]");
			if (searchText.equals(trimedText)) return;
			
			searchText = trimedText;
			// Text is saved and any pending search is cancelled even when shouldSearch then
			// refuses.
			handler.removeCallbacks(searchRunnable);
			// 是否可listener決定
			if (listener != null && !listener.shouldSearch()) return;
			Log.e(TAG, "searchKeyRunnable prepareLoad(): " + searchText);
			handler.removeCallbacks(searchRunnable);
			handler.postDelayed(searchRunnable, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public String getSearchText() {
    	return searchText;
    }
    
    public TextWatcher getTextWatcher() {
    	return textWatcher;
    }
    
    public TextView.OnEditorActionListener getEditorActionListener() {
		return editorActionListener;
	}
}
