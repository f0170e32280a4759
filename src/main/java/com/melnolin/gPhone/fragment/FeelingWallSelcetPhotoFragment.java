/*
 * Lets the user pick photos from one device album for the feeling wall. A CursorLoader queries
 * MediaStore images in the album named by ARGS_PHOTO_ALBUM_NAME and feeds the cursor into
 * FeelingWallSelectPhotoRVCAdapter. Tapping a thumbnail toggles an (id, path) pair in
 * selectedPhotos, with the photos already stored in FeelingWallSharedPreferences counted toward a
 * limit of five. Confirm writes the picked photos into those preferences and leaves through
 * resultListener. initFragmentView must run before updateFragmentView, because the adapter and the
 * loader use the album name and thumbnail size set there.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.FileUtility;
import com.melnolin.gPhone.FeelingWall.FeelingWallPhoto;
import com.melnolin.gPhone.FeelingWall.FeelingWallSharedPreferences;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.FeelingWallSelectPhotoRVCAdapter;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.utility.MelnolinFileUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Also handles the back key, which navigates back to the album list in the same way as the return
 * text.
 */
public class FeelingWallSelcetPhotoFragment extends RecyclerViewFragment implements MenuDrawerActivity.OnFragmentBackPressedListener{

    private static final String TAG = FeelingWallSelcetPhotoFragment.class.getSimpleName();


    /**
     * Holds the photos saved earlier. Its count plus selectedPhotos.size() is the number shown on
     * screen and compared against the limit.
     */
    private FeelingWallSharedPreferences sharedPrefs = null;

    private String albumName = null;
    /**
     * The square edge of each thumbnail in pixels. It is computed in initFragmentView and passed
     * as both width and height to the adapter.
     */
    private int thumbnailSize = 0;


    private TextView albumNameText = null;
    private TextView backButton = null;
    private ImageButton closeButton = null;
    private ImageButton confirmButton = null;
    private TextView selectedCountText = null;
    private LinearLayout bottomBar = null;

    /**
     * Pairs of MediaStore image id and file path chosen in this visit. They are matched by id
     * only, and updateFragmentView clears the list.
     */
    private ArrayList<Pair<String,String>> selectedPhotos = new ArrayList<Pair<String,String>>();

    private FeelingWallSelectPhotoRVCAdapter photoAdapter = null;
    private FeelingWallSelectPhotoRVCAdapterListener itemClickListener = null;


    /**
     * Loader id 100 is used. The album to query is read from the albumName field, not from loader
     * arguments.
     */
    private   LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.e(TAG, "onLoadFinished");

            // photoAdapter must already exist here; updateFragmentView creates it before starting
            // the loader.
            photoAdapter.swapCursor(cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Log.e(TAG, "onCreateLoader");
            // Selects the bucket name, the row id used for selection tracking, and DATA, the file
            // path that is stored and checked for existence.
            final String[] photoProjection = {
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA
            };
            // The album name is bound through the ? placeholder, so names containing quotes or
            // operators are matched literally.
            String photoSel = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? ";
            Log.e("mPhotoAlbumName",albumName);

            // Rows are ordered by descending _ID, so the most recently added images come first.
            return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    photoProjection, photoSel, new String[]{albumName},
                    BaseColumns._ID + " DESC");
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.e(TAG, "onLoaderReset");

