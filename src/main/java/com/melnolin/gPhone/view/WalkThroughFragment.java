/*
 * Shows one walkthrough page by inflating a layout given by resource id. Clicks on its skip
 * button, finish button and lastPage view all go to one shared listener. newInstance stores the
 * layout in the arguments but the listener in a static field, so every page uses the listener from
 * the latest call. Views missing from a layout are skipped.
 */
package com.melnolin.gPhone.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melnolin.gPhone.R;

public class WalkThroughFragment  extends Fragment {
	private int mLayout;
	private Button mSkipBtn;
	private Button mFinishBtn;
	
	/**
	 * Static and shared by all instances; each newInstance call replaces it for every page,
	 * including pages already created.
	 */
	private static View.OnClickListener mListener;
	
	public static WalkThroughFragment newInstance(int layout, View.OnClickListener listener){
		WalkThroughFragment walkThroughFragment = new WalkThroughFragment();
		walkThroughFragment.setLayout(layout);
		Bundle args = new Bundle();
		args.putInt("layout", layout);
		walkThroughFragment.setArguments(args);
		mListener = listener;
		return walkThroughFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// newInstance also stores the layout as the "layout" argument, so it survives a
			// recreation.
			setLayout(getArguments().getInt("layout"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// mLayout must be set before this point. onCreate restores it from the "layout" argument.
		ViewGroup rootView = (ViewGroup) inflater.inflate(mLayout, container, false);
		
		mSkipBtn = (Button) rootView.findViewById(R.id.skipBtn);
		mFinishBtn = (Button) rootView.findViewById(R.id.finishBtn);
		
		if (mSkipBtn != null)
		{
			mSkipBtn.setOnClickListener(mListener);
		}
		
		if (mFinishBtn != null)
		{
			mFinishBtn.setOnClickListener(mListener);
		}
		
		RelativeLayout lastPage = (RelativeLayout)rootView.findViewById(R.id.lastPage);
		if (lastPage != null) {
			lastPage.setOnClickListener(mListener);
		}
		
		return rootView;
	}
	
	public void setLayout(int layout) {
        mLayout = layout;
    }
}
