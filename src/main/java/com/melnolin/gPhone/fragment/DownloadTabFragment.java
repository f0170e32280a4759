/*
 * Holds two pages in a ViewPager linked to a TabLayout: the local song list and the download
 * center. Each tab selection, and each view update after the first, sends an analytics screen name
 * for the page that is showing. The options menu keeps the search item visible.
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

import app.screens.TrackerLabels;

import java.util.ArrayList;

public class DownloadTabFragment extends MelnolinFragment {
    private static final String TAG = DownloadTabFragment.class.getSimpleName();

    private ArrayList<Fragment> fragments;
    /**
     * Order must match the fragments list built in initFragmentView: index 0 is local songs and
     * index 1 is the download center.
     */
    private String[] tabTitles = {"離線歌曲",  "傳輸中心"};
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private ViewPagerAdapter pagerAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_tab;
    }
    // -------------------------------------------------------------------------
    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        fragments = new ArrayList<>();
        fragments.add(new LocalSongListFragment());
        fragments.add(new DownloadCenterFragment());
        viewPager = rootView.findViewById(R.id.viewPager_fragment_download_tab);
        // Uses the child fragment manager, so the page fragments live inside this fragment's
        // lifecycle.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabTitles).setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = getRootView().findViewById(R.id.tabLayout_fragment_download_tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without text are neither logged nor tracked.
                if (tab.getText() == null) return;
                String tabTitle = tab.getText().toString();
                int position = tab.getPosition();

                Log.e(TAG, "onTabSelected title: " + tabTitle + " Position: " + position);

                trackTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Builds the tabs from the adapter's page titles; true makes them refresh when the
        // adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        hideContentLayout();

    }

    // -------------------------------------------------------------------------
    @Override protected void updateFragmentView(Bundle savedInstanceState) {
        // Skips the first call and any call made before the pager exists; later calls send the
        // screen name again for the current page.
        if (this.skipFirstSelect) {
          this.skipFirstSelect = false;
          return;
        }
        if (viewPager == null) {
          return;
        }
        trackTab(viewPager.getCurrentItem());
    }
      // The first update is not tracked
      private boolean skipFirstSelect = true;

    // -------------------------------------------------------------------------
    // analytics
    // -------------------------------------------------------------------------
    private void trackTab(int position) {
        // Positions other than 0 and 1 send nothing.
        if (position == 0) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicOffline);
        }
        else if (position == 1) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicTransfer);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }
    // -------------------------------------------------------------------------
    @Override public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        // Keeps the search item visible on both pages.
        AppBarUtility.setMenuItemVisible(menu, R.id.menuItem_fragment_appbar_toolbar_search, true);
    }

}
