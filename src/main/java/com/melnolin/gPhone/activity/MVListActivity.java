/*
 * Shows music videos in a list fragment filtered by a type chosen from a spinner. onCreate adds an
 * MVListFragment without arguments and starts MvTypeApi, whose callback fills the spinner with
 * type titles. Each spinner selection looks up that title's type id and replaces the fragment with
 * a new one asking for the mv_playlist of that type.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.MvTypeApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.model.MV;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.MVListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MVListActivity extends MenuFragmentActivity {
	private static final String TAG = MVListActivity.class.getName();
	private Spinner mvTypeSpinner;
	private HashMap<String, String> mvTypeMap;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mv_list);

		if (findViewById(android.R.id.content) != null) {
			// Runs only on first creation; on recreation the fragment manager restores the
			// fragment already added, and no type request is sent.
			if (savedInstanceState == null) {
				// Create the list fragment and add it to the activity
				// using a fragment transaction.
				FragmentManager fm = getSupportFragmentManager();
				// Added without arguments and replaced once a type is selected.
				MVListFragment list = new MVListFragment();
				fm.beginTransaction()
						.add(R.id.list, list)
						.commit();
				
				// and make Spinner
				getMvType();

			}
		}
	}


	private boolean getMvType() {
		// The auth string is read here for the type request and read again on each selection for
		// the list request.
		String authStr = MelnolinAccountManager.getInstance().getAuthIdString();
		MvTypeApi api = new MvTypeApi(this);
		api.setApiCallback(new MvTypeApi.Callback() {

			@Override
			public void onCompleted(MvTypeApi.Result result, MelnolinRESTTask.Response response) {
				// Errors are only logged, leaving the spinner without an adapter.
				if (response.getError() != null) {
					Log.e(TAG, "[DeBug] MvTypeApi error: " + response.getError().getErrorMessage());
				} else {
					if (result.mvTypeArrayList != null) {
						fillSpinner( result.mvTypeArrayList, result.getMvTypeMap());
					}
				}
			}

		});

		// The request is asynchronous, so fillSpinner runs later from the callback and the
		// returned false says nothing about the result.
		api.execute(authStr);

		return false;
	}
	
	private void fillSpinner(ArrayList<MV.TypeObject> mvTypeArrayList, HashMap<String, String> mvTypeMap) {
		mvTypeSpinner = (Spinner) findViewById(R.id.mvTypeSpinner);
		
		if (mvTypeArrayList != null) {
			int i = 0;
			int count = mvTypeArrayList.size();
			// Titles keep the list's order, so spinner position i shows entry i.
			String[] mvType = new String[count];
			for (MV.TypeObject mv : mvTypeArrayList) {
				mvType[i] = mv.title;
				i++;
			}
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mvType);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The selected title, not its position, is the lookup key, so the map must be keyed by
			// exactly the titles shown.
			final HashMap<String, String> map = mvTypeMap;
			mvTypeSpinner	.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// If the map holds "Live" to "7", choosing it sends
											// REQUEST_PARAM as the auth string followed by
											// "&type=7".
											String typeid = map.get(parent.getSelectedItem().toString()); 
											Bundle args = new Bundle();
											args.putString("REQUEST_TAG", "mv_playlist");
											args.putString("REQUEST_PARAM",
													MelnolinAccountManager.getInstance().getAuthIdString() + "&type="
															+ typeid);
											args.putString("PARSER_TAG", "mv");
											FragmentManager fm = getSupportFragmentManager();
											MVListFragment list = new MVListFragment();
											list.setArguments(args);
											// replace swaps out whichever list fragment is in
											// R.id.list, so only one type's list is shown at a
											// time.
											fm.beginTransaction()
													.replace(R.id.list, list)
													.commit();
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});	
			// Spinner reports its initial selection after the adapter is set, which loads the
			// first type without user action.
			mvTypeSpinner.setAdapter(adapter);
		} else {
			mvTypeSpinner.setVisibility(View.GONE);
		}
	}
}
