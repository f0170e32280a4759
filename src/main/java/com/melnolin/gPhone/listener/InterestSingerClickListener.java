/*
 * Opens the singer info screen for a tapped singer row. The view tag holds the row position, and
 * the Singer is rebuilt from that cursor row of the fragment's adapter before its id is passed on.
 */
package com.melnolin.gPhone.listener;

import android.database.Cursor;
import android.view.View;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.fragment.InterestSingerListFragment;
import com.melnolin.gPhone.fragment.SingerInfoFragment;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Singer;
import com.melnolin.provider.CollectSingerContract;

public class InterestSingerClickListener implements View.OnClickListener {
    private static final String TAG = InterestSingerClickListener.class.getSimpleName();

    private InterestSingerListFragment fragment;

    public InterestSingerClickListener(InterestSingerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view id is filtered first, so taps on anything but the singer item layout return
        // before any fragment, network or host check.
        switch (v.getId()) {
            case R.id.singer_item_layout: {
                break;
            }
            default: {
                return;
            }
        }

        if (fragment == null || !fragment.isFragmentAlive()) return;
        if (!ActionGate.checkNetwork(fragment.getActivity())) return;
        if (!MenuDrawerActivity.isMenuDrawerActivity(fragment.getActivity())) return;

        // The tag must be an Integer position into the fragment's cursor adapter.
        int position = (Integer) v.getTag();
        RecyclerViewCursorAdapter adapter = (RecyclerViewCursorAdapter) fragment.getAdapter();
        Singer singer = CollectSingerContract.fromCursor((Cursor) adapter.getItem(position));
        SingerInfoFragment.show(fragment.getActivity(), singer.getId());
    }

}
