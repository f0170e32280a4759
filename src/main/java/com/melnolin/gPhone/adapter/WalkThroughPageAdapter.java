/*
 * Supplies the walkthrough pager with five pages, each a WalkThroughFragment built from one layout
 * in FRAGMENT_STORE and given the click listener passed to the constructor.
 */
package com.melnolin.gPhone.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.WalkThroughFragment;

public class WalkThroughPageAdapter extends FragmentPagerAdapter {
	private int mCount  = 0;
	private View.OnClickListener mListener;
	protected static final int[] FRAGMENT_STORE = new int[] {
		R.layout.fragment_walk_through_0,
		R.layout.fragment_walk_through_1,
		R.layout.fragment_walk_through_2,
		R.layout.fragment_walk_through_3,
		R.layout.fragment_walk_through_4,
	};

	public WalkThroughPageAdapter(FragmentManager fm, View.OnClickListener listener) {
		super(fm);
		// The count equals the array length, so positions run from 0 to 4 and getItem indexes the
		// array directly.
		mCount = FRAGMENT_STORE.length;
		mListener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle data = new Bundle();  
        // The layout id goes to the fragment twice: in the "layout" key of the arguments bundle
        // and as a factory argument.
        data.putInt("layout", FRAGMENT_STORE[position]);  
        WalkThroughFragment f = WalkThroughFragment.newInstance(FRAGMENT_STORE[position], mListener);            
        f.setArguments(data);  
		return f;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no state of its own.
        return null;
    }
}
