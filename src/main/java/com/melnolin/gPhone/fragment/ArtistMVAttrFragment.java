/*
 * Presents music-video categories as scrollable tabs over a ViewPager, with one ArtistMVFragment
 * page for each option from ChannelOption.getMvTypes(). It also reports the category on screen to
 * analytics. initFragmentView loads the options, builds the pages in the same order and links the
 * tabs to the pager, so a tab's position indexes both the pages and attributes. Selecting a tab
 * sends a screen name for that option, and updateFragmentView sends one for the current page
 * except on its first call after initFragmentView.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.MelnolinApi.ChannelOption;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;
import com.melnolin.model.ArtistMVMenu;

import app.screens.TrackerLabels;

import java.util.ArrayList;

public class ArtistMVAttrFragment extends MelnolinFragment {
    private static final String TAG = ArtistMVAttrFragment.class.getSimpleName();

    private ArrayList<ChannelOption> attributes;
    private TabLayout tabLayout = null;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Stays true until the first trackCurrentAttribute call after initFragmentView; that call
     * clears it and sends nothing.
     */
    private boolean isInitializing = true;

    /*
     * Creates one ArtistMVFragment page per MV attribute.
     */
    private void createFragments() {
        // Pages are appended in the order of attributes, so page i belongs to attributes.get(i),
        // which trackAttribute relies on.
        for(int index = 0; index < attributes.size(); index++) {
            ChannelOption attr = attributes.get(index);
            ArtistMVMenu item = new ArtistMVMenu();
            // Each option's id and name are copied into an ArtistMVMenu through setUrl and
            // setName, and that menu is the page's only argument.
            item.setUrl(attr.id);
            item.setName(attr.name);

            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_ARTIST_MV_ATTRIBUTE_TYPE_SELECT", item);

            Fragment fragment = new ArtistMVFragment();
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_artist_mv_attr;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");

        attributes = ChannelOption.getMvTypes();

        createFragments();

        viewPager = rootView.findViewById(R.id.viewpager);

        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),
                ChannelOption.toNameArray(attributes)).setFragments(fragments);

        viewPager.setAdapter(pagerAdapter);

        // The tab strip is found through getRootView() rather than through the rootView parameter.
        tabLayout = (TabLayout) getRootView().findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without text are not tracked.
                if (tab.getText() == null) {
                    return;
                }

                String title = tab.getText().toString();
                int position = tab.getPosition();
                Log.e(TAG, "onTabSelected title: " + title + " Position: " + position);

                trackAttribute(position);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Passing false for autoRefresh means the tabs are not rebuilt when the pager adapter
        // reports changes.
        tabLayout.setupWithViewPager(viewPager, false);

        isInitializing = true;
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        trackCurrentAttribute();
    }

    private void trackAttribute(int position) {
        // position must be a valid index into attributes; it lines up because the pages were
        // created from that list in order.
        ChannelOption attr = attributes.get(position);
        TrackItem trackItem = TrackerLabels.artistVideoLabel(attr.id, attr.name);
        AnalyticsTracker.sendScreenName(getActivity(), trackItem);
    }

    private void trackCurrentAttribute() {
        if (isInitializing) {
            isInitializing = false;
            return;
        }
        if (viewPager == null) {
            return;
        }

        trackAttribute(viewPager.getCurrentItem());
    }
}
