/*
 * Hosts two child pages in a ViewPager with tabs: a bonus page at index 0 and the Opass web page
 * at index 1. It keeps them in step with account state. Selecting a tab and any login state change
 * both run the same pair of steps. refreshFragmentAt reloads the page at that index, then
 * checkTabPermission sends an analytics screen name and may show an alert. The login monitor is
 * created in initFragmentView with this fragment as its listener, and it is stopped in onDestroy.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.account.LoginState;
import com.melnolin.account.MonitorLoginState;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;
import com.melnolin.gPhone.view.MelnolinAlert;

import permission.AppPermissionHelper;

import app.screens.TrackerLabels;

import java.util.ArrayList;

@Deprecated
public class MemberExclusiveTabFragment extends MelnolinFragment implements MonitorLoginState.LoginStateChangedListener {

  private static final String TAG = MemberExclusiveTabFragment.class.getSimpleName();

  private TabLayout tabLayout = null;
  /**
   * The order must match titles and the fixed indexes that refreshFragmentAt casts by.
   */
  private ArrayList<Fragment> fragments;
  private ViewPager viewPager;
  private ViewPagerAdapter pagerAdapter;

  private String[] titles = {"紅利兌換", "OPASS"};

  private MonitorLoginState loginStateMonitor;

  /**
   * Casts by fixed index: 0 must be MemberExclusiveBonusFragment and 1 must be
   * MemberExclusiveOpassFragment. Any other position does nothing.
   */
  private void refreshFragmentAt(int position){
    if(position == 0){//紅利兌換
      ((MemberExclusiveBonusFragment)fragments.get(position)).reloadBonusPage();
    }else if (position == 1){//OPASS
      ((MemberExclusiveOpassFragment)fragments.get(position)).reloadOpassWebUrl();
    }
  }

  /**
   * The checks run in order, and the first one that fails returns. If not all permissions are
   * granted, only the memberExclusive screen is sent. If the account has no pay type id, alert
   * 9112 is shown. After that the tab-specific rules apply. For example, position 1 with a pay
   * type id but an unpaid account sends memberExclusive and shows alert 9114.
   */
  private void checkTabPermission(int position) {
    if (!AppPermissionHelper.isGrantAllPermission(getContext())) {
      AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.memberExclusive);
      Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
      return;
    }

    MelnolinAlert melnolinAlert = new MelnolinAlert();
    if (AccountManager2.getInstance().hasNoPayTypeId()) {
      AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.memberExclusive);
      melnolinAlert.createDialogForCode(getActivity(), 9112).show();
      return;
    }

    switch (position) {
      case 0:
        // bonus page
        if (!AccountManager2.getInstance().isOffline()) {
          AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.memberRedeem);
        }
        break;
      case 1:
        // opass page
        if (!AccountManager2.getInstance().isPaidType()) {
          AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.memberExclusive);
          melnolinAlert.createDialogForCode(getActivity(), 9114).show();
          return;
        }
        if (!AccountManager2.getInstance().isOffline()) {
          AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.memberOpass);
        }
        break;
    }

  }


  @Override
  public void onLoginStateChanged(String identify, LoginState loginState, Bundle loginStateParams) {
    if(!isFragmentAlive()) {
      return;
    }
    // Only the page currently shown is refreshed. The other one reloads when its tab is selected.
    int position = viewPager.getCurrentItem();
    refreshFragmentAt(position);
    checkTabPermission(position);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_membership_exclusive;
  }

  @Override
  protected void initFragmentView(ViewGroup menu, LayoutInflater inflater,
                                  ViewGroup rootView, Bundle savedInstanceState) {
    loginStateMonitor =  new MonitorLoginState(getActivity(), this);
    fragments = new ArrayList<Fragment>();
    fragments.add(new MemberExclusiveBonusFragment());
    fragments.add(new MemberExclusiveOpassFragment());

    viewPager = (ViewPager) menu.findViewById(R.id.memberExclusiveViewPager);

    pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titles)
        .setFragments(fragments);
    viewPager.setAdapter(pagerAdapter);

    // Bundle.getInt returns 0 when the key is absent, so the first tab is the default.
    if (getArguments() != null) {
      int position = getArguments().getInt(getString(R.string.melnolin_tab_position_key));
      viewPager.setCurrentItem(position);
    }

    // The tab bar is looked up from the root view, not from the menu view that holds the pager.
    tabLayout = (TabLayout) getRootView().findViewById(R.id.tabLayout);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if(!isFragmentAlive()) {
          Log.e(TAG, "!isLiveFragment()");
          return;
        }
        // Tabs without text are ignored entirely, with no refresh and no tracking.
        if(tab.getText()==null){
          return;
        }
        int position = tab.getPosition();
        String title = tab.getText().toString();

        Log.e(TAG, "onTabSelected title: " + title + " Position: " + position);

        refreshFragmentAt(position);

        //檢查與Tracker
        checkTabPermission(position);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab p1) {}

      @Override
      public void onTabReselected(TabLayout.Tab p1) {}
    });

    // Passing true makes the tabs rebuild whenever the pager's adapter changes.
    tabLayout.setupWithViewPager(viewPager, true);

    hideContentLayout();
  }

  @Override
  protected void updateFragmentView(Bundle savedInstanceState) {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Stops monitoring before the fragment is destroyed, so later login changes no longer call
    // onLoginStateChanged.
    if(loginStateMonitor!=null) {
      loginStateMonitor.stopMonitoring(this.getActivity());
    }
    super.onDestroy();
  }
}
