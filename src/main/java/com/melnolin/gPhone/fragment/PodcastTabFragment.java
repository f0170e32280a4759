/*
 * Hosts the podcast section as four child fragments in a ViewPager that is bound to a scrollable
 * TabLayout. A screen name for the visible tab is reported when a tab is selected, and on every
 * updateFragmentView call except the first. The search action stays visible in the options menu
 * while this fragment is shown.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;
import com.melnolin.gPhone.utility.AppBarUtility;

import java.util.ArrayList;

import app.screens.TrackerLabels;

public class PodcastTabFragment extends MelnolinFragment
{

	private static final String TAG = PodcastTabFragment.class.getSimpleName();

	/**
	 * Titles must stay in the same order as the fragments list and as the positions that
	 * trackTabSelected handles.
	 */
	private String[] tabTitles={"速報", "探索", "頻道排行", "單元排行"};
	private TabLayout tabLayout = null;
	private ViewPager viewPager = null;
	private ViewPagerAdapter pagerAdapter = null;
	private ArrayList<Fragment> fragments;

	@Override
	protected int getLayoutId() {
		return R.layout.podcast_tab_frag;
	}

	@Override
	protected void initFragmentView(final ViewGroup container,LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		fragments = new ArrayList<>();
		fragments.add(new PodcastNewsFragment());
		fragments.add(new PodcastSearchFragment());
		fragments.add(new RankPodcastFragment());
		fragments.add(new RankPodcastItemFragment());
		viewPager = container.findViewById(R.id.viewPager);
		// The child fragment manager makes this fragment the owner of the page fragments.
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabTitles).setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = getRootView().findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if(tab.getText()==null)
					return;

				String title = tab.getText().toString();
                int tabIndex = tab.getPosition();
                Log.e(TAG, "onTabSelected title: " + title + " Position: " + tabIndex);
                trackTabSelected(tabIndex);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The pager is bound after the listener is added, and the true argument keeps the tabs in
		// sync when the adapter's data changes.
		tabLayout.setupWithViewPager(viewPager, true);

		hideContentLayout();
	}

	@Override
	protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // The first update is skipped, and later updates report the tab that is currently shown.
        if(firstUpdate) {
            // skip tracking on the first update
            firstUpdate = false;
            return;
        }

        if(viewPager==null)
            return;

        int iPosition = viewPager.getCurrentItem();
        trackTabSelected(iPosition);
	}

    /**
     * Starts as true, so only the first updateFragmentView call is skipped.
     */
    private boolean firstUpdate = true;

    /**
     * Positions 0 to 3 match the four tabs, and any other position sends nothing.
     */
    private void trackTabSelected(int position) {
        if(position == 0) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastNews);
        } else if(position == 1) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastExplore);
        } else if(position == 2) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastChannelRank);
        } else if(position == 3) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastSingleRank);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.e(TAG, "onPrepareOptionsMenu");
		// The search action is kept visible whenever the menu is prepared.
		AppBarUtility.setMenuItemVisible( menu, R.id.action_search, true) ;
	}
}
