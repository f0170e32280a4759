package com.melnolin.gPhone.activity;

import android.os.Bundle;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.MVListFragment;

/**
 * A singer's MVs: MVListFragment shows the list SingerInfoActivity hands in as ARG_MV_LIST, and a
 * row plays the MV.
 */
public class SingerMvListActivity extends SingleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		titleText.setText(R.string.TITLE_MVList);
		findViewById(R.id.footer).setVisibility(View.GONE);
		if (savedInstanceState == null) {
			MVListFragment list = new MVListFragment();
			list.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.list, list).commit();
		}
	}
}
