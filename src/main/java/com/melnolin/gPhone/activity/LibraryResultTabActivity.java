/*
 * Shows library search results as five tabs of singer lists, one per singer type, each paging its
 * rows from a REST endpoint. switchUI packs a title and three filter ids into an Intent, and
 * onCreate requires all four. onCreate gives every tab a copy of those extras plus its own singer
 * type "0" to "4". Each tab's fragment turns its arguments into a LibrarySingerListLoader, which
 * builds the query and parses each XML entry into a LibrarySinger. onLoadFinished replaces or
 * appends to the fragment's singerArray, and the endless-scroll callbacks restart the same loader
 * with a later start index until the server total is reached.
 */
package com.melnolin.gPhone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.fragment.app.FragmentTabHost;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.view.MyListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LibraryResultTabActivity extends SingleFragmentActivity {
    
    /**
     * Keys shared by the Intent extras and by each tab fragment's arguments, since every tab
     * bundle is copied from the extras.
     */
    public static final String ARGS_CAT_ID = "ARGS_CAT_ID";
    public static final String ARGS_SINGER_TYPE_ID = "ARGS_SINGER_TYPE_ID";
    public static final String ARGS_PHONEIC_ID = "ARGS_PHONEIC_ID";
    public static final String ARGS_ALPHABET_ID = "ARGS_ALPHABET_ID";
    public static final String ARGS_SEARCH_TITLE = "ARGS_SEARCH_TITLE";
    /** To switch UI to here*/
    public static void switchUI(Context context, String search_title, String cat_id, String phonetic_id, String alphabet_id) {
        // All four values are stored even when null; onCreate checks only that each key is
        // present, and buildParams leaves null or empty phonetic and alphabet ids out of the
        // query.
        Intent intent = new Intent(context, LibraryResultTabActivity.class);
        intent.putExtra(ARGS_SEARCH_TITLE, search_title);
        intent.putExtra(ARGS_CAT_ID, cat_id);
        intent.putExtra(ARGS_PHONEIC_ID, phonetic_id);
        intent.putExtra(ARGS_ALPHABET_ID, alphabet_id);
        // The cast below requires context to be an Activity; any other Context throws
        // ClassCastException after the new activity has already been started.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out); 
    }
    
    /**
     * Hosts the five singer-type tabs, whose fragments go into R.id.realtabcontent once setup has
     * run.
     */
    private FragmentTabHost mTabHost;
    
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_single);
        
        // Decode bundle from previous page
        Bundle getBundle = getIntent().getExtras();
        // Fails fast when launched without the extras that switchUI sets; the singer type key is
        // not checked because each tab adds its own.
        if (getBundle == null || !getBundle.containsKey(ARGS_CAT_ID) || !getBundle.containsKey(ARGS_SEARCH_TITLE)
                || !getBundle.containsKey(ARGS_PHONEIC_ID) || !getBundle.containsKey(ARGS_ALPHABET_ID)) {
            throw new IllegalArgumentException();
        }
        
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getBundle.getString(ARGS_SEARCH_TITLE));
        
        // Get signer type name
        String[] signerTypeString = getResources().getStringArray(R.array.signer_types);
        
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Setup TabHost and specify where is contents
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // setDividerPadding exists only from API 14, so older devices keep the default padding.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTabHost.getTabWidget().setDividerPadding(0);
        }
        // ================ Tab 1 ================
        View tabView0 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        ((TextView)tabView0.findViewById(R.id.tabNameText)).setText(signerTypeString[0]);
        // Each tab gets its own copy of the extras so the singer type put next does not reach the
        // other tabs; signer_types must hold at least five entries or the label lookups throw
        // ArrayIndexOutOfBoundsException.
        Bundle bundle0 = new Bundle(getBundle);
        bundle0.putString(ARGS_SINGER_TYPE_ID, "0");
        // FragmentTabHost creates the fragment class itself and hands it bundle0 as its arguments.
        mTabHost.addTab(mTabHost.newTabSpec("signer0").setIndicator(tabView0),
                LibrarySignerListFragment.class, bundle0);
        // ================ Tab 2 ================
        View tabView1 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        ((TextView)tabView1.findViewById(R.id.tabNameText)).setText(signerTypeString[1]);
        Bundle bundle1 = new Bundle(getBundle);
        bundle1.putString(ARGS_SINGER_TYPE_ID, "1");
        mTabHost.addTab(mTabHost.newTabSpec("signer1").setIndicator(tabView1),
                LibrarySignerListFragment.class, bundle1);
        // ================ Tab 3 ================
        View tabView2 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        ((TextView)tabView2.findViewById(R.id.tabNameText)).setText(signerTypeString[2]);
        Bundle bundle2 = new Bundle(getBundle);
        bundle2.putString(ARGS_SINGER_TYPE_ID, "2");
        mTabHost.addTab(mTabHost.newTabSpec("signer2").setIndicator(tabView2),
                LibrarySignerListFragment.class, bundle2);
        // ================ Tab 4 ================
        View tabView3 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        ((TextView)tabView3.findViewById(R.id.tabNameText)).setText(signerTypeString[3]);
        Bundle bundle3 = new Bundle(getBundle);
        bundle3.putString(ARGS_SINGER_TYPE_ID, "3");
        mTabHost.addTab(mTabHost.newTabSpec("signer3").setIndicator(tabView3),
                LibrarySignerListFragment.class, bundle3);
        // ================ Tab 5 ================
        View tabView4 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
        ((TextView)tabView4.findViewById(R.id.tabNameText)).setText(signerTypeString[4]);
        Bundle bundle4 = new Bundle(getBundle);
        bundle4.putString(ARGS_SINGER_TYPE_ID, "4");
        mTabHost.addTab(mTabHost.newTabSpec("signer4").setIndicator(tabView4),
                LibrarySignerListFragment.class, bundle4);
        
        // Set select first tab
        mTabHost.setCurrentTab(0);
    }
    
    /**
     * One tab's list of singers, loaded a page at a time; singerArray backs the adapter, so every
     * change to it must be followed by notifyDataSetChanged.
     */
    public static class LibrarySignerListFragment extends MyListFragment implements
    LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse>, MyListFragment.EndlessListener {
        
        /**
         * Loader ids are scoped to each fragment's LoaderManager, so all five tabs can use the
         * same id.
         */
        private static final int LIBRARY_SIGNER_LOADER_ID = 1;
        /** Arguments key for download data from index*/
        private static final String ARGS_LOAD_FROM = "ARGS_LOAD_FROM";
        private ArrayAdapter<LibrarySinger> singerAdapter;
        /** Total data amount */
        private int totalDataSize;
        /** Store all singer items */
        private List<LibrarySinger> singerArray = new ArrayList<LibrarySinger>();
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers this fragment as the source of MyListFragment's endless-scroll callbacks
            // hasMoreDataToLoad and loadMoreData.
            setEndlessListener(this);
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            
            // set adapter before loading
            singerAdapter = new ArrayAdapter<LibrarySinger>(getActivity(), R.layout.list_item_simple, R.id.text1, singerArray);
            // ArrayAdapter keeps the given list itself, which is why onLoadFinished edits
            // singerArray directly.
            setListAdapter(singerAdapter);
            
            // Set empty text
            setEmptyText(getResources().getString(R.string.library_empty_text));
            // Hide the list until data is loaded
            setListShown(false);  
            
            // Decode bundle for LibrarySingerListLoader
            Bundle getBundle = getArguments();
            // Without complete arguments no loader starts and the list stays hidden.
            if (getBundle == null || !getBundle.containsKey(ARGS_CAT_ID) || !getBundle.containsKey(ARGS_PHONEIC_ID)
                        || !getBundle.containsKey(ARGS_ALPHABET_ID) || !getBundle.containsKey(ARGS_SINGER_TYPE_ID)) {
                return;
            }
            
            // Check loader exist or not
            Loader<MelnolinRESTLoader.RESTResponse> loader = getLoaderManager().getLoader(LIBRARY_SIGNER_LOADER_ID);
            // An existing loader may hold a later page from loadMoreData; restarting at index 0
            // fetches a fresh first page instead of redelivering that page.
            if (loader != null) {
                Bundle bundle = new Bundle(getBundle);
                bundle.putInt(ARGS_LOAD_FROM, 0);
                getLoaderManager().restartLoader(LIBRARY_SIGNER_LOADER_ID, bundle, this);
            } else {
                // The first load carries no ARGS_LOAD_FROM, so onCreateLoader starts at index 0.
                getLoaderManager().initLoader(LIBRARY_SIGNER_LOADER_ID, getBundle, this);
            }
        }
        
        /** Click on singer list item */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            //Get the item which be clicked
            LibrarySinger singer = (LibrarySinger) l.getAdapter().getItem(position);
            // Assumes every adapter item is a LibrarySinger; its singer id is what the next screen
            // receives.
            SingerInfoActivity.switchUI(getActivity(), singer.singerId);
        }
        
        /**
         * Loader Callbacks
         */
        @Override
        public Loader<MelnolinRESTLoader.RESTResponse> onCreateLoader(int id, Bundle bundle) {
            LibrarySingerListLoader catLoader = null;
            // Decode bundle for LibrarySingerListLoader
            if (bundle == null || !bundle.containsKey(ARGS_CAT_ID) || !bundle.containsKey(ARGS_PHONEIC_ID)
                    || !bundle.containsKey(ARGS_ALPHABET_ID) || !bundle.containsKey(ARGS_SINGER_TYPE_ID)) {
                // Returns null when any required key is missing.
                return catLoader;
            }
            // Set show data from index
            int showDataFromIndex = 0;
            // ARGS_LOAD_FROM is set only by restarts; for example, after loadMoreData(50) the
            // loader asks for records 50 to 100.
            if (bundle.containsKey(ARGS_LOAD_FROM)) {
                showDataFromIndex = bundle.getInt(ARGS_LOAD_FROM);
            }
            
            // create singer list loader
            catLoader = new LibrarySingerListLoader(getActivity(), bundle.getString(ARGS_CAT_ID),
                    bundle.getString(ARGS_SINGER_TYPE_ID), bundle.getString(ARGS_PHONEIC_ID), bundle.getString(ARGS_ALPHABET_ID),
                    showDataFromIndex);
            return catLoader;
        }
        
        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoader.RESTResponse> loader, MelnolinRESTLoader.RESTResponse response) {
            // Only code 200 with data counts as success; in load-more mode the page is appended
            // after existing rows, otherwise the list is cleared first so the new first page
            // replaces old rows.
            if (response.getCode() == 200 && response.getData() != null) {
                // Get the total data amount for this search
                totalDataSize = response.getTotal();
                // Finish load more mode if it is active
                if (isLoadingMoreData()) onLoadMoreDataFinished();
                // if NOT load more data, clear dataList
                else singerArray.clear();
                
                // add list item to singerArray
                singerArray.addAll(response.getData());
                // refresh the list data
                singerAdapter.notifyDataSetChanged();
                
                //Update list shown state
                if (isResumed()) setListShown(true);
                else setListShownNoAnimation(true);
            } else {
                // Error case hide footer view
                if (isLoadingMoreData()) onLoadMoreDataFinished();
                // A failed load only shows a toast; on a first load the list stays hidden because
                // setListShown(true) is never reached.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoader.RESTResponse> loader) {
            // ArrayAdapter.clear empties its backing list, which is singerArray.
            singerAdapter.clear();
        }
        
        // ==================================================================
        // EndlessListener Methods 
        // ==================================================================
        @Override
        public boolean hasMoreDataToLoad() {
            // Before any successful load the total is 0, so nothing more is requested; with 50
            // rows of 120 this returns true.
            return singerAdapter.getCount() < totalDataSize;
        }
        
        @Override
        public void loadMoreData(int totalItemCount) {
            // Copying the original arguments keeps earlier start indexes out of them.
            Bundle getBundle = getArguments();
            Bundle bundle = new Bundle(getBundle);
            // The passed count becomes the next start index, so a count of 50 gives from_rec=50
            // and end_rec=100.
            bundle.putInt(ARGS_LOAD_FROM, totalItemCount);
            // The restart drops the previous result and sends a new request, which onLoadFinished
            // appends when isLoadingMoreData reports true.
            getLoaderManager().restartLoader(LIBRARY_SIGNER_LOADER_ID, bundle, this);
        }
        
        /**
         * Fetches one page of singers for one tab and parses each entry element into a
         * LibrarySinger.
         */
        public static class LibrarySingerListLoader extends MelnolinRESTLoader<LibrarySinger> {
            
            /**
             * Each request spans fromIndex to fromIndex + 50.
             */
            private static final int DATA_SIZE_PER_PAGE = 50;
            /**
             * A null namespace makes parser.require skip the namespace check.
             */
            private final String ns = null;
            
            public LibrarySingerListLoader(Context context, Bundle bundle) {
                super(context, bundle);
            }
            
            public LibrarySingerListLoader(Context context, String cat_id, String singer_type_id, String phonetic_id, String alphabet_id,
                                           int fromIndex) {
                super(context, "index_list", buildParams(cat_id, singer_type_id, phonetic_id, alphabet_id, fromIndex), "singer_idx");
            }
            
            private static String buildParams(String cat_id, String singer_type_id, String phonetic_id,
                                                         String alphabet_id, int fromIndex) {
                // For cat_id "3", type "1", no phonetic id, alphabet "A" and fromIndex 0 this
                // yields from=android&kind=3&skind=1&a=A&from_rec=0&end_rec=50, with values
                // appended as given.
                StringBuilder arg = new StringBuilder();
                arg.append("from=android&kind=" + cat_id + "&skind=" + singer_type_id);

                // Add phonetic filter when given
                if (!TextUtils.isEmpty(phonetic_id)) {
                    arg.append("&p=" + phonetic_id);
                }
                
                // Add alphabet filter when given
                if (!TextUtils.isEmpty(alphabet_id)) {
                    arg.append("&a=" + alphabet_id);
                }
                
                // From which index
                arg.append("&from_rec=" + fromIndex);
                // To which index
                arg.append("&end_rec=" + (fromIndex + DATA_SIZE_PER_PAGE));
                return arg.toString();
            }
            
            
            @Override
            public LibrarySinger readEntry(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
                // Throws unless the parser sits on the start tag named by tag.
                parser.require(XmlPullParser.START_TAG, ns, tag);
                LibrarySinger signer = new LibrarySinger();
                // Stops at the first END_TAG met at this level, so readText and skip must each
                // consume a child through its own end tag; text between children is passed over
                // because only START_TAG events are handled.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if(parser.getEventType() == XmlPullParser.START_TAG){
                        String name = parser.getName();
                        if(name.equals("singer_name")){ 
                            signer.singerName = readText(parser, "singer_name");
                        }else if(name.equals("singer_id")){
                            signer.singerId = readText(parser, "singer_id");
                        }else{
                            // Any other child goes to skip; a missing singer_name or singer_id
                            // leaves that field null.
                            skip(parser);
                        }
                    }     
                }
                return signer;
            }
            
        }
        
        
    }
    
    /**
     * One singer row: toString supplies the text the ArrayAdapter shows, and the Parcelable
     * methods let it travel in a Bundle.
     */
    public static class LibrarySinger implements Parcelable {
        String singerName;
        String singerId;
        public String toString() {
            return singerName;
        }
        public LibrarySinger() {
            
        }
        
        /**
         * Reads in the order writeToParcel writes, id first and then name; changing one order
         * without the other swaps the two fields.
         */
        public LibrarySinger(Parcel in) {
            singerId = in.readString();
            singerName = in.readString();
        }
        
        public static final Parcelable.Creator<LibrarySinger> CREATOR
            = new Parcelable.Creator<LibrarySinger>() {
            public LibrarySinger createFromParcel(Parcel in) {
                return new LibrarySinger(in);
            }
            
            public LibrarySinger[] newArray(int size) {
                return new LibrarySinger[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(singerId);
            dest.writeString(singerName);
        }
    }
    
}
