/*
 * Builds a tabbed pager of lossless album lists, with one page per option from
 * ChannelOption.getNewSongTabs. initFragmentView turns each option into an AlbumListFLACFragment
 * and binds those pages, with the option names as titles, to the pager and to the tab strip in the
 * root view. The attributes list, the fragments list and the tab positions share the same indices,
 * so a position can always be mapped back to its option. Tab selections, and view updates other
 * than the first after setup, send a screen name built from the current option. An optional "kind"
 * argument picks the starting tab.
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
import com.melnolin.model.SongAlbumMenuItem;

import java.util.ArrayList;

import app.screens.TrackerLabels;

public class AlbumListAttrFLACFragment extends MelnolinFragment {

    private static final String TAG = AlbumListAttrFLACFragment.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout = null;
    private ViewPagerAdapter pagerAdapter; //an adapter instance to manage fragments in the ViewPager

    /**
     * Entry i is the page for attributes entry i; createFragments appends to this list and does
     * not clear it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(); //List to store fragments in the slider

    private ArrayList<ChannelOption> attributes; // options list and ids for options (url parms)


    private boolean skipNextUpdate=true; // skips tracking for the first update after the tabs are set up

    // create one page fragment per attribute
    private void createFragments()
    {
        // The option id goes into the image-URL slot and the flag into the id slot;
        // AlbumListFLACFragment reads them back as the kind and type request parameters.
        for (int i = 0; i < attributes.size(); i++) {
            ChannelOption attrInfo = attributes.get(i);
            SongAlbumMenuItem attribute = new SongAlbumMenuItem();
            attribute.setImageUrl(attrInfo.id);
            attribute.setTitle(attrInfo.name);
            attribute.setId(attrInfo.flag);
            Bundle bundleArg = new Bundle();
            // This key must match the one AlbumListFLACFragment reads in its initFragmentView, or
            // the page gets no attribute and loads nothing.
            bundleArg.putParcelable("ARG_FLAC_ATTRIBUTE_TYPE_SELECT", attribute);
            Fragment attrFragment = new AlbumListFLACFragment();
            attrFragment.setArguments(bundleArg);
            fragments.add(attrFragment);
        }
    }

    private void trackTabSelection(int position)
    {
        // The position works as an attributes index because the tabs are created from the same
        // list, in the same order.
        ChannelOption attrInfo = attributes.get(position);
        TrackItem trackItem = TrackerLabels.losslessLabel(attrInfo.id,attrInfo.name);
        AnalyticsTracker.sendScreenName(getActivity(), trackItem);
    }

    // track the current tab when the view is updated
    private void trackCurrentTab()
    {
        // don't bother tracking reset values
        if(skipNextUpdate)
        {
            // The flag is one-shot: clearing it means the next update is tracked.
            skipNextUpdate = false;
            return;
        }

        // guard against when update comes in before layout has been initialized
        if(viewPager == null)
            return;

        // The current item reflects any tab chosen from the "kind" argument or by the user.
        trackTabSelection(viewPager.getCurrentItem());
    }


    @Override
    protected void initFragmentView(ViewGroup wrapper, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        attributes = ChannelOption.getNewSongTabs();
        createFragments();

        viewPager = (ViewPager)wrapper.findViewById(R.id.pager);

        // The tab titles come from the same attributes list, which keeps the titles, pages and
        // options aligned.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), ChannelOption.toNameArray(attributes)).setFragments(fragments);

        viewPager.setAdapter(pagerAdapter);

        // The tab strip is looked up in the root view, not in the wrapper, so it sits outside this
        // fragment's own layout.
        tabLayout = (TabLayout)getRootView().findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without text are neither logged nor tracked.
                if(tab.getText() == null)
                    return;

                String strTitle = tab.getText().toString();
                int iTabPos =  tab.getPosition();
                Log.e(TAG, "onTabSelected title: "+strTitle+ " Position: "+iTabPos);

                trackTabSelection(iTabPos);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Passing false turns off autoRefresh, so the tabs are not rebuilt if the adapter's data
        // changes later; the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(viewPager,false);

        // The flag is reset after setup so that the first updateFragmentView call after this does
        // not send a screen name.
        skipNextUpdate=true; // skip tracking on the next update
        // get default selection passed in by arguments
        if(getArguments() == null) {
            return;
        }
        if(getArguments().containsKey("kind") == false) {
            return;
        }
        String id = getArguments().getString("kind");

        // The bounds check keeps an unknown id on the default first tab; for example, with 5 tabs
        // an index of -1 or 7 is ignored.
        int index = ChannelOption.indexOfId(attributes, id);
        if(index >= 0 && index < tabLayout.getTabCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState)
    {
        Log.e(TAG, "updateFragmentView");
        trackCurrentTab();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_list_attr_flac;
    }

}
