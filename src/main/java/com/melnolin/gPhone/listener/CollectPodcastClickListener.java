/*
 * Opens the podcast info screen, with the podcast's id and feed URL, when a collected podcast is
 * tapped. The tap counts only if the fragment is alive, the network check passes and the host is a
 * MenuDrawerActivity. An adapter capacity of 1000 marks the linear list, where only the item
 * layout id reacts. Any other capacity is the grid, where only the workout-podcast tile id reacts.
 * Both layouts read the Podcast from the view tag.
 */
package com.melnolin.gPhone.listener;

import android.util.Log;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectPodcastRVCAdapter;
import com.melnolin.gPhone.fragment.CollectPodcastListFragment;
import com.melnolin.gPhone.fragment.PodcastInfoFragment;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Podcast;

public class CollectPodcastClickListener implements View.OnClickListener {
    private static final String TAG = CollectPodcastClickListener.class.getSimpleName();

    private CollectPodcastListFragment fragment;

    public CollectPodcastClickListener(CollectPodcastListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment == null || !fragment.isFragmentAlive()) return;
        if (!ActionGate.checkNetwork(fragment.getActivity())) return;
        if (!MenuDrawerActivity.isMenuDrawerActivity(fragment.getActivity())) return;
        // The adapter is cast only to read its capacity; the podcasts come from view tags, not
        // adapter rows.
        CollectPodcastRVCAdapter adapter = (CollectPodcastRVCAdapter) fragment.getAdapter();

        if (adapter.getCapacity() == 1000) {
            Log.e(TAG, "InterestPodcastListClickListener, Linear Type");
            if (v.getId() == R.id.v_podcast_radio_item_layout) {
            Podcast podcast = (Podcast) v.getTag();
                // A view without a Podcast tag is ignored silently, with no toast.
                if (null == podcast) {
                return;
            }
                PodcastInfoFragment.launch(fragment.getActivity(), podcast.getPodcastId(), podcast.getFeedUrl());
            }
        } else {
            Log.e(TAG, "InterestPodcastListClickListener, Grid Type (Toaster)");

            if (v.getId() == R.id.ui_layout_workout_podcast_rl) {
                Podcast podcast = (Podcast) v.getTag();
                if (null == podcast) {
                    return;
                }
                PodcastInfoFragment.launch(fragment.getActivity(), podcast.getPodcastId(), podcast.getFeedUrl());
            }
        }
    }

}
