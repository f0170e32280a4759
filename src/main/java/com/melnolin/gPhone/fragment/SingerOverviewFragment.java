/*
 * Hosts a singer browsing screen with five search pages in a ViewPager under a TabLayout, plus a
 * category button, a language button and an attribute label that together hold the current filter.
 * Choosing a category or a language pushes SingerOverviewKindFragment. Its choice comes back
 * through applySelectedAttribute, which stores it as the text and tag of these views. Both that
 * path and tab selection build a Bundle of category, phonetic and alphabet ids and pass it to
 * updateSearchFragment, which matches the tab title to one child page and calls
 * applySearchArguments on it. Destroying the screen deletes the cached category menu and every
 * per-tab search cache.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Category;
import com.melnolin.model.SingerOverViewKindItem;
import com.melnolin.provider.ApiCacheContract;
import app.screens.TrackerLabels;

import java.util.ArrayList;

public class SingerOverviewFragment extends MelnolinFragment  implements View.OnClickListener {
    private static final String logTag = SingerOverviewFragment.class.getSimpleName();
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Placeholder titles that initFragmentView replaces with the resource array. That array's
     * order has to match the type ids 0 to 4 given to the children in addSearchFragments, because
     * updateSearchFragment maps a title's index straight to fragments.get(index).
     */
    private String[] tabTitles = new String[]{"Sample Tab 1", "Sample Tab 2"};
    /**
     * The five child pages in type-id order, filled once by addSearchFragments before the adapter
     * is built.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Index 0 is the bopomofo label and index 1 the alphabet label. showLanguageDialog lists them
     * in that order, and applySelectedAttribute relies on the same order when it relabels
     * languageButton.
     */
    private String[] languageNames = null;
    /**
     * Its tag holds the chosen Category once the kind picker returns with loader id 1. Until then
     * the tag is null, and tab switches refresh no page.
     */
    private Button categoryButton;
    /**
     * Its tag holds a SingerOverViewKindItem: the one seeded in initFragmentView, later the one
     * picked. The casts in the tab listener and in the category branch of applySelectedAttribute
     * read it back.
     */
    private TextView attributeTextView;
    private Button languageButton;
    private TabLayout tabLayout=null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container,
                                    Bundle paramBundle) {
        // Without this call, onPrepareOptionsMenu below is not invoked for this fragment.
        setHasOptionsMenu(true);
        languageNames = new String[]{getString(R.string.singer_library_kind_bopomofo),
                getString(R.string.singer_library_kind_alphabet)};
        viewPager = (ViewPager) rootView.findViewById(R.id.mix_tab_view_pager);
        tabTitles = getActivity().getResources().getStringArray(R.array.singer_libs_tab_titles);
        fragments = new ArrayList<>();
        // The children must exist before the adapter is built, because setFragments receives this
        // list.
        addSearchFragments();
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabTitles).setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) getRootView().findViewById(R.id.tab_layout);
        // Registered before categoryButton is assigned further down, so a selection event raised
        // while the tabs are being set up finds it null and returns early.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText() == null) {
                    return;
                }
                String title = tab.getText().toString();
                int position = tab.getPosition();
                Log.e(logTag,"onTabSelected title: " +title + " Position: "+position);
                if(categoryButton == null){
                    return;
                }
                Bundle args = new Bundle();
                // A tab switch refreshes its page only once a category has been chosen. The
                // phonetic and alphabet ids then come from the item stored as attributeTextView's
                // tag.
                if (categoryButton.getTag() != null && categoryButton.getTag() instanceof Category) {
                    args.putString("ARGS_CAT_ID", ((Category) categoryButton.getTag()).catId);

                    SingerOverViewKindItem item = (SingerOverViewKindItem) attributeTextView.getTag();
                    args.putString("ARGS_PHONEIC_ID", item.name);
                    args.putString("ARGS_ALPHABET_ID", item.id);

                    String[] sharedPrefKeys = getActivity().getResources().
                            getStringArray(R.array.singer_library_shared_prefs_search_keys);

                    updateSearchFragment(title,args,sharedPrefKeys);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With autoRefresh false, the tab strip is filled from the adapter's titles now but is not
        // rebuilt when the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager,false);

        categoryButton = (Button) rootView.findViewById(R.id.mix_libsearch_btn_kind);
        categoryButton.setOnClickListener(this);

        attributeTextView = (TextView) rootView.findViewById(R.id.mix_singer_libsearch_tv_attitude);
        // Seeds the attribute tag, so the casts that read it later always find an item before any
        // attribute has been picked.
        SingerOverViewKindItem item = new SingerOverViewKindItem("", "", "全部");
        attributeTextView.setTag(item);

        languageButton = (Button) rootView.findViewById(R.id.mix_libsearch_btn_language);
        languageButton.setOnClickListener(this);

    }

    /**
     * Returns the selected tab's visible title. It returns an empty string when no tab is selected
     * (position -1) or when reading the title throws, for example on a tab with no text. An empty
     * title matches no entry in updateSearchFragment, so no page is refreshed.
     */
    private String getSelectedTabTitle(){
        String title="";
        try {
            int index = tabLayout.getSelectedTabPosition();
            String selectedTabTitle="";
            if(index!=-1) {
                selectedTabTitle = tabLayout.getTabAt(index).getText().toString();
            }
            if(selectedTabTitle!=null){
                title = selectedTabTitle;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  title;
    }

    /**
     * First adds ARGS_KEYWORD, the joined texts of the three filter views (category "X", language
     * "Y" and attribute "Z" give "XYZ"). Then it compares title with tabTitles in order; the first
     * match at index i adds type id i and sharedPrefKeys[i] and hands args to child i. The i-th
     * shared-pref key and the i-th child must therefore line up with the i-th title.
     */
    private void updateSearchFragment(String title,Bundle args,String[] sharedPrefKeys) {

        String mArgsKeyword = categoryButton.getText().toString() + languageButton.getText().toString() + attributeTextView.getText().toString();
        Log.e(logTag,"library updateListFragment keyword:" + mArgsKeyword);

        args.putString("ARGS_KEYWORD", mArgsKeyword);

        if(title.equals(tabTitles[0])){
            args.putString("ARGS_SINGER_TYPE_ID",String.valueOf(0));
            args.putString(("ARGS_SHARED_PREF_KEY"),sharedPrefKeys[0]);
            ((SignerOverviewSearchFragment)fragments.get(0)).applySearchArguments(args);
        }else if(title.equals(tabTitles[1])){
            args.putString("ARGS_SINGER_TYPE_ID",String.valueOf(1));
            args.putString(("ARGS_SHARED_PREF_KEY"),sharedPrefKeys[1]);
            ((SignerOverviewSearchFragment)fragments.get(1)).applySearchArguments(args);
        }else if(title.equals(tabTitles[2])){
            args.putString("ARGS_SINGER_TYPE_ID",String.valueOf(2));
            args.putString(("ARGS_SHARED_PREF_KEY"),sharedPrefKeys[2]);
            ((SignerOverviewSearchFragment)fragments.get(2)).applySearchArguments(args);
        }else if(title.equals(tabTitles[3])){
            args.putString("ARGS_SINGER_TYPE_ID",String.valueOf(3));
            args.putString(("ARGS_SHARED_PREF_KEY"),sharedPrefKeys[3]);
            ((SignerOverviewSearchFragment)fragments.get(3)).applySearchArguments(args);
        }else if(title.equals(tabTitles[4])){
            args.putString("ARGS_SINGER_TYPE_ID",String.valueOf(4));
            args.putString(("ARGS_SHARED_PREF_KEY"),sharedPrefKeys[4]);
            ((SignerOverviewSearchFragment)fragments.get(4)).applySearchArguments(args);
        }
    }

    /**
     * add Fragments to the Array List fragments and then send to the ViewPagerAdapter
     */
    private void addSearchFragments() {
        // Only the first page starts without ARGS_KEYWORD; the pages for type ids 1 to 4 start
        // with the keyword "NOKEYWORD".
        Fragment fragment1 = new SignerOverviewSearchFragment();
        Bundle args = new Bundle();
        args.putString("ARGS_SINGER_TYPE_ID",String.valueOf(0));
        fragment1.setArguments(args);
        fragments.add(fragment1);

        Fragment fragment2 = new SignerOverviewSearchFragment();
        Bundle args2 = new Bundle();
        args2.putString("ARGS_SINGER_TYPE_ID",String.valueOf(1));
        args2.putString("ARGS_KEYWORD", "NOKEYWORD");
        fragment2.setArguments(args2);
        fragments.add(fragment2);

        Fragment fragment3 = new SignerOverviewSearchFragment();
        Bundle args3 = new Bundle();
        args3.putString("ARGS_SINGER_TYPE_ID",String.valueOf(2));
        args3.putString("ARGS_KEYWORD", "NOKEYWORD");
        fragment3.setArguments(args3);
        fragments.add(fragment3);

        Fragment fragment4 = new SignerOverviewSearchFragment();
        Bundle args4 = new Bundle();
        args4.putString("ARGS_SINGER_TYPE_ID",String.valueOf(3));
        args4.putString("ARGS_KEYWORD", "NOKEYWORD");
        fragment4.setArguments(args4);
        fragments.add(fragment4);

        Fragment fragment5 = new SignerOverviewSearchFragment();
        Bundle args5 = new Bundle();
        args5.putString("ARGS_SINGER_TYPE_ID",String.valueOf(4));
        args5.putString("ARGS_KEYWORD", "NOKEYWORD");
        fragment5.setArguments(args5);
        fragments.add(fragment5);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.singerBrowse);
    }

    /**
     * Lists languageNames and passes on the chosen label itself, so showKindFragment decides the
     * picker mode by comparing that label with the bopomofo string.
     */
    public void showLanguageDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        Log.e(logTag, "showLanguageKindAlertDialog");
        alertDialogBuilder.setItems(languageNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                showKindFragment(languageNames[item]);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Receives the picker's result. ARG_LOADER_ID tells which picker answered: 1 for categories, 2
     * or 3 for bopomofo or alphabet. ARG_SELECT_ATTRITUBE carries the chosen Category or
     * SingerOverViewKindItem, so which cast below is valid depends on that id.
     */
    public void applySelectedAttribute(Bundle bundle) {
        int loaderId = bundle.getInt("ARG_LOADER_ID");
        Parcelable parcelable = bundle.getParcelable("ARG_SELECT_ATTRITUBE");

        Bundle args = new Bundle();
        if (loaderId != 1) {
            SingerOverViewKindItem item = (SingerOverViewKindItem) parcelable;
            attributeTextView.setText(item.imageUrl);
            attributeTextView.setTag(parcelable);

            // Unlike tab selection, an attribute choice refreshes the page even when no category
            // has been chosen; ARGS_CAT_ID is then simply absent.
            if (categoryButton.getTag() != null && categoryButton.getTag() instanceof Category) {
                args.putString("ARGS_CAT_ID", ((Category) categoryButton.getTag()).catId);
            }
            args.putString("ARGS_PHONEIC_ID", item.name);
            args.putString("ARGS_ALPHABET_ID", item.id);
            Log.e(logTag, "item.alphabetId :" + item.id);
            Log.e(logTag, "item.phoneicId :" + item.name);
            // Both checks run in turn, so an item with both ids set ends with the alphabet label,
            // and an item with neither leaves the button text as it was.
            if (!TextUtils.isEmpty(item.name))
                languageButton.setText(languageNames[0]);
            if (!TextUtils.isEmpty(item.id))
                languageButton.setText(languageNames[1]);
        } else {
            // A category choice keeps the current attribute's ids, so the two filters combine.
            Category mCategory = (Category) parcelable;
            categoryButton.setText(mCategory.name);
            categoryButton.setTag(parcelable);

            SingerOverViewKindItem item = (SingerOverViewKindItem) attributeTextView.getTag();
            args.putString("ARGS_CAT_ID", mCategory.catId);
            args.putString("ARGS_PHONEIC_ID", item.name);
            args.putString("ARGS_ALPHABET_ID", item.id);
        }
        String[] sharedPrefKeys = getActivity().getResources().
                getStringArray(R.array.singer_library_shared_prefs_search_keys);

        // Targets whichever tab is selected at this moment; with no selection, the empty title
        // matches no page and nothing is refreshed.
        updateSearchFragment(getSelectedTabTitle(),args,sharedPrefKeys);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Loader id 1 makes the picker show the category list, and its answer comes back to
            // applySelectedAttribute as a Category with loader id 1.
            case R.id.mix_libsearch_btn_kind:
                Fragment fragment = new SingerOverviewKindFragment();
                Bundle b = new Bundle();
                b.putInt("ARG_LOADER_ID", 1);
                fragment.setArguments(b);
                pushFragment(fragment, "選擇類別");
                break;
            case R.id.mix_libsearch_btn_language:
               showLanguageDialog();
                break;

        }
    }

    /**
     * Any label other than the bopomofo string, including the alphabet one, opens the picker in
     * mode 3.
     */
    private void showKindFragment(String title) {
        Bundle b = new Bundle();
        if (title.equals(getString(R.string.singer_library_kind_bopomofo))) {
            b.putInt("ARG_LOADER_ID", 2);
        } else {
            b.putInt("ARG_LOADER_ID", 3);
        }
        Fragment fragment = new SingerOverviewKindFragment();
        fragment.setArguments(b);
        pushFragment(fragment, "選擇" + title);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy");
        // SINGER_OVERVIEW_MENU is the key SingerOverviewKindFragment caches the category list
        // under, so the list is fetched again the next time that picker opens. The search caches
        // named in the shared-pref array are then cleared as well.
        ApiCacheContract.deleteModel(getActivity(),null,"SINGER_OVERVIEW_MENU");
        clearApiCaches(getActivity().getResources().getStringArray(R.array.singer_library_shared_prefs_search_keys));

    }
    private void clearApiCaches(String array[]) {
        for (String key : array)
            ApiCacheContract.deleteModel(getActivity(), null, key);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(logTag, "onPrepareOptionsMenu");
        // Keeps the player toggle action visible while this screen supplies the menu.
        AppBarUtility.setMenuItemVisible(menu, R.id.action_toggle_player, true);
    }
}
