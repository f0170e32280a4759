/*
 * Shows a scrollable intro text whose title and empty-text fallback depend on the introType extra.
 * Type 1 uses the passed title and the no-album message, and type 2 uses the singer-intro label
 * and the no-singer message. Screen start and stop are reported through MelnolinTracker using the
 * launch extras.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;

public class IntroActivity extends SingleFragmentActivity {
	private TextView introText;

	public void onStart() {
		super.onStart();
		Bundle bundle = getIntent().getExtras();
		MelnolinTracker.getInstance(this).sendScreenDefinableNameToGA(bundle);
	}

	public void onStop() {
		super.onStop();

		MelnolinTracker.getInstance(this).sendScreenStopToGA();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
	}

	protected void initView() {
		super.initView();
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString(getString(R.string.TITLE_KEY));
		// A missing extra defaults to 0, which leaves titleText as the base class set it.
		int type = getIntent().getIntExtra("introType", 0);

		if (type == 1) {
			titleText.setText(title);
		} else if (type == 2) {
			titleText.setText(R.string.BUTTON_SingerIntro);
		}

		introText = (TextView) findViewById(R.id.introText);
		String introString = bundle.getString(getString(R.string.DATA_KEY));
		// Blank means null or whitespace only. For a type other than 1 or 2, a blank value is
		// shown as is.
		if (introString == null || introString.trim().length() == 0) {
			if (type == 1) {
				introString = getResources().getString(
						R.string.LABEL_PLAYER_NoAlbumIntro);
			} else if (type == 2) {
				introString = getResources().getString(
						R.string.LABEL_PLAYER_NoSingerIntro);
			}
		}

		introText.setText(introString);
		// Lets the TextView scroll long text by itself, without a ScrollView.
		introText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
