package com.melnolin.gPhone.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.gPhone.R;

/**
 * A <code>ListFragment</code> that provides common UI/UX base for Melnolin List
 * Fragments.
 * <p>
 * It also provides Endless List support.
 * 
 * @see #setEndlessListener(EndlessListener)
 */
@SuppressLint("InflateParams")
public abstract class MyListFragment extends ListFragment {
	/**
	 * Checked each time scrolling reaches the end. Returning false stops further loadMoreData
	 * calls.
	 */
	protected abstract boolean hasMoreDataToLoad();

	/**
	 * Interface for implement end of list listener. {@link
	 * MyListFragment#setEndlessListener(EndlessListener)}.
	 */
	public interface EndlessListener {
		/**
		 * Called when list end is reached and more data needs to be loaded.
		 * Usually triggered by scrolling down and reaching last item.
		 */
		public void loadMoreData(int currentItemCount);
	}

	/**
	 * Set when a page request starts and cleared only by onLoadMoreDataFinished, so loadMoreData
	 * fires once per page.
	 */
	private boolean isLoading = false;
	private ListView mList;
	private View endlessProgress;
	private EndlessListener mEndlessListener = null;

	/**
	 * Register an EndlessListener to this ListFragment.
	 * 
	 * @param l
	 */
	public void setEndlessListener(EndlessListener l) {
		this.mEndlessListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ListFragment's setListShown finds its progress and list containers by these fixed ids,
		// so the custom layout's containers take them over.
		int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
		int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

		View root = inflater.inflate(R.layout.my_listfragment, container, false);
		root.findViewById(R.id.progressContainer).setId(
				INTERNAL_PROGRESS_CONTAINER_ID);
		root.findViewById(R.id.listContainer).setId(
				INTERNAL_LIST_CONTAINER_ID);
		mList = (ListView) root.findViewById(android.R.id.list);

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mEndlessListener != null && view.getAdapter() != null
						&& view.getAdapter().getCount() != 0) {
					// Fires when the last row is visible. For example, first 12, visible 8 and
					// total 20 gives 20 >= 20, so the footer spinner is added and loadMoreData(20)
					// is called.
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& !isLoading && hasMoreDataToLoad()) {
						mList.addFooterView(endlessProgress);
						isLoading = true;
						mEndlessListener.loadMoreData(totalItemCount);
					}
				}
			}

		});

		// Inflated without a parent so it can be added and removed as a list footer.
		endlessProgress = inflater.inflate(R.layout.progress, null);
		return root;
	}

	/**
	 * Adds and removes a dummy footer around setting the adapter, so that
	 * footer views can still be added to the list afterwards.
	 */
	@Override
	public void setListAdapter(ListAdapter adapter) {
		// Uses mList, so this is only valid after onCreateView.
		View dummyView = new View(mList.getContext());
		mList.addFooterView(dummyView, null, false);
		super.setListAdapter(adapter);
		mList.removeFooterView(dummyView);
	}

	/**
	 * Returns whether {@code this} is loading more data (means user scrolled
	 * to last item and waiting for more data).
	 * 
	 * @return <code>true</code> if isloading more Data.
	 */
	public boolean isLoadingMoreData() {
		return isLoading;
	}

	/**
	 * Informs {@code this} that loading data is finished. Hides loading data
	 * indicator.
	 */
	public void onLoadMoreDataFinished() {
		// Must be called after every page request, even one that fails, or endless loading stays
		// blocked.
		mList.removeFooterView(endlessProgress);
		isLoading = false;
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// Only valid after onCreateView, since the text view is looked up in the fragment's view.
		TextView tv = (TextView) getView().findViewById(R.id.emptyText);
		tv.setText(text);
	}
}
