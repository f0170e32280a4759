/*
 * Plays a related music video in EXOPlayerActivity when its row or its icon is tapped. The tap
 * counts only if the fragment exists and is alive and ActionGate's network check passes. The MV
 * comes from the view's tag. Both view ids send the same play-video analytics event and then start
 * the player with the video id and HD URL, and any other id does nothing.
 */
package com.melnolin.gPhone.listener;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import android.util.Log;
import android.view.View;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.fragment.RelateMVFragment;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.MV;

public class RelateMVClickListener implements View.OnClickListener {
    private static final String TAG = RelateMVClickListener.class.getSimpleName();

    private RelateMVFragment fragment;

    public RelateMVClickListener(RelateMVFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View view) {
        // Logged on every tap, before any check.
        Log.e(TAG, "onClick");
        if (null == fragment) {
            return;
        }
        if (!fragment.isFragmentAlive()) {
            return;
        }
        if (!ActionGate.checkNetwork(fragment.getActivity())) {
            return;
        }

        // A view without an MV tag is dropped here, before its id is examined.
        MV mv = (MV) view.getTag();
        if (mv == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.audio_ring_ll_2:
                AnalyticsTracker.sendEvent(fragment.getActivity(),
                        TrackEvents.playVideo,
                        TrackEvents.artistPageRelatedVideo,
                        null,
                        TrackEvents.forSongwriter(mv.getImageUrl()),
                        TrackEvents.forVideo(mv.getMvId()));

                EXOPlayerActivity.startWithMv(fragment.getActivity(), mv.getMvId(), mv.getHdUrl());

                break;
            case R.id.mv_icon:
                AnalyticsTracker.sendEvent(fragment.getActivity(),
                        TrackEvents.playVideo,
                        TrackEvents.artistPageRelatedVideo,
                        null,
                        TrackEvents.forSongwriter(mv.getImageUrl()),
                        TrackEvents.forVideo(mv.getMvId()));

                EXOPlayerActivity.startWithMv(fragment.getActivity(), mv.getMvId(), mv.getHdUrl());
                break;
        }

    }

}
