/*
 * Hosts a one-page pager holding a MusicStationFragment and hides its tab strip. When the
 * arguments ask for auto-play, it hands the child a channelId. It reports a screen name to
 * AnalyticsTracker when a tab is selected and on every updateFragmentView call after the first.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;
import app.screens.TrackerLabels;

import java.util.ArrayList;

public class SituationalStationTabFragment extends MelnolinFragment{

    private String stationLogTag = SituationalStationTabFragment.class.getSimpleName();
    /**
     * One title for the one child; the adapter receives this array together with the fragments
     * list.
     */
    private String[] tabTitles = new String[]{"音樂電台"};
    private TabLayout tabLayout=null;
    private ViewPagerAdapter pagerAdapter=null;
    private ViewPager viewPager=null;
    /**
     * Makes the first updateFragmentView call do nothing; every later call re-reports the current
     * page.
     */
    private boolean isFirstResume = true;
    private ArrayList<Fragment> fragments = null;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container,
                                    Bundle paramBundle) {
        fragments = new ArrayList<>();

        Fragment fragment = new MusicStationFragment();
        // getArguments() is read without a check, so this fragment must be created with arguments.
        // channelId is forwarded only when AUTO_PLAY is true and the id is non-empty; otherwise
        // the child gets no arguments.
        if(getArguments().getBoolean("AUTO_PLAY",false)){
            String channelId = getArguments().getString("channelId",null);
            if(!TextUtils.isEmpty(channelId)){
                Bundle b = new Bundle();
                b.putString("channelId",channelId);
                fragment.setArguments(b);
            }
        }
        fragments.add(fragment);//音樂電台

        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),tabTitles);
        pagerAdapter.setFragments(fragments);
        viewPager = (ViewPager) rootView.findViewById(R.id.mix_tab_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // The start page comes from the key_tab_select argument, 0 when absent. With one page,
        // ViewPager clamps any other value to 0.
        viewPager.setCurrentItem(getArguments().getInt(getString(R.string.key_tab_select)));
        tabLayout = (TabLayout) getRootView().findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText() == null) {
                    return;
                }
                String title = tab.getText().toString();
                int position = tab.getPosition();
                Log.e(stationLogTag,"onTabSelected title: " +title + " Position: "+position);
                trackTabSelected(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // With autoRefresh true, the strip is rebuilt whenever the adapter's data changes. It is
        // hidden right after setup, so it never shows.
        tabLayout.setupWithViewPager(viewPager,true);
        tabLayout.setVisibility(View.GONE);
        hideContentLayout();
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (viewPager == null) {
            return;
        }
        trackTabSelected(viewPager.getCurrentItem());
    }

    /**
     * Only position 0 maps to a screen label; any other position sends nothing.
     */
    private void trackTabSelected(int pagePosition) {
        switch (pagePosition) {
            case 0:
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.dashboardHome);
                break;
        }
    }
}
