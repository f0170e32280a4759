/*
 * Builds the walk-through screens: each pager position maps to one entry of LAYOUTS, and getItem
 * creates a WalkThroughFragment for that layout with the shared click listener.
 */
package com.melnolin.gPhone.adapter.PagerAdapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.fragment.WalkThroughFragment;

public class WalkThroughPageAdapter extends FragmentPagerAdapter {
    private int count;

    // walk-through page layout resource ids
    protected static final int[] LAYOUTS = new int[]{
            R.layout.walk_through_page_1,
            R.layout.walk_through_page_2,
            R.layout.walk_through_page_3,
            R.layout.walk_through_page_4,
            R.layout.walk_through_page_5,
            R.layout.walk_through_page_6,
            R.layout.walk_through_page_7,
            R.layout.walk_through_page_8,
    };

    private View.OnClickListener clickListener;

    public WalkThroughPageAdapter(FragmentManager fm, View.OnClickListener clickListener) {
        super(fm);
        // The page count is fixed at construction to the eight layouts.
        count = LAYOUTS.length;
        this.clickListener = clickListener;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("layout", LAYOUTS[position]);
        Fragment f;
        f = WalkThroughFragment.newInstance(LAYOUTS[position], clickListener);
        // setArguments replaces any bundle the factory attached, so the fragment's arguments end
        // up holding only the layout key.
        f.setArguments(bundle);

        return f;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

}