            // Swapping in null makes the adapter release the old cursor before the loader closes
            // it.
            photoAdapter.swapCursor(null);
        }
    };

    /**
     * A path that no longer exists on disk adds nothing and instead shows a non-cancelable dialog
     * with the Choose_Photo_Limit text and an OK button.
     */
    private void addSelectedPhoto(String photoId, String uri) {
        Pair<String, String> pair = new Pair<String, String>(photoId, uri);

        if (!FileUtility.exists(uri)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.Choose_Photo_Limit))
                    .setPositiveButton(getActivity().getString(R.string.ok), null)
                    .setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            return;

        }else {
            selectedPhotos.add(pair);
        }
    }

    /**
     * The uri argument is not consulted; two entries with the same id count as the same photo.
     */
    private boolean isPhotoSelected(String photoId, String uri) {
        for (Pair<String, String> pair : selectedPhotos) {
            if (pair.first.equals(photoId)) {
                return true;
            }
        }
        return false;
    }

    private void removeSelectedPhoto(String photoId, String uri) {
        // Removes at most one entry. Adds only happen when the id is not yet selected, so one
        // entry per id is all there can be.
        for (int i = selectedPhotos.size() - 1; i >= 0; --i) {
            Pair<String, String> pair = selectedPhotos.get(i);
            if (pair.first.equals(photoId)) {
                selectedPhotos.remove(i);
                return;
            }
        }
    }

    private void restartPhotoLoader() {
        if (!isFragmentAlive())
            return;
        LoaderManager.getInstance(FeelingWallSelcetPhotoFragment.this).restartLoader(100, null, loaderCallbacks);
    }
    /**
     * The image id and path come from view tags set by the adapter. Both are needed to toggle the
     * selection.
     */
    private void onPhotoClicked(View v) {
        String photoId = (String) v.getTag(R.id.TAG_SELECT_PHOTO_ID);
        String uri = (String) v.getTag(R.id.TAG_SELECT_PHOTO_PATH);
        // Deselecting is always allowed; the limit applies only to adding.
        if (isPhotoSelected(photoId, uri)) {
            removeSelectedPhoto(photoId, uri);
        }else if (sharedPrefs.getPhotoCount() + selectedPhotos.size() < 5) {
            // at most 5 photos, counting those already saved
            addSelectedPhoto(photoId, uri);
        }

        // Example: with 3 saved and 1 selected, a tap on a new photo adds it (4 < 5) and the count
        // shows 5. Further taps on unselected photos change nothing, and the count stays at 5.
        selectedCountText.setText(String.valueOf(sharedPrefs.getPhotoCount() + selectedPhotos.size()));
        // The adapter gets the current selection so it can redraw the checked state of visible
        // items.
        photoAdapter.updateSelectedIds(selectedPhotos);
    }
    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, parent, savedInstanceState);
        Log.e(TAG, "initFragmentView");
        // The album name is read once here and reused for the title and the loader query.
        albumName = getArguments().getString("ARGS_PHOTO_ALBUM_NAME");
        sharedPrefs = new FeelingWallSharedPreferences();
        // Preferences are loaded before the count text is set, so the count starts at the number
        // of photos already stored.
        sharedPrefs.restoreData(getActivity());

        RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), 1, null ,4);

        albumNameText = (TextView) container.findViewById(R.id.mFeelingWallSelectPhotoTitleTextView);
        selectedCountText = (TextView)  container.findViewById(R.id.mFeelingWallSelectedPhotoNumberTextView);

        backButton = (TextView) container.findViewById(R.id.mFeelingWallSelectPhotoReturnTextView);
        // The return text navigates from 8003 back to 8002 without saving the selection. This is
        // the same result that handleBackPressed sends.
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle result = JumpArgs.buildArgs(8003, 8002) ;
                resultListener.onResult(result);
            }
        });

        albumNameText.setText(albumName);
        selectedCountText.setText(String.valueOf(sharedPrefs.getPhotoCount()));

        closeButton = (ImageButton) container.findViewById(R.id.mFeelingWallCancelImageButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close button navigates to 8000 without saving any selection.
                Bundle result = JumpArgs.buildArgs(8003, 8000) ;
                resultListener.onResult(result);
            }
        });
        confirmButton = (ImageButton) container.findViewById(R.id.mFeelingWallConfirmImageButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each pick gets a new target path under the fww directory: a generated name with
                // prefix P and a .jpg extension. Only the id and source path come from the
                // selection.
                for (Pair<String, String> pair : selectedPhotos) {

                    String photoDir = MelnolinFileUtility.getFwwDir(getActivity()) + File.separator
                            + FileUtility.createFileName(".jpg", "P");
                    FeelingWallPhoto photo = new FeelingWallPhoto(pair.first, pair.second, null, photoDir);
                    sharedPrefs.addPhoto(photo);
                }
                // Saved once, after all photos have been added.
                sharedPrefs.saveData(getActivity());

                Bundle result = JumpArgs.buildArgs(8003, 8000) ;
                resultListener.onResult(result);

            }
        });

        // The bottom bar is sized to the full screen width and 20% of the screen height, pinned to
        // the parent's bottom. Example: a height of 1920 px gives 384 px.
        final float ratio = 0.2f;
        final float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        final float screenHeight = DisplayUtils.getScreenHeight(getActivity());
        final int containerHeight = (int) (screenHeight * ratio);
        bottomBar = (LinearLayout) container.findViewById(R.id.mBottomTwoButtonLinearLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, containerHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(params);

        // A quarter of the screen width minus 3 px. Example: 1080 px wide gives 267 px.
        thumbnailSize = ((int) screenWidth / 4) - 3;

    }

    /**
     * The adapter and selection are rebuilt on every call, so each visit starts with nothing
     * picked and a fresh cursor query.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        setActionBarState(false, false);

        setOnFragmentBackPressedListener(this);
        albumNameText.setText(albumName);
        itemClickListener  = new FeelingWallSelectPhotoRVCAdapterListener();
        // The adapter starts with a null cursor. The cursor arrives through onLoadFinished once
        // restartPhotoLoader runs below.
        setAdapter(photoAdapter = new FeelingWallSelectPhotoRVCAdapter(getActivity(), null, thumbnailSize, thumbnailSize,itemClickListener));

        selectedPhotos.clear();

        restartPhotoLoader();
    }

    class FeelingWallSelectPhotoRVCAdapterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onPhotoClicked(v);
        }
    }

    /**
     * Returning true consumes the back press so the activity's default handling does not also run.
     */
    @Override
    public boolean handleBackPressed() {
        Bundle result = JumpArgs.buildArgs(8003, 8002) ;
        resultListener.onResult(result);
        return true;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Resets the count text on destroy; the selection itself is cleared only in
        // updateFragmentView.
        selectedCountText.setText("0");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeling_wall_select_photo;
    }
}
