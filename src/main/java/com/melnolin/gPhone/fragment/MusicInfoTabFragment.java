/*
 * Hosts four child fragments under a scrollable tab bar over a ViewPager, with tab titles taken
 * from a string array resource. initFragmentView loads the titles and builds the fragment list
 * only once per instance. initViews then binds the tabs, pager and adapter, and styles the tab bar
 * so its start margin lines up with the column layout. Each tab selection sends an analytics
 * screen name for its index through trackTab. updateFragmentView does the same for the current
 * tab, except on its first call after the views are built, which the firstLoad flag skips.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import app.screens.TrackerLabels;

public class MusicInfoTabFragment extends MelnolinFragment {

  private static final String TAG = MusicInfoTabFragment.class.getSimpleName();

  /**
   * Empty until initFragmentView reads the resource. The adapter is created after that, so it
   * receives the loaded titles.
   */
  private String[] titles = new String[0];

  private ViewPager viewPager = null;
  private ViewPagerAdapter pagerAdapter = null;

  private TabLayout tabLayout = null;
  private ArrayList<Fragment> fragments = null;

  /**
   * Set to true by initViews each time the views are built, so the next updateFragmentView only
   * clears it and sends nothing.
   */
  private boolean firstLoad = true;

  /**
   * The insertion order fixes tab indexes: 0 BreakingNewsFragment, 1 RankSongAttrFragment, 2
   * UserPlaylistAttrFragment, 3 AlbumListFLACRecommendFragment. trackTab's branches assume this
   * order.
   */
  private void initFragments(){
    if(fragments==null) {
      fragments = new ArrayList<>();
    }
    fragments.add(new BreakingNewsFragment());
    // 排行榜
    {
      // An empty Bundle is still set, so getArguments in the child returns a non-null object.
      Bundle bundle = new Bundle();
      Fragment fragment = new RankSongAttrFragment();
      fragment.setArguments(bundle);
      fragments.add(fragment);

    }

    // 歌單
    {
      Bundle bundle = new Bundle();
      Fragment fragment = new UserPlaylistAttrFragment();
      fragment.setArguments(bundle);
      fragments.add(fragment);
    }
    //專輯
    {
      fragments.add(new AlbumListFLACRecommendFragment());
    }
  }

  private void initViews(){

    firstLoad = true;
    viewPager = (ViewPager) getRootView().findViewById(R.id.musicInfoViewPager);

    tabLayout = (TabLayout) getRootView().findViewById(R.id.tabLayout);
    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if(tab.getText()==null){
          return;
        }
        // Ignores selections that arrive before the adapter field is assigned.
        if (pagerAdapter == null) {
          return;
        }
        String title = tab.getText().toString();
        int position = tab.getPosition();
        Log.e(TAG, "onTabSelected title: " + title + " Position: " + position);

        // melnolin tracker
        trackTab(position);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab p1) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab p1) {
      }
    });
    // The pager has no adapter yet at this point. With autoRefresh set to true, the tabs are built
    // from the adapter once setAdapter runs below.
    tabLayout.setupWithViewPager(viewPager, true);


    // set the content in the adapter and send back to view pager
    pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titles)
        .setFragments(fragments);
    viewPager.setAdapter(pagerAdapter);

    // getInt yields 0 when the key is missing, which selects the first tab.
    if (getArguments() != null) {
      int position = getArguments().getInt(getString(R.string.key_tab_select));
      viewPager.setCurrentItem(position);
    }

    int columns = getResources().getInteger(R.integer.general_width_columns);
    LayoutMetrics metrics = ColumnLayoutHelper.calculate(this.getActivity(), columns, 0.05, 0.33);
    // set the tab layout alignment the same as other layout
    LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Uses the margin computed by ColumnLayoutHelper for this column count, so the tab bar starts
    // where the column content does.
    tabLayoutParams.setMarginStart((int) metrics.margin);
    tabLayout.setLayoutParams(tabLayoutParams);

    // set the tab layout color, selected item and textview
    tabLayout.setBackgroundResource(R.color.tab_background); // set the tab background color
    tabLayout.setTabTextColors(this.getActivity().getResources()
        .getColorStateList(R.color.tab_text_colors)); // set the item text color
    // The indicator gets the same color as the tab background, so only the text colors mark the
    // selected tab.
    tabLayout.setSelectedTabIndicatorColor(this.getActivity().getResources()
        .getColor(R.color.tab_background)); // set the item color
    tabLayout.setTabRippleColorResource(R.color.tab_ripple);
  }

  /**
   * Indexes must follow the fragment order built in initFragments. Positions above 3 send nothing,
   * and position 3 builds its label from the id "100" and its title.
   */
  private void trackTab(int position) {
    if (position == 0) {
      AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.musicNews);
    } else if (position == 1) {
      AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.hotRankHome);
    } else if (position == 2) {
      AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.songListHome);
    } else if (position == 3) {
      //熱門推薦
      TrackItem trackItem = TrackerLabels.losslessLabel("100", "熱門推薦");
      AnalyticsTracker.sendScreenName(this.getActivity(), trackItem);
    }
  }
  private void trackCurrentTab(){
    // The first call after initViews only clears the flag. Every later call tracks whatever page
    // the pager is showing.
    if (firstLoad) {
      firstLoad = false;
      return;
    }
    if(viewPager==null) {
      return;
    }
    int position = viewPager.getCurrentItem();
    trackTab(position);
  }
  @Override
  protected void initFragmentView(ViewGroup menu, LayoutInflater inflater,
                                  ViewGroup rootView, Bundle savedInstanceState) {
    Log.e(TAG, "initFragmentView");

    this.titles = this.getActivity().getResources().getStringArray(R.array.music_info_tabs);

    if(fragments==null) {
      initFragments();
    }

    initViews();

  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_menu_item_base;
  }

  @Override
  protected void updateFragmentView(Bundle savedInstanceState) {
    trackCurrentTab();
  }

  /**
   * Ignored until initViews has set the pager, so calling it before the view is built has no
   * effect.
   */
  public void setCurrentTab(int position) {
    if (this.viewPager != null) {
      this.viewPager.setCurrentItem(position);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Log.e(TAG, "onDestroy");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.e(TAG, "onDestroyView");
  }
}
