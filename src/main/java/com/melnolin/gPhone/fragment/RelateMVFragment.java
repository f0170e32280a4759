/*
 * Shows a grid of related MV items that arrive as a parcelable list in the ARG_RELATE_MV argument,
 * so nothing is loaded over the network. initFragmentView computes the column count and the margin
 * between columns. It builds the adapter with a RelateMVClickListener bound to this fragment and
 * shows the content straight away.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.RelateMVToasterRVLAdapter;
import com.melnolin.gPhone.listener.RelateMVClickListener;

import java.util.ArrayList;

import app.screens.TrackerLabels;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class RelateMVFragment extends RecyclerViewFragment {

    public static final String TAG = RelateMVFragment.class.getSimpleName();
    private RelateMVClickListener listener = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_relate_mv_5;
    }

    @Override
    protected void initFragmentView(ViewGroup viewGroup, LayoutInflater layoutInflater, ViewGroup rootView, Bundle savedInstanceState) {
        super.initFragmentView(viewGroup, layoutInflater, rootView, savedInstanceState);
        Log.e(TAG, "MelnolinListViewFragment");
        // The column count comes from an integer resource, so it can vary with device
        // configuration. ColumnLayoutHelper turns it into metrics and a horizontal margin for the
        // item decoration.
        int spanCount = (getResources().getInteger(R.integer.mv_related_list_gap_mode));
        LayoutMetrics spanGap = ColumnLayoutHelper.calculate(getActivity(), spanCount, 0.05, 0.33);
        int horizontalMargin = ColumnLayoutHelper.getMargin(spanGap, spanCount);
        RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), 1 , new MarginDecoration(getActivity(), horizontalMargin), spanCount);
        listener = new RelateMVClickListener(this);
        // Requires arguments to be set; the adapter is built from the list exactly as it was
        // passed in.
        ArrayList relateMVArrayList = getArguments().getParcelableArrayList("ARG_RELATE_MV");
        RelateMVToasterRVLAdapter adapter = new RelateMVToasterRVLAdapter(getActivity(), relateMVArrayList, listener, -2);
        setAdapter(adapter);
        // The data is already present, so the progress view is skipped and the content is shown at
        // once.
        showContent(true);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.singerRelatedAudio);
    }

}
