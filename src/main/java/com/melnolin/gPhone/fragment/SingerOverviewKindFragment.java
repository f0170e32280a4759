/*
 * Shows a picker whose mode comes from ARG_LOADER_ID. Mode 1 lists singer categories, read from
 * the API cache or else fetched once with a loader and then cached. Modes 2 and 3 list fixed
 * bopomofo and alphabet entries. addCategoryRows lays entries out in rows of four buttons, and
 * every button click sends a result Bundle with the tapped button's tag and the mode through
 * resultListener, using the keys SingerOverviewFragment.applySelectedAttribute reads.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.reflect.TypeToken;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.restloader.LibraryCatListLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Category;
import com.melnolin.model.SingerOverViewKindItem;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class SingerOverviewKindFragment extends MelnolinFragment  implements
        View.OnClickListener {

    private static final String kindLogTag = SingerOverviewKindFragment.class.getSimpleName();
    /**
     * Text size for the "全部" button; the single-argument setTextSize treats the value as scaled
     * pixels.
     */
    private float txtSize = 14;
    /**
     * Set from the arguments in updateFragmentView and echoed in every result, so the receiver
     * knows which type the returned tag holds.
     */
    private int mLoaderId = 1;
    private LinearLayout container;
    /**
     * Holds the last successful network result; onLoadFinished replaces its contents and passes it
     * to addCategoryRows.
     */
    private ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Entries in display order. Each null takes one of the four slots counted in addCategoryRows,
     * so ㄐ, ㄓ and ㄚ each start a new group. The 40 entries fill exactly ten groups: 11 items plus
     * a null make three, 3 plus a null make one, 7 plus a null make two, and the last 16 make
     * four.
     */
    private final SingerOverViewKindItem[] bopomofoItems= new SingerOverViewKindItem[]{
            new SingerOverViewKindItem("1", "", "ㄅ"),new SingerOverViewKindItem("2", "", "ㄆ"),
            new SingerOverViewKindItem("3", "", "ㄇ"),new SingerOverViewKindItem("4", "", "ㄈ"),
            new SingerOverViewKindItem("5", "", "ㄉ"),new SingerOverViewKindItem("6", "", "ㄊ"),
            new SingerOverViewKindItem("7", "", "ㄋ"),new SingerOverViewKindItem("8", "", "ㄌ"),
            new SingerOverViewKindItem("9", "", "ㄍ"),new SingerOverViewKindItem("10", "", "ㄎ"),
            new SingerOverViewKindItem("11", "", "ㄏ"),null,
            new SingerOverViewKindItem("12", "", "ㄐ"),new SingerOverViewKindItem("13", "", "ㄑ"),
            new SingerOverViewKindItem("14", "", "ㄒ"),null,
            new SingerOverViewKindItem("15", "", "ㄓ"),new SingerOverViewKindItem("16", "", "ㄔ"),
            new SingerOverViewKindItem("17", "", "ㄕ"),new SingerOverViewKindItem("18", "", "ㄖ"),
            new SingerOverViewKindItem("19", "", "ㄗ"),new SingerOverViewKindItem("20", "", "ㄘ"),
            new SingerOverViewKindItem("21", "", "ㄙ"),null,
            new SingerOverViewKindItem("25", "", "ㄚ"),
            new SingerOverViewKindItem("26", "", "ㄛ"),new SingerOverViewKindItem("27", "", "ㄜ"),
            new SingerOverViewKindItem("28", "", "ㄝ"),new SingerOverViewKindItem("29", "", "ㄞ"),
            new SingerOverViewKindItem("30", "", "ㄟ"),new SingerOverViewKindItem("31", "", "ㄠ"),
            new SingerOverViewKindItem("32", "", "ㄡ"),new SingerOverViewKindItem("33", "", "ㄢ"),
            new SingerOverViewKindItem("34", "", "ㄣ"),new SingerOverViewKindItem("35", "", "ㄤ"),
            new SingerOverViewKindItem("36", "", "ㄥ"),new SingerOverViewKindItem("37", "", "ㄦ"),
            new SingerOverViewKindItem("22", "", "ㄧ"),new SingerOverViewKindItem("23", "", "ㄨ"),
            new SingerOverViewKindItem("24", "", "ㄩ")
    };
    /**
     * The 26 letters, followed by one catch-all entry whose first argument is filled as in the
     * bopomofo entries rather than the second as for the letters. The 27 entries give six full
     * groups and a last group of Y, Z and that entry.
     */
    private final SingerOverViewKindItem[] alphabetItems=new SingerOverViewKindItem[]{
            new SingerOverViewKindItem("", "1", "A"),    new SingerOverViewKindItem("", "2", "B"),
            new SingerOverViewKindItem("", "3", "C"),   new SingerOverViewKindItem("", "4", "D"),
            new SingerOverViewKindItem("", "5", "E"),    new SingerOverViewKindItem("", "6", "F"),
            new SingerOverViewKindItem("", "7", "G"),    new SingerOverViewKindItem("", "8", "H"),
            new SingerOverViewKindItem("", "9", "I"),    new SingerOverViewKindItem("", "10", "J"),
            new SingerOverViewKindItem("", "11", "K"),    new SingerOverViewKindItem("", "12", "L"),
            new SingerOverViewKindItem("", "13", "M"),   new SingerOverViewKindItem("", "14", "N"),
            new SingerOverViewKindItem("", "15", "O"),   new SingerOverViewKindItem("", "16", "P"),
            new SingerOverViewKindItem("", "17", "Q"),   new SingerOverViewKindItem("", "18", "R"),
            new SingerOverViewKindItem("", "19", "S"),   new SingerOverViewKindItem("", "20", "T"),
            new SingerOverViewKindItem("", "21", "U"),   new SingerOverViewKindItem("", "22", "V"),
            new SingerOverViewKindItem("", "23", "W"),  new SingerOverViewKindItem("", "24", "X"),
            new SingerOverViewKindItem("", "25", "Y"),  new SingerOverViewKindItem("", "26", "Z"),
            new SingerOverViewKindItem("38", "", "數字/符號")
    };

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_library_kind;
    };

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container,
                                    Bundle paramBundle){
        this.container = (LinearLayout) rootView.findViewById(R.id.mix_libkind);
    }
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        // An absent ARG_LOADER_ID reads as 0, which falls to the default branch and adds no rows.
        mLoaderId = getArguments().getInt("ARG_LOADER_ID");
        switch (mLoaderId) {
            case 1: //外層大分類
                Type listType = new TypeToken<ArrayList<Category>>() {
                }.getType();
                // A missing or empty cache starts loader 1; a cache hit draws the rows at once and
                // skips the network.
                ArrayList<Category> categoryList = (ArrayList<Category>) ApiCacheContract.getResponseData(getActivity(),kindLogTag, "SINGER_OVERVIEW_MENU", listType);
                if (categoryList == null || categoryList.size() <= 0) {
                    LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
                } else {
                    addCategoryRows(categoryList);
                    hideContentLayout();
                }
                break;
            case 2: //注音
                // Copied into an ArrayList because addCategoryRows takes one; the null
                // placeholders are kept.
                this.addCategoryRows(new ArrayList<>(Arrays.asList(bopomofoItems)));
                hideContentLayout();
                break;
            case 3: //英文字母
                this.addCategoryRows(new ArrayList<>(Arrays.asList(alphabetItems)));
                hideContentLayout();
                break;
            default:
                break;

        }
    }

    /**
     * Needs a non-empty list, because get(0) decides whether a "全部" button goes first. Only
     * SingerOverViewKindItem lists (modes 2 and 3) get it, tagged with the same constructor values
     * SingerOverviewFragment seeds as its default attribute, so picking it returns that default.
     * Entries are then gathered four at a time into rows built by UIRowFactory, with this fragment
     * as the click listener.
     */
    private void addCategoryRows(ArrayList<? extends  Parcelable> categoryArrayList) {

        int interval = (int) getResources().getDimension(R.dimen.padding_normal);
        ArrayList<Parcelable> buttonList = new ArrayList<>();
        Log.e(kindLogTag, "addview categorylist size:" + categoryArrayList.size());
        if(categoryArrayList.get(0) instanceof SingerOverViewKindItem){
            Button btn = new Button(getActivity());
            btn.setText("全部");
            btn.setOnClickListener(this);
            btn.setTag(new SingerOverViewKindItem("","","全部"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(interval, interval, interval, 0);
            btn.setLayoutParams(params);
            btn.setTextSize(txtSize);
            btn.setBackgroundResource(R.drawable.baback_button);
            this.container.addView(btn);
        }
        // rows of four items each
        for (Parcelable category : categoryArrayList) {
            buttonList.add(category);
            if (buttonList.size() == 4) {
                Log.e(kindLogTag, "addview");
                View buttonRow = UIRowFactory.createButtonRow(getActivity(), buttonList, this, 4, interval, interval);
                this.container.addView(buttonRow);
                buttonList.clear();
            }
        }

        // Emits the leftover entries when the count is not a multiple of four; 27 alphabet entries
        // leave three here.
        if (buttonList.size() > 0) {
            View buttonRow = UIRowFactory.createButtonRow(getActivity(), buttonList, this, 4, interval, interval);
            this.container.addView(buttonRow);
            buttonList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // The result starts from JumpArgs.buildArgs with this screen's fixed codes. The tapped tag
        // and the current mode are added, so the receiver can cast the tag correctly.
        Bundle mBundle = JumpArgs.buildArgs(4001, 4000);
        mBundle.putParcelable("ARG_SELECT_ATTRITUBE", (Parcelable) v.getTag());
        mBundle.putInt("ARG_LOADER_ID", mLoaderId);

        resultListener.onResult(mBundle);

    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
                @Override
                public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
                    // Paired with the hideContentLayout call at the end of onLoadFinished, which
                    // runs on both success and failure.
                    showContentLayout();
                    Bundle mBundle = new Bundle();
                    // Request parameters for the category menu call, handed to
                    // LibraryCatListLoader in this Bundle.
                    mBundle.putString("ARG_API_TAG", "index_list_menu");
                    mBundle.putString("ARG_API_PARAM", "");
                    mBundle.putString("ARG_PARSE_TAG_Object_Class", "singer_idx_item");

                    return new LibraryCatListLoader(getActivity(), mBundle);
                }

                @Override
                public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse data) {
                    // Results that arrive after the fragment is gone are dropped before any view
                    // or context is touched.
                    if (!isFragmentAlive()) return;

                    // Only code 200 with a non-empty list counts as success; anything else shows
                    // the failure toast and leaves the screen without rows.
                    if (data.getCode() == 200 &&
                            data.getObjectClassArrayList() != null &&
                            data.getObjectClassArrayList().size() > 0) {
                        categoryArrayList.clear();
                        categoryArrayList.addAll(data.getObjectClassArrayList());

                        Type listType = new TypeToken<ArrayList<Category>>() {
                        }.getType();
                        // Saved under the key that updateFragmentView reads, so later visits skip
                        // the network until SingerOverviewFragment.onDestroy deletes the entry.
                        ApiCacheContract.saveObject(getActivity(), kindLogTag, "SINGER_OVERVIEW_MENU", (ArrayList<Category>)data.getObjectClassArrayList(), listType);
                        addCategoryRows(categoryArrayList);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                    }
                    hideContentLayout();
                }

                @Override
                public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
                    //Nothing
                }
            };

}
