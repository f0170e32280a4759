/*
 * Shows a paged list of a user's fans. updateFragmentView starts loader 13 for page 1 when the
 * list is empty, onLoadFinished builds or extends the FollowFansRVLAdapter, and onScrolledToBottom
 * asks for the next page. The scroll callback and the loader callback share the loading flag and
 * currentPage, so scrolling cannot start another page request while one is pending, and a page
 * that was already appended is not added twice. Row taps either open that fan's profile through
 * resultListener or send a set_attention request; a successful reply flips the row's follow state.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.screens.TrackerLabels;
import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.FollowFansRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.restloader.MelnolinParseTagLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.restapi.MelnolinParseTagApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment registers itself as its own endless-scroll listener in initFragmentView. Only
 * onScrolledToBottom does any work; the other scroll callbacks are empty.
 */
public class FansListFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener {
    private static final String TAG = FansListFragment.class.getSimpleName();

    /**
     * Stays null until the first non-empty page arrives. hasMoreData and the click listener
     * dereference it, so they assume that page has been shown.
     */
    private FollowFansRVLAdapter adapter = null;
    private String userUid = null;
    private View footerView = null;

    /**
     * Starts true so no scroll-driven page request can start before the first page has arrived.
     * Only hideLoadingFooter clears it, after a 200 response with a non-null list or a failed
     * later page.
     */
    private boolean loading = true;
    /**
     * The page number most recently requested. onLoadFinished compares it with the adapter's start
     * offset to tell whether the delivered page is new.
     */
    private int currentPage = 1;
    /**
     * Results arrive here for loader id 13. Both restartFansLoader and onDestroy use that same id.
     */
    private   LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        // If the view is already gone, the callback returns before touching adapter or footerView.
        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse restLoaderResponse) {
            Log.e(TAG, "onLoadFinished");
            if (!isFragmentAlive())
                return;

            // A null or non-200 response adds nothing; once an adapter exists it clears loading
            // so onScrolledToBottom can request the page again.
            if (restLoaderResponse != null && restLoaderResponse.getCode() == 200) {

                // A 200 response with a null list skips everything below. In that case loading
                // stays true, the footer stays in its current state, and later scroll-to-bottom
                // events are ignored.
                if(restLoaderResponse.getObjectKeyValueArrayList() != null) {

                    ArrayList<HashMap<String , Object>> arrayObjectKeyValue = restLoaderResponse.getObjectKeyValueArrayList();
                    // An empty list creates no adapter, but it still reaches showContent and
                    // hideLoadingFooter below.
                    if (arrayObjectKeyValue.size() > 0) {
                        // On the first page the adapter is built directly from the response, and
                        // its start offset is set to currentPage, which is 1 at that point.
                        if (adapter == null) {
                            adapter = new FollowFansRVLAdapter(getActivity(), restLoaderResponse.getObjectKeyValueArrayList());
                            adapter.setOnClickListener(clickListener);
                            setAdapter(adapter);
                            // The footer holder wraps the spinner view inflated in
                            // initFragmentView, so the same view that hideLoadingFooter hides is
                            // shown at the bottom of the list.
                            adapter.setFooter(new FooterRecyclerViewHolder(footerView));
                            adapter.setStartOffset(currentPage);
                        } else
                        {
                            Log.e(TAG, "RequestPage\t\t: "+currentPage);
                            Log.e(TAG, "CurrentPage()\t: "+adapter.getStartOffset());
                            // only append when the requested page has not been added yet
                            if(currentPage != adapter.getStartOffset())
                            {
                                // Example: after page 1, the start offset is 1; scrolling sets
                                // currentPage to 2, this page is appended, and the offset becomes
                                // 2. If page 2 is delivered again, the two values already match
                                // and nothing is appended.
                                adapter.addItems(arrayObjectKeyValue);
                                adapter.setStartOffset(currentPage);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Shown even when the page was skipped or empty, so the content area does not
                    // stay hidden after the first reply.
                    showContent(true);
                    hideLoadingFooter();
                }

            } else if (adapter != null) {
                hideLoadingFooter();
            }

        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
            Log.e(TAG, "onCreateLoader");
            return new MelnolinParseTagLoader(getActivity(), args);
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
        }
    };

    /**
     * Builds the Bundle that onCreateLoader hands unchanged to MelnolinParseTagLoader: the API
     * tag, a query string, and the text and key/value maps used for parsing.
     */
    public static Bundle createArguments(String userUid, String page) {
        HashMap<String, Object> textMap = new HashMap<>();
        textMap.put("current_page" , "current_page");
        textMap.put("total_page" , "total_page");

        HashMap<String, Object> keyValueMap = new HashMap<>();
        keyValueMap.put("user_item", "user_item");

        // String.format turns a null userUid into the text "null". Example: userUid "42" and page
        // "3" give viewuserid=42&page=3.
        String apiParam = String.format("viewuserid=%s&page=%s", userUid, page);

        Bundle args = new Bundle();
        args.putString("ARG_API_TAG", "user_fanslist");
        args.putString("ARG_API_PARAM", apiParam);
        args.putString("ARG_PARSE_TAG_Object_Class", "null");
        args.putSerializable("ARG_PARSE_TAG_Text", textMap);
        args.putSerializable("ARG_PARSE_TAG_Object_keyValue", keyValueMap);
        return args;
    }
    /**
     * Paging stops once the adapter holds 1000 items, or once its start and end offsets are equal.
     */
    public boolean hasMoreData()
    {
        int totalData = 1000;

        return adapter.getDataCount() < totalData && adapter.getStartOffset() != adapter.getEndOffset() ;
    }
    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup containerB, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, containerB, savedInstanceState);

        // USER_UID is read once here and reused for every page request and for the follow request.
        userUid = getArguments().getString("USER_UID");

        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());

        // The footer is inflated against the RecyclerView so it gets that parent's layout params,
        // but attachToRoot is false; the adapter places it through the footer holder.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.endless_progress_bar_main, getRecyclerView(), false);

        setEndlessScrollListener(FansListFragment.this);

        setTitle(getString(R.string.Fans_Title));
    }
    /**
     * One shared listener for every row. The adapter gets it in onLoadFinished.
     */
    FansClickListener clickListener = new FansClickListener();
    class FansClickListener implements  View.OnClickListener
        {
            @Override
            public void onClick(View v) {
                // Each clickable row view must carry its adapter position as an Integer tag,
                // otherwise this cast fails.
                int position = (int) v.getTag();
                HashMap<String,Object> mapItem = (HashMap<String,Object>)adapter.getItem(position);

                // The follow button passes its selected state so setFollowStatus can send the
                // opposite attention value; the header area opens the fan's profile instead.
                switch (v.getId())
                {
                    case R.id.btn_follow_fans_action:
                        setFollowStatus(position,v.isSelected(), (String) mapItem.get("user_uid"));
                        break;
                    case R.id.layout_follow_fans_header_add:
                        String userUid = (String) mapItem.get("user_uid");
                        String userName = (String) mapItem.get("user_name");
                        openFansProfile(userUid,userName);
                        break;
                }
            }
        }

    /**
     * Page 1 is requested only when there is no adapter or it holds no data, so returning to a
     * populated list does not reload it.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.personalFileFans);
        // The check goes through the RecyclerView's adapter rather than the field, so a list that
        // was reattached but is empty also triggers a reload.
        if (getRecyclerView().getAdapter() == null || ((RecyclerViewBaseAdapter) getRecyclerView().getAdapter()).getDataCount() == 0) {
            Bundle args = createArguments(userUid, String.valueOf(1));
            showContent(false);
            restartFansLoader(args);

        }
    }

    /**
     * The early return on loading keeps repeated bottom-reached events from queuing duplicate
     * requests for the same page.
     */
    @Override
    public void onScrolledToBottom() {
        Log.e(TAG, "onScrolledToBottom isLoading: " + loading);

        if (loading) {
            Log.e(TAG, "onScrolledToBottom still loading");
            return;
        }

        if (!loading && hasMoreData()) {
            Log.e(TAG, "onScrolledToBottom has more data");
            // Showing the footer and setting loading happen before the restart, so any scroll
            // event arriving in the meantime sees the flag already set.
            footerView.setVisibility(View.VISIBLE);
            loading = true;
            // The next page follows the last appended page, not currentPage, so a skipped
            // duplicate delivery does not advance the page number.
            currentPage = adapter.getStartOffset() + 1;
            Bundle args = createArguments(userUid, String.valueOf(currentPage));
            restartFansLoader(args);
        }
    }

    /**
     * Passes navigation arguments up through resultListener: the source and target fragment ids,
     * the fan's uid and name, and a recursion flag set to true.
     */
    public void openFansProfile(String userUid, String userName) {
        Bundle resultB = new Bundle();
        resultB.putInt("FROM_FRAGMENT_ID", 2005);
        resultB.putInt("TO_FRAGMENT_ID", 2003);
        resultB.putString("USER_UID", userUid);
        resultB.putString("USER_NAME", userName);
        resultB.putBoolean("ARG_BOOLEAN_HAPPEN_RECURSION", true);
        resultListener.onResult(resultB);
    }
    /**
     * position is captured when the button is tapped and reused when the reply arrives. If the
     * list changes in between, the same index is updated.
     */
    public void setFollowStatus(final int position, boolean b, String userUid) {

        // Accounts for which hasNoPayTypeId is true get the alert for code 9112 and no request is
        // sent.
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            new MelnolinAlert()
                    .createDialogForCode(getActivity(), 9112)
                    .show();
            return;
        }
        // A selected button sends attention "0", an unselected one sends "1". The same value is
        // later written into the row on success.
        final String attention;
        if (b) {
            attention = "0";
        }
        else {
            attention = "1";
        }
        // The auth query is prefixed to the attention and viewuserid parameters, and the whole
        // string is passed to requestUrl.
        String url = AccountManager2.getInstance().buildAuthQuery() + "attention="
                + attention + "&viewuserid=" + userUid;

        MelnolinParseTagApi mMelnolinPTA = new MelnolinParseTagApi(getActivity(), "set_attention", (HashMap<String, String>) null, (HashMap<String, String>) null) {
            @Override
            public void onParsed(Result<? extends android.os.Parcelable> result, ApiResponse apiResponse) {
                if (!isFragmentAlive())
                    return;

                // Only a non-null result with status "0" changes the row. Any other reply leaves
                // the button as it was.
                if (result != null) {
                    if ("0".equals(result.status)) {

                        adapter.updateFollowState(position,attention);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onDuplicateLogin(Context mContext) {
                DuplicateLoginExceptionHandlerActivity.switchUi(mContext);
            }

            @Override
            public String getTaskName() {
                return "onClickFollowBtn";
            }
        };
        mMelnolinPTA.requestUrl(url);
    }

    /**
     * Calling it when loading is already false does nothing. INVISIBLE keeps the footer's space in
     * the layout.
     */
    public void hideLoadingFooter() {
        if (loading) {
            footerView.setVisibility(View.INVISIBLE);
            loading = false;
        }
    }

    @Override
    public void onScrolledUp() {

    }

    @Override
    public void onScrolledDown() {

    }

    @Override
    public void onScrolledToTop() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Destroys the same loader id that restartFansLoader uses, so no result is delivered after
        // the fragment is gone.
        LoaderManager.getInstance(FansListFragment.this).destroyLoader(13);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    private void restartFansLoader(Bundle args) {
        // restartLoader discards any running load for id 13 and starts a new one with these args.
        // Only the latest page request reaches onLoadFinished.
        LoaderManager.getInstance(FansListFragment.this).restartLoader(13, args, loaderCallbacks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fans_list;
    }
}
