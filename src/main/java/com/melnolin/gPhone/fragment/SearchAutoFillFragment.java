/*
 * Shows either one search suggestion or a list of autofill results loaded over REST, and passes
 * the chosen text to a registered listener. updateFragmentView builds an empty adapter. When the
 * fragment arguments carry the API parameter, API tag and parse-class keys, it starts loader id 1
 * through restartLoader, and loaderCallbacks then fills that same adapter. showSearchSuggestion
 * replaces the list with one Song whose title quotes the typed text, and the click listener cuts
 * the quoted text back out before calling onAutoFillItemSelected. showSearchSuggestion and the
 * load callbacks use the adapter that updateFragmentView creates, so that method has to run first.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchAutoFillRVLAdapter;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.SearchAutoFillLoader;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class SearchAutoFillFragment extends RecyclerViewFragment
{
    private final static String logTag = SearchAutoFillFragment.class.getSimpleName();
    /**
     * Recreated on every updateFragmentView call; the suggestion, load and click paths all read
     * whichever instance is current.
     */
    private SearchAutoFillRVLAdapter adapter;

    /**
     * Stays null until setItemSelectedListener gets a non-null listener, and row clicks are
     * ignored while it is null.
     */
    private AutoFillItemSelectedListener itemSelectedListener = null;
    /**
     * Receives the plain search text taken from a clicked row, not the full suggestion title.
     */
    public interface AutoFillItemSelectedListener {
        public void onAutoFillItemSelected(String autoFillString);
    }


    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.initFragmentView(root, inflater, container, savedInstanceState);
        RecyclerViewUtility.setupLinearLayout(getActivity(), this.getRecyclerView(), DividerItemDecoration.VERTICAL, null, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_autofill_main;
    }

    @Override
    protected void updateFragmentView(Bundle args) {
        setTitleById(-1);

        Bundle mArgs = getArguments();
        setTitle("");

        // A new adapter over an empty list replaces any earlier one, which drops rows from a
        // previous query; its rows report clicks to the holder listener declared below.
        adapter = new SearchAutoFillRVLAdapter(getActivity(), new ArrayList<>(), mSearchAutoFillViewHolderClickListener);
        setAdapter(adapter);

        // Content stays hidden until a suggestion or a successful load calls showContent(true).
        showContent(false);

        // These are the same three keys that onCreateLoader checks, and it creates no loader
        // without them.
        if (mArgs != null && mArgs.containsKey("ARG_API_PARAM") && mArgs.containsKey("ARG_API_TAG") && mArgs.containsKey("ARG_PARSE_TAG_Object_Class")) {

            restartLoader(mArgs);
        }
    }

    public void showSearchSuggestion(String mCadidateString, String SugguestMessage) {
        // Once the fragment is no longer alive, late text changes are ignored.
        if (!isFragmentAlive()) return;

        // Empty or null input clears the rows but leaves the content visibility as it was.
        if(TextUtils.isEmpty(mCadidateString)){
            adapter.setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
            return;
        }

        ArrayList<Song> mSongList = new ArrayList<>();
        Song mSong = new Song();
        // The candidate is wrapped in ‘ and ’ so that the click listener can cut it back out. For
        // example, candidate abc gives a title containing ‘abc’ followed by the message.
        mSong.setTitle("搜尋 ‘"+mCadidateString+ "’ 的"+SugguestMessage );  // 標題
        mSongList.add(mSong);


        adapter.setItems(mSongList);
        adapter.notifyDataSetChanged();
        showContent(true);
    }

    /**
     * Hides the content and clears the rows, then restarts loader id 1 with the given arguments.
     * This replaces any load already running under that id, and the results arrive in
     * onLoadFinished.
     */
    public void restartLoader(Bundle mArgs) {
        try {
            if (!this.isFragmentAlive()) {
                Log.e(logTag, "restartLoader: Fragment null");
                return;
            }

            showContent(false);

            if (adapter != null) {
                adapter.clearItems();
            }

            LoaderManager.getInstance(this).restartLoader(1, mArgs, loaderCallbacks);

            Log.e(logTag, "restartLoader()");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>()
    {
        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
            // Repeats the key check from updateFragmentView; if any key is missing, no loader is
            // created.
            if (args != null && args.containsKey("ARG_API_PARAM") && args.containsKey("ARG_API_TAG") && args.containsKey("ARG_PARSE_TAG_Object_Class")) {
                Log.e(logTag, "onCreateLoader: " + args.getString("ARG_API_PARAM"));
                return new SearchAutoFillLoader(getActivity(), args);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse data) {
            if (!isFragmentAlive()) return;

            // Only a code of 200 with a non-null list counts as success. Anything else clears the
            // rows and shows a generic error toast, and the content stays as it was.
            if (data.getCode() == 200 && data.getObjectClassArrayList() != null) {
                // A list whose string form is [] is replaced by a fresh empty list; otherwise the
                // loaded list becomes the adapter's items directly.
                if (TextUtils.equals("[]", data.getObjectClassArrayList().toString())) {
                    adapter.setItems(new ArrayList<>());
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setItems(data.getObjectClassArrayList());
                    adapter.notifyDataSetChanged();
                }

                showContent(true);

            } else {
                adapter.setItems(new ArrayList<>());
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_something_go_wrong), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
        }
    };

    SearchAutoFillViewHolderClickListener mSearchAutoFillViewHolderClickListener = new SearchAutoFillViewHolderClickListener();

    class SearchAutoFillViewHolderClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if (itemSelectedListener == null) {
                return;
            }

            // Each row view carries its adapter position as an Integer tag, and positions outside
            // the current items are ignored.
            int position = (Integer) v.getTag();
            if (adapter.getItems() == null || adapter.getItems().size() == 0 || position >= adapter.getItems().size()) {
                return;
            }

            Song mSong = (Song) adapter.getItems().get(position);
            String finalString = mSong.getTitle();
            // the searched text sits between the quotation marks of the suggestion title
            String[] mSearchStrings = finalString.split("‘");
            // Trace: a title X ‘abc’ Y splits on ‘ into [X , abc’ Y]. The second part contains ’,
            // so its text before ’ gives abc. With several quoted parts the last one wins, and
            // with no quote marks the whole title is passed on.
            for (int i = 1; i < mSearchStrings.length; i++) {
                String mSearchString = mSearchStrings[i];
                Log.e(logTag, "mSearchAutoFillViewHolderClickListener split string:" + mSearchString);
                if (mSearchString.indexOf("’") >= 0) {
                    String[] mSearchs = mSearchString.split("’");
                    finalString = mSearchs[0];
                    Log.e(logTag, "mSearchAutoFillViewHolderClickListener split final string:" + mSearchs[0]);
                }
            }

            Log.e(logTag, "mSearchAutoFillViewHolderClickListener searchs length:" + mSearchStrings.length + "String:" + finalString);
            itemSelectedListener.onAutoFillItemSelected(finalString);
        }
    }

    /**
     * A null argument is ignored, so an earlier listener stays in place; this method cannot clear
     * the listener.
     */
    public void setItemSelectedListener(AutoFillItemSelectedListener itemSelectedListener) {
        if (itemSelectedListener == null) {
            return;
        }

        this.itemSelectedListener = itemSelectedListener;
    }
}
