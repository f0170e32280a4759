/*
 * Shows a paged list of singers related to the singer id passed in the arguments, and lets the
 * user follow or unfollow each one. Pages are fetched through loader 12. updateFragmentView asks
 * for page 1 while the list is empty, and onScrolledToBottom asks for the next page. The loading
 * flag and hideFooter allow only one page request at a time. onLoadFinished builds the adapter
 * from the first page and appends later pages to it. Follow taps go through toggleCollect, which
 * computes a sort position and calls the collect API; on success it writes the local collect
 * provider and updates the tapped row.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.RecommendSingerRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.SingerListLoader;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Singer;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.CollectUpdateApi;

import app.screens.TrackerLabels;

import java.util.HashMap;

public class RecommendSingerFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener {

    private static final String TAG = RecommendSingerFragment.class.getSimpleName();
    /**
     * Created by onLoadFinished from the first non-empty page and null until then; its start
     * offset records the last page appended.
     */
    private RecommendSingerRVLAdapter adapter = null;
    private String singerId = null;
    private View footerView = null;
    /**
     * True while a page request is outstanding. Starting true makes onScrolledToBottom ignore
     * scrolling until the first page finishes and hideFooter clears the flag.
     */
    private boolean loading = true;
    /**
     * Page number of the most recent request; onLoadFinished compares it with the adapter's start
     * offset to decide whether a response is a new page.
     */
    private int requestPage = 1;

    /**
     * Builds the loader arguments. The text map maps each response key to itself, and
     * onLoadFinished reads "total_pages" back from it. For example, singer "42" and page "2" add
     * "&singer_id=42&kind=0&current_page=2&" after the auth query.
     */
    public static Bundle buildListParams(String singer_id, String current_page) {
        HashMap<String, String> requestPageMap = new HashMap<>();
        requestPageMap.put("current_page", "current_page");
        requestPageMap.put("total_pages", "total_pages");
        String p = AccountManager2.getInstance().buildAuthQuery();
        p = p + "&singer_id=" + singer_id + "&kind=0&" + "current_page=" + current_page + "&";
        Log.e(TAG, "params singer_id=" + singer_id + " current_page=" + current_page);
        Bundle args = new Bundle();
        args.putString("ARG_API_TAG", "get_related");
        args.putString("ARG_API_PARAM", p);
        args.putString("ARG_PARSE_TAG_Object_Class", "singer");
        args.putSerializable("ARG_PARSE_TAG_Text", requestPageMap);
        args.putSerializable("ARG_PARSE_TAG_Object_keyValue", null);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_singer;
    }

    @Override
    protected void initFragmentView(ViewGroup viewGroup, LayoutInflater layoutInflater, ViewGroup rootView, Bundle savedInstanceState) {
        // The base class must run first, because it looks up the recycler view that the following
        // lines configure.
        super.initFragmentView(viewGroup, layoutInflater, rootView, savedInstanceState);
        // Requires arguments to be set; the id read here is reused for every page request.
        singerId = getArguments().getString("SINGER_ID");
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        // Inflated without attaching. The first successful load wraps it in a footer holder, and
        // its visibility acts as the paging spinner that onScrolledToBottom shows and hideFooter
        // hides.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_singer_list, getRecyclerView(), false);
        setEndlessScrollListener(this);
        setTitle(getString(R.string.adventure_album_singer));
    }


    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        setActionBarState(true, false);
        Log.e(TAG, "updateFragmentView");
        // Loads only when nothing is shown yet. Returning to this fragment with rows already in
        // the adapter keeps them and their page position instead of fetching page 1 again.
        if (getRecyclerView().getAdapter() == null
                || ((RecyclerViewBaseAdapter) getRecyclerView().getAdapter()).getDataCount() == 0) {
            Bundle bundle = buildListParams(singerId, "1");
            // Switches to the progress view until onLoadFinished calls showContent(true).
            showContent(false);
            loadSingers(bundle);
        }
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.recommendedSingers);
    }

    @Override
    public void onScrolledToBottom() {
        Log.e(TAG, "onScrolledToBottom isLoading: " + loading);
        // The base scroll listener fires on every scroll event while the list is at the bottom, so
        // this flag drops the repeats until the current page arrives.
        if (loading) {
            Log.e(TAG, "onScrolledToBottom still loading");
            return;
        }
        // hasMoreData reads the adapter, so this branch is reached only after loading has been
        // cleared.
        if (hasMoreData() && !loading) {
            Log.e(TAG, "onScrolledToBottom has more data");
            footerView.setVisibility(View.VISIBLE);
            loading = true;
            // The next page follows the last one appended; with pages 1 and 2 shown the start
            // offset is 2, so page 3 is requested.
            requestPage = adapter.getStartOffset() + 1;
            Bundle bundle = buildListParams(singerId, String.valueOf(requestPage));
            loadSingers(bundle);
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

    /**
     * Follows a singer. It first checks whether the provider already holds a row for the singer.
     * With no row it uses API action 0 and inserts on success; with a row it uses action 1 and
     * updates on success. The local write and the row change happen only after the API reports
     * success; an error or a failed result shows only a toast.
     */
    private void saveCollectState(final int indexOfList, final Uri uri, final String singerId, final String where, final String[] args, final int collectType, final String ts, final String sort_index, final int sortValue, final ContentValues contentValues) {
        Cursor cursor = getContext().getContentResolver().query(uri, null, where, args, null);
        // A null cursor, an empty result and a failed moveToFirst all count as no local row.
        if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
            new CollectUpdateApi(getContext()) {
                @Override
                public void onResult(CollectUpdateApi.Result result, ApiResponse response) {
                    if (getContext() == null) return;
                    if (response.getError() != null) {
                        Toast.makeText(getContext(), "關注失敗", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.isSuccess) {
                        // The server timestamp and the computed sort value are added to the values
                        // being written, under the column names the caller passed in.
                        contentValues.put(ts, result.timestamp);
                        contentValues.put(sort_index, sortValue);
                        getContext().getContentResolver().insert(uri, contentValues);
                        Toast.makeText(getContext(), "關注成功", Toast.LENGTH_SHORT).show();
                        // The provider write above still happens when the fragment is gone; only
                        // the adapter change is skipped.
                        if (!isFragmentAlive()) return;
                        // A successful follow passes false for the row, and deleteCollect passes
                        // true after a successful unfollow.
                        adapter.updateSingerChecked(indexOfList, false);
                        adapter.notifyDataSetChanged();
                    } else {
                        Log.w(TAG, "status failed  /reason:" + result.reason);
                        Toast.makeText(getContext(), "關注失敗", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    // 宣告檢查DuplicateLogin
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }
                    .request(collectType, 0, singerId, sortValue);
        } else {
            new CollectUpdateApi(getContext()) {
                @Override
                public void onResult(CollectUpdateApi.Result result, ApiResponse response) {
                    if (getContext() == null) return;
                    if (response.getError() != null) {
                        Toast.makeText(getContext(), "關注失敗", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.isSuccess) {
                        contentValues.put(ts, result.timestamp);
                        contentValues.put(sort_index, sortValue);
                        getContext().getContentResolver().update(uri, contentValues, where, args);
                        Toast.makeText(getContext(), "關注成功", Toast.LENGTH_SHORT).show();
                        if (!isFragmentAlive()) return;
                        adapter.updateSingerChecked(indexOfList, false);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), "關注失敗", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    // 宣告檢查DuplicateLogin
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }
                    .request(collectType, 1, singerId, sortValue);
        }

        // The cursor serves only the existence check, so it is closed once the request has
        // started; the callbacks use the where and args values, not the cursor.
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Unfollows a singer through API action 2. On success it deletes the local row and passes the
     * server timestamp to MelnolinContentManager.updateNullSingerTimestamp. It then updates the
     * row's state if the fragment is still alive.
     */
    private void deleteCollect(final int indexOfList, final Uri uri, final String singerId, final int collectType, final String where, final String[] args, final int sortValue) {
        new CollectUpdateApi(getContext()) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                if (getContext() == null) return;
                if (response.getError() != null) {
                    Toast.makeText(getContext(), "關注取消失敗", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isSuccess) {
                    getContext().getContentResolver().delete(uri, where, args);
                    MelnolinContentManager.updateNullSingerTimestamp(getContext().getContentResolver(), result.timestamp);
                    Toast.makeText(getContext(), "關注取消成功", Toast.LENGTH_SHORT).show();
                    if (!isFragmentAlive()) return;
                    adapter.updateSingerChecked(indexOfList, true);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "關注取消失敗", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                // 宣告檢查DuplicateLogin
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }
        }
                .request(collectType, 2, singerId, sortValue);
    }

    /**
     * Chooses the singer's place in the collect ordering and also stores it on the Singer through
     * setRank. A singer with no row, or with a row whose deleted column is above zero, goes after
     * the current maximum sort_index; a live row keeps its own sort_index. For example, with a
     * largest sort_index of 7 a new singer gets 8, while an existing live row with sort_index 3
     * keeps 3. A null cursor from either query returns 0 without calling setRank.
     */
    private int computeSortIndex(ContentResolver contentResolver, Singer data) {
        String singerId = data.getId();
        data.getRank();
        int sortValue = 0;
        Uri uri = CollectSingerContract.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, null, "singer_id=?", new String[]{singerId}, null);
        if (cursor == null) {
            return 0;
        }
        cursor.moveToFirst();
        Cursor countCursor = contentResolver.query(uri, new String[]{"MAX(sort_index) AS max_sort"}, null, null, null);
        if (countCursor == null) {
            return 0;
        }
        countCursor.moveToFirst();
        if (cursor.getCount() == 0) {
            // When the aggregate query returns no row, sortValue stays 0.
            if (!(countCursor.getCount() == 0)) {
                int index = countCursor.getColumnIndex("max_sort");
                int maxSortIndex = countCursor.getInt(index) + 1;
                sortValue = maxSortIndex;
            }

        } else {
            // Only the first matching row is read.
            int isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted"));
            if (isDeleted > 0) {
                int index = countCursor.getColumnIndex("max_sort");
                int maxSortIndex = countCursor.getInt(index) + 1;
                sortValue = maxSortIndex;
            } else {
                int sortIndex = cursor.getInt(cursor.getColumnIndexOrThrow("sort_index"));
                sortValue = sortIndex;
            }
        }
        cursor.close();
        countCursor.close();
        data.setRank(sortValue);
        return sortValue;
    }

    /**
     * Handles a follow-button tap, where isSelected is the button's current state. True means the
     * singer is already followed, so the tap unfollows; false means the tap follows, subject to
     * the account's singer limit. When hasNoPayTypeId is true the 9112 alert is shown and nothing
     * changes.
     */
    private void toggleCollect(final int indexOfList, final boolean isSelected, Singer data) {
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            new MelnolinAlert().createDialogForCode(getActivity(), 9112).show();
            return;
        }
        final Uri uri = CollectSingerContract.CONTENT_URI;
        String singerId = data.getId();
        String where = "singer_id=?";
        String[] args = {String.valueOf(data.getId())};
        // Computed before branching, so the unfollow path also calls setRank on data.
        final int sortValue = computeSortIndex(getContext().getContentResolver(), data);
        // Counted before this follow is added, so the limit check sees the current total.
        final int collectCount = countCollectedSingers(getContext().getContentResolver());
        ContentValues contentValues = CollectSingerContract.toContentValues(data);
        int collectType = 1;
        if (isSelected) {
            deleteCollect(indexOfList, uri, singerId, collectType, where, args, sortValue);
        } else {
            if (AccountManager2.getInstance().withinSingerLimit(getContext(), collectCount)) {
                // Sets the deleted flag to 0, so when the update path is taken a row that was
                // marked deleted becomes live again.
                contentValues.put("deleted", 0);
                saveCollectState(indexOfList, uri, singerId, where, args, collectType, "ts", "sort_index", sortValue, contentValues);
            } else {
                new AlertDialog.Builder(getContext()).setMessage("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
                        .setPositiveButton(R.string.alert_confirm, null)
                        .show();
            }
        }
    }

    /**
     * Counts all rows the provider returns for the collect URI with no selection; a null cursor
     * counts as 0.
     */
    public int countCollectedSingers(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(CollectSingerContract.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        cursor.moveToFirst();
        int collectCount = cursor.getCount();
        cursor.close();
        return collectCount;
    }

    /**
     * One instance serves every row. The adapter must tag each clicked view with its integer
     * position, and the view id decides whether the tap toggles the follow or opens the singer
     * page.
     */
    class RecommendSingerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is unboxed to an int, so each clickable view must carry an Integer tag.
            int indexOfList = (int) view.getTag();
            Singer data = (Singer) adapter.getItem(indexOfList);
            if (data == null) return;
            String singerId = data.getId();
            switch (view.getId()) {
                case R.id.song_item_song_singer_follow_layout:
                    toggleCollect(indexOfList, view.isSelected(), data);
                    break;
                case R.id.recommend_singer_item_layout:
                    // 去歌手頁
                    SingerInfoFragment.show(getActivity(), singerId);
                    break;
            }
        }
    }

    RecommendSingerClickListener clickListener = new RecommendSingerClickListener();

    /**
     * Callbacks for loader 12. onCreateLoader builds a SingerListLoader from the bundle made by
     * buildListParams, and onLoadFinished merges each page into the adapter.
     */
    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle bundle) {
            return new SingerListLoader(RecommendSingerFragment.this.getActivity(), bundle);
        }

        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse response) {
            Log.e(TAG, "onLoadFinished");
            // When the fragment is gone, this early return skips showContent and hideFooter. A
            // failed page still clears the progress view and, once rows are shown, the loading state.
            if (!isFragmentAlive()) return;
            // A null or non-200 response keeps the rows already shown. hideFooter is skipped while
            // there is no adapter, so after a failed first page loading stays true and scrolling
            // to the bottom stays ignored.
            if (response == null || response.getCode() != 200) {
                showContent(true);
                if (adapter != null) hideFooter();
                return;
            }

            int endPage = 0;
            // total_pages comes back through the text map set up in buildListParams and is parsed
            // as a number. With no map, endPage stays 0 and no end offset is set.
            if (response.getTextHashMap() != null) {
                String totalPages = (String) response.getTextHashMap().get("total_pages");
                endPage = Integer.valueOf(totalPages);
            }

            // A missing or empty list leaves the adapter unchanged, but the progress view and the
            // footer are still cleared below.
            if (response.getObjectClassArrayList() != null && response.getObjectClassArrayList().size() > 0) {
                if (adapter == null) {
                    adapter = new RecommendSingerRVLAdapter(getActivity(), response.getObjectClassArrayList());
                    adapter.setOnClickListener(clickListener);
                    setAdapter(adapter);
                    adapter.setFooter(new FooterRecyclerViewHolder(footerView));
                    // requestPage holds the page just requested, which is 1 for the first load,
                    // and becomes the adapter's last-loaded page.
                    adapter.setStartOffset(requestPage);
                    if (endPage > 0) {
                        adapter.setEndOffset(endPage);
                    }
                } else {
                    Log.e(TAG, "RequestPage\t\t: " + requestPage);
                    Log.e(TAG, "CurrentPage()\t: " + adapter.getStartOffset());
                    // Appends only when this page differs from the last one appended. A loader can
                    // deliver the same result again, and this check keeps that delivery from
                    // adding duplicate rows.
                    if (requestPage != adapter.getStartOffset()) {
                        adapter.addItems(response.getObjectClassArrayList());
                        adapter.setStartOffset(requestPage);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
            // Shows the list or the empty view, then clears the loading flag so onScrolledToBottom
            // can request again.
            showContent(true);
            hideFooter();
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {

        }
    };

    /**
     * More pages exist until the adapter holds 1000 rows or the last appended page equals the
     * total page count. For example, with total_pages 3, once page 3 is appended the start and end
     * offsets are both 3 and paging stops.
     */
    public boolean hasMoreData() {
        int dataCount = adapter.getDataCount();
        int startOffset = adapter.getStartOffset();
        int endOffset = adapter.getEndOffset();
        return !(dataCount >= 1000 || startOffset == endOffset);
    }

    public void hideFooter() {
        // Clears only a pending request; calling it while idle does nothing.
        if (loading) {
            footerView.setVisibility(View.INVISIBLE);
            loading = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Uses the same id as loadSingers, so the outstanding singer-list request is dropped along
        // with the fragment.
        LoaderManager.getInstance(this).destroyLoader(12);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    private void loadSingers(Bundle bundle) {
        // restartLoader discards any earlier request for id 12 and starts a new one with this
        // bundle, so each call fetches the page named in its arguments.
        LoaderManager.getInstance(this).restartLoader(12, bundle, loaderCallbacks);
    }
}
