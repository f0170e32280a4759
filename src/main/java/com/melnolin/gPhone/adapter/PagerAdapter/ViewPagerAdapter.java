/*
 * Serves fragments by position from a list supplied after construction, while the titles array
 * alone sets the page count and labels.
 */
package com.melnolin.gPhone.adapter.PagerAdapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = ViewPagerAdapter.class.getSimpleName();

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e(TAG, "getItem: " + position);
        return fragments.get(position);
    }

    /**
     * Must run before the pager first asks for a page, because getItem indexes this list directly;
     * the list needs at least as many entries as there are titles. Returns this so the call can be
     * chained.
     */
    public ViewPagerAdapter setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
