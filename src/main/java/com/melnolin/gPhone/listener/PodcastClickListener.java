/*
 * Opens the podcast info screen, with the podcast's id and feed URL, for the Podcast tagged on a
 * tapped view. The only check is that the fragment is alive; there is no network, rapid-click or
 * host check.
 */
package com.melnolin.gPhone.listener;

import android.view.View;

import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.gPhone.fragment.PodcastInfoFragment;
import com.melnolin.model.Podcast;

public class PodcastClickListener implements View.OnClickListener {
    MelnolinFragment fragment;

    public PodcastClickListener(MelnolinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.isFragmentAlive()) return;
        Podcast podcast = (Podcast) v.getTag();
        if (null == podcast) return;
        PodcastInfoFragment.launch(fragment.getActivity(), podcast.getPodcastId(), podcast.getFeedUrl());
    }

}
