/*
 * Shows events in two tabs. The upcoming tab is built by UpcomingEventListFragment and shows an
 * event list of type 1 above a footer. The history tab shows an event list of type 2 directly. The
 * tab host places tab fragments in realtabcontent and opens on the first tab.
 */
package com.melnolin.gPhone.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.EventListFragment;
import com.melnolin.gPhone.view.FooterFragment;

public class TracingStarListActivity extends MenuFragmentActivity {

    private FragmentTabHost mTabHost;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracing_star_list);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // setDividerPadding is called only on API 14 and later, and the NewApi suppression covers
        // this guarded call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTabHost.getTabWidget().setDividerPadding(0);
        }
        // Each tab needs its own indicator view, so the tab layout is inflated again for the
        // second tab.
        View tabView = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        TextView tabViewText = (TextView) tabView.findViewById(R.id.tabNameText);
        tabViewText.setText(R.string.title_tracing_start_upcoming);
        mTabHost.addTab(mTabHost.newTabSpec("upcoming").setIndicator(tabView), UpcomingEventListFragment.class, null);

        tabView = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        tabViewText = (TextView) tabView.findViewById(R.id.tabNameText);
        tabViewText.setText(R.string.title_tracing_start_history);
        Bundle args = new Bundle();
        args.putInt("ARGS_EVENT_TYPE", 2);
        mTabHost.addTab(mTabHost.newTabSpec("history").setIndicator(tabView), EventListFragment.class, args);

        mTabHost.setCurrentTab(0);

    }

    /**
     * Wraps the upcoming list so it can carry a footer. Its layout provides list and footer
     * containers, which are filled through the activity's fragment manager. The transactions are
     * committed asynchronously, so they run after the returned root is in place. Each time the
     * view is created, both fragments are replaced with new ones.
     */
    public static class UpcomingEventListFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_list_footer, container, false); 
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            EventListFragment list = new EventListFragment();
            Bundle args = new Bundle();
            args.putInt("ARGS_EVENT_TYPE", 1);
            list.setArguments(args);
            fm.beginTransaction().replace(R.id.list, list).commit();
            FooterFragment footer = new FooterFragment();
            // The pin button gets code 4, no id and a fixed title.
            footer.setPinButton(4, null, "數位追星");
            fm.beginTransaction().replace(R.id.footer, footer).commit();
            return root;
        }
    }

}
