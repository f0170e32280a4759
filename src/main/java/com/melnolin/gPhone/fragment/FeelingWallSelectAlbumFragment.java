/*
 * Lists device photo albums as the first step of the feeling-wall photo picker. updateFragmentView
 * restarts loader 133, whose FeelingWallSelectAlbumLoader returns album info, and onLoadFinished
 * wraps that list in a new adapter and reveals the content. Tapping an album sends its name, with
 * navigation ids 8002 to 8003, through resultListener for the photo-selection screen. onStop
 * destroys the loader, so each return to this screen reloads the album list.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.gPhone.FeelingWall.FeelingWallSelectAlbumLoader;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.FeelingWallSelectAlbumRVLAdapter;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.FeelingWallPhotoAlbumInfo;

import java.util.ArrayList;

public class FeelingWallSelectAlbumFragment extends RecyclerViewFragment{
    private static final String TAG = FeelingWallSelectAlbumFragment.class.getSimpleName();

    private TextView titleText = null;

    /**
     * Replaced on every finished load, not updated in place. It is null until the first load
     * completes.
     */
    private FeelingWallSelectAlbumRVLAdapter albumAdapter = null;
    private FeelingWallSelectAlbumRVLAdapterClickListener  albumClickListener = null;

    private   LoaderManager.LoaderCallbacks<ArrayList<FeelingWallPhotoAlbumInfo>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<FeelingWallPhotoAlbumInfo>>() {
        @Override
        public void onLoadFinished(Loader<ArrayList<FeelingWallPhotoAlbumInfo>> loader, ArrayList<FeelingWallPhotoAlbumInfo> albumInfos) {
            Log.e(TAG, "onLoadFinished");

            if (!isFragmentAlive())
                return;

            // A new adapter and listener are created per delivery, so any earlier album list is
            // dropped.
            albumClickListener = new FeelingWallSelectAlbumRVLAdapterClickListener();
            albumAdapter = new FeelingWallSelectAlbumRVLAdapter(getActivity(), albumInfos, albumClickListener);
            setAdapter(albumAdapter);

            // Reveals the list hidden in initFragmentView and hides the content layout shown
            // there, once album data exists.
            showContent(true);
            hideContentLayout();
        }

        @Override
        public Loader<ArrayList<FeelingWallPhotoAlbumInfo>> onCreateLoader(int id, Bundle args) {
            Log.e(TAG, "onCreateLoader");
            return new FeelingWallSelectAlbumLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<FeelingWallPhotoAlbumInfo>> loader) {

        }
    };

    private void restartAlbumLoader() {
        if (!isFragmentAlive())
            return;

        // Restarting with a fixed id drops any pending album load, so only the latest result
        // reaches onLoadFinished.
        LoaderManager.getInstance(FeelingWallSelectAlbumFragment.this).restartLoader(133, null, loaderCallbacks);
    }

    class FeelingWallSelectAlbumRVLAdapterClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are ignored, so one album tap leads to one navigation.
            if (ActionGate.isRapidClick())
                return;

            // Each album row carries its album name as its view tag. That name becomes
            // ARGS_PHOTO_ALBUM_NAME, the key the photo fragment reads.
            String albumName = (String) v.getTag();
            // 8002 is the source id and 8003 the target, matching the ids the photo fragment uses
            // to navigate back.
            Bundle result = JumpArgs.buildArgs(8002, 8003) ;
            result.putString("ARGS_PHOTO_ALBUM_NAME", albumName);
            resultListener.onResult(result);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, parent, savedInstanceState);

        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), 1, null, true);

        titleText = (TextView) container.findViewById(R.id.mFeelingWallSelectAlbumReturnTextView);
        titleText.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Bundle result = JumpArgs.buildArgs(8002, 8000) ;
                resultListener.onResult(result);
            }

        });

        showContentLayout();
        // On first creation albumAdapter is still null, so the list starts empty until
        // onLoadFinished sets a real adapter.
        setAdapter(albumAdapter);
        showContent(false);
    }
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        setActionBarState(false, false);

        // The album scan runs every time the fragment is updated.
        restartAlbumLoader();

    }
    @Override
    public void onStop() {
        super.onStop();
        // Destroying loader 133 here is why the next updateFragmentView starts a fresh scan
        // instead of receiving a cached result.
        LoaderManager.getInstance(FeelingWallSelectAlbumFragment.this).destroyLoader(133);
        Log.e(TAG, "onStop");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeling_wall_select_album;
    }
}
