/*
 * Base fragment for screens built around one RecyclerView. initFragmentView finds the list, title,
 * empty, content and progress views in the subclass layout and attaches a scroll listener.
 * showContent switches between the progress view and the content, and shows the empty view when
 * the adapter has no data rows. Scroll events become top, bottom, up and down calls on the
 * EndlessScrollListener a subclass registers.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.melnolin.gPhone.R;

public abstract class RecyclerViewFragment extends MelnolinFragment {

    private static final String TAG = RecyclerViewFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private EndlessScrollListener endlessScrollListener;
    private RelativeLayout contentLayout2;
    private TextView titleView;
    private RelativeLayout emptyLayout;
    private LinearLayout progressLayout;

    public RecyclerView.Adapter getAdapter() {
        // Returns null before initFragmentView has run.
        if (recyclerView == null) return null;
        return recyclerView.getAdapter();
    }

    public final void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public final void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.setSelected(true);
    }

    public void showContent(boolean isShow) {
        if (isShow) {
            if (progressLayout != null) progressLayout.setVisibility(View.GONE);
            if (contentLayout2 != null) contentLayout2.setVisibility(View.VISIBLE);

            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
                try {
                    // Data rows are the adapter's item count minus one for a header and one for a
                    // footer. For example, a RecyclerViewBaseAdapter holding only its footer
                    // reports 1 item, which gives 0 and shows the empty view. Other adapter types
                    // never show the empty view.
                    int listItems = (getRecyclerView().getAdapter() != null ? getRecyclerView().getAdapter().getItemCount() : 0);
                    if (getRecyclerView().getAdapter() instanceof RecyclerViewBaseAdapter) {
                        RecyclerViewBaseAdapter baseAdapter = (RecyclerViewBaseAdapter) getRecyclerView().getAdapter();
                        if (baseAdapter.getHeader() != null) {
                            listItems = listItems - 1;
                        }
                        if (baseAdapter.getFooter() != null) {
                            listItems = listItems - 1;
                        }
                        Log.e(TAG,"Data Count: "+String.valueOf(listItems));
                        if (listItems == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while counting only prints a stack trace and leaves the empty
                    // view hidden.
                    e.printStackTrace();
                }
            }
        } else {
            if (progressLayout != null) progressLayout.setVisibility(View.VISIBLE);
            if (contentLayout2 != null) contentLayout2.setVisibility(View.GONE);
            if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getLayoutId() {
        // Both subclasses shown here override this with their own layout.
        return 0;
    }

    @Override
    protected void initFragmentView(ViewGroup viewGroup, LayoutInflater layoutInflater, ViewGroup rootView, Bundle savedInstanceState) {
        Log.e(TAG, "RecyclerViewFragment");
        // The layout must contain recycler_view, because the scroll listener is attached to it
        // below. The other views may be absent, since each use checks them for null.
        recyclerView = viewGroup.findViewById(R.id.recycler_view);
        contentLayout2 = viewGroup.findViewById(R.id.content_layout2);
        titleView = viewGroup.findViewById(R.id.title_view);
        emptyLayout = viewGroup.findViewById(R.id.empty_view);
        recyclerView.addOnScrollListener(scrollListener);
        // With no item animator, notifyDataSetChanged and row updates redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        progressLayout = viewGroup.findViewById(R.id.query_result_progress);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setEndlessScrollListener(EndlessScrollListener endlessScrollListener) {
        this.endlessScrollListener = endlessScrollListener;
    }

    /**
     * The checks run in order, so a list that cannot scroll up reports only onScrolledToTop. A
     * list short enough to fit on screen therefore never reports the bottom. At the bottom the
     * callback fires on every scroll event, so listeners must ignore the repeats themselves.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView view, int dx, int dy) {
            if (!view.canScrollVertically(-1)) {
                if (endlessScrollListener != null) {
                    endlessScrollListener.onScrolledToTop();
                }
            } else if (!view.canScrollVertically(1)) {
                if (endlessScrollListener != null) {
                    endlessScrollListener.onScrolledToBottom();
                }
            } else if (dy < 0) {
                if (endlessScrollListener != null) {
                    endlessScrollListener.onScrolledUp();
                }
            } else if (dy > 0) {
                if (endlessScrollListener != null) {
                    endlessScrollListener.onScrolledDown();
                }
            }
        }

    };

    /**
     * Implemented by subclasses and registered through setEndlessScrollListener; every call comes
     * from the scroll listener above.
     */
    public interface EndlessScrollListener {
        void onScrolledToBottom();
        void onScrolledUp();
        void onScrolledToTop();
        void onScrolledDown();
    }
}
