/*
 * Base for list screens: after the shared root is inflated it finds the list and its companion
 * views, forwards item clicks to onListItemClick, and relays scroll events to the subclass when
 * the subclass implements EndlessScrollListener. The scroll relay also asks for more data once the
 * last visible row reaches the end of a non-empty adapter.
 */
package com.melnolin.gPhone.fragment;

import com.melnolin.gPhone.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class MelnolinListViewFragment extends MelnolinFragment {
    private static final String TAG = MelnolinListViewFragment.class.getSimpleName();
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private LinearLayout listContainer;
    private ListView listView;
    /**
     * Set to this fragment only when the subclass implements EndlessScrollListener; while null,
     * neither onScroll nor onLoadMore is relayed.
     */
    private EndlessScrollListener scrollListener;

    public interface EndlessScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Routes list clicks to the overridable onListItemClick, casting the parent back to ListView.
     */
    private AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            onListItemClick((ListView) parent, view, position, l);
        }
    };

    public MelnolinListViewFragment() {
    }

    @Override
    protected void initFragmentView(ViewGroup fragmentRootView,LayoutInflater inflater,
                                    ViewGroup container,Bundle saveInstanceState){
        Log.e(TAG, "MelnolinListViewFragment");
        listContainer = fragmentRootView.findViewById(R.id.progressContainer);
        loadingLayout = fragmentRootView.findViewById(R.id.listContainer);
        emptyText = fragmentRootView.findViewById(R.id.emptyText);

        emptyLayout = fragmentRootView.findViewById(android.R.id.empty);
        listView = fragmentRootView.findViewById(android.R.id.list);
        // Both listeners are attached here, so they exist only after the first onCreateView.
        listView.setOnItemClickListener(itemClickListener);
        if (this instanceof EndlessScrollListener) {
            scrollListener = (EndlessScrollListener) this;
        }
        listView.setOnScrollListener(onScrollListener);
    }
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Does nothing by default; subclasses override it to react to taps.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // onScroll has already been relayed at this point; these checks only stop
                // onLoadMore for a missing or empty adapter.
                if (view.getAdapter() == null) {
                    Log.e(TAG, "getAdapter is null");
                    return;
                }
                if (view.getAdapter().getCount() == 0) {
                    Log.e(TAG, "getAdapter count is 0");
                    return;
                }
                // Fires when the last visible row is the last item, e.g. first 10 plus visible 5
                // gives 15 >= total 15; since onScroll is called repeatedly, onLoadMore can fire
                // many times while the list rests at the bottom.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    scrollListener.onLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        }
    };

}
