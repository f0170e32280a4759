/*
 * Sets up a search bar. It finds the input, voice button, label and icon in a given view, sends
 * clicks on the voice button, label and icon to one listener, shows the bar and sets the keyboard
 * action to search. It also builds the speech recognition intent that the caller launches.
 */
package com.melnolin.gPhone.view;

import com.melnolin.gPhone.R;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchViewHolder {
	
	private RelativeLayout searchLayout;
	private AutoCompleteTextView searchInput;
	private ImageButton voiceButton;
	private TextView searchLabel;
	private ImageView iconView;
	
	/**
	 * The input field gets no click listener here; callers reach it through getSearchInput.
	 */
	public SearchViewHolder (View searchView, OnClickListener onClickListener) {
		searchLayout = (RelativeLayout) searchView.findViewById(R.id.searchBarLinearLayout);
		searchInput = (AutoCompleteTextView) searchView.findViewById(R.id.searchText);
		voiceButton = (ImageButton) searchView.findViewById(R.id.voiceBtn);
		searchLabel = (TextView) searchView.findViewById(R.id.searchTextView);
		iconView = (ImageView) searchView.findViewById(R.id.cleanBtn);
		
		voiceButton.setOnClickListener(onClickListener);
		searchLabel.setOnClickListener(onClickListener);
		iconView.setOnClickListener(onClickListener);
		
		searchLayout.setVisibility(View.VISIBLE);
		// With IME_ACTION_SEARCH the keyboard's action key shows search and reports that action to
		// any editor action listener on the input.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}
	
	/**
	 * Only builds a free-form recognition intent with the given prompt; the caller must start it
	 * and read the recognized text from the result. Returns null if building it throws.
	 */
	public Intent createVoiceRecognitionIntent(String prompt) {
		 try {
     		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
 	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
 	        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
 	        return intent;
         } catch (Exception e) {
         	e.printStackTrace();
         }
		 return null;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public AutoCompleteTextView getSearchInput() {
		return searchInput;
	}
	
	public TextView getSearchLabel() {
		return searchLabel;
	}
}
