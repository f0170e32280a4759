/*
 * Implements a footer action bar whose buttons appear only after a caller registers their
 * behaviour through the setter methods. Each setter stores a click listener, plus loader arguments
 * for the pin and collect buttons, in a field. If the view already exists, the setter attaches the
 * listener and shows the button's container; otherwise onCreateView replays every stored listener
 * once the layout is inflated, so setters work before or after onCreateView. The pin and collect
 * buttons query content providers through LoaderManager and store the matching row id, or -1, in
 * the button's tag. Their click handlers read that tag to choose between removing and adding.
 * Collect changes go to CollectUpdateApi first, and the local provider is written only after the
 * server result arrives.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.AddSongMenuListActivity;
import com.melnolin.gPhone.activity.DownloadSongListActivity;
import com.melnolin.gPhone.activity.ShareActivity;
import com.melnolin.gPhone.api.CollectUpdateApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.provider.PinContract;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.CheckUi;

import java.util.ArrayList;

/**
 * Serves as the callback for both of its cursor loaders; onLoadFinished tells them apart by loader
 * id, while onCreateLoader chooses the query from the keys present in the argument bundle.
 */
public class FooterFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String TAG = FooterFragment.class.getName();

    /**
     * Keys for the pin loader's arguments; onCreateLoader builds the pin query only when both keys
     * are present, and it checks these before the collect keys.
     */
    private static final String ARGS_PIN_ID = "ARGS_PIN_ID";
    private static final String ARGS_PIN_TYPE = "ARGS_PIN_TYPE";

    /**
     * Keys for the collect loader's arguments; the collect query is chosen when the type key is
     * present and the pin keys are not.
     */
    private static final String ARGS_COLLECT_ID = "ARGS_COLLECT_ID";
    private static final String ARGS_COLLECT_TYPE = "ARGS_COLLECT_TYPE";

    /**
     * Loader ids used with initLoader and matched in onLoadFinished's switch.
     */
    private static final int PIN_LOADER_ID = 1;
    private static final int COLLECT_LOADER_ID = 2;

    private ViewGroup rootView;

    private RelativeLayout plusBtnContainer;
    private RelativeLayout downloadBtnContainer;
    private RelativeLayout deleteBtnContainer;
    private RelativeLayout sortBtnContainer;
    private RelativeLayout pinBtnContainer;
    private RelativeLayout shareBtnContainer;
    private RelativeLayout collectBtnContainer;

    private Button plusBtn;
    private Button downloadBtn;
    private Button deleteBtn;
    private Button sortBtn;
    private Button pinBtn;
    private Button shareBtn;
    private Button collectBtn;

    private TextView countText;

    /**
     * Argument bundles built by setPinButton and setCollectButtonView and kept so onCreateView can
     * start the loaders if the setter ran before the view existed.
     */
    private Bundle pinBtnArgs;
    private Bundle collectBtnArgs;

    /**
     * A listener left null means onCreateView never attaches it and never changes that button's
     * container visibility.
     */
    private View.OnClickListener plusBtnListener = null;
    private View.OnClickListener downloadBtnListener = null;
    private View.OnClickListener deleteBtnListener = null;
    private View.OnClickListener sortBtnListener = null;
    private View.OnClickListener pinBtnListener = null;
    private View.OnClickListener shareBtnListener = null;
    private View.OnClickListener collectBtnListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.footer, container, false);

        // 攔截觸控事件，避免穿透到下層畫面
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes any touch that reaches the footer background; child
                // buttons still get their clicks, because touches are dispatched to children
                // before the parent's listener runs.
                return true;
            }
        });

        plusBtn = (Button) rootView.findViewById(R.id.plusBtn);
        downloadBtn = (Button) rootView.findViewById(R.id.downloadBtn);
        deleteBtn = (Button) rootView.findViewById(R.id.delSelectBtn);
        sortBtn = (Button) rootView.findViewById(R.id.moveSelectBtn);
        pinBtn = (Button) rootView.findViewById(R.id.pinSelectBtn);
        shareBtn = (Button) rootView.findViewById(R.id.shareSelectBtn);
        collectBtn = (Button) rootView.findViewById(R.id.collectSelectBtn);
        countText = (TextView) rootView.findViewById(R.id.countText);

        plusBtnContainer = (RelativeLayout) rootView.findViewById(R.id.plusBtnContainer);
        downloadBtnContainer = (RelativeLayout) rootView.findViewById(R.id.downloadBtnContainer);
        deleteBtnContainer = (RelativeLayout) rootView.findViewById(R.id.delSelectBtnContainer);
        sortBtnContainer = (RelativeLayout) rootView.findViewById(R.id.moveSelectBtnContainer);
        pinBtnContainer = (RelativeLayout) rootView.findViewById(R.id.pinSelectBtnContainer);
        shareBtnContainer = (RelativeLayout) rootView.findViewById(R.id.shareSelectBtnContainer);
        collectBtnContainer = (RelativeLayout) rootView.findViewById(R.id.collectSelectBtnContainer);

        // Replays listeners that setters stored while getView() was still null.
        if (plusBtnListener != null) {
            plusBtn.setOnClickListener(plusBtnListener);
            plusBtnContainer.setVisibility(View.VISIBLE);
        }
        if (downloadBtnListener != null) {
            downloadBtn.setOnClickListener(downloadBtnListener);
            downloadBtnContainer.setVisibility(View.VISIBLE);
        }
        if (deleteBtnListener != null) {
            deleteBtn.setOnClickListener(deleteBtnListener);
            deleteBtnContainer.setVisibility(View.VISIBLE);
        }
        if (sortBtnListener != null) {
            sortBtn.setOnClickListener(sortBtnListener);
            sortBtnContainer.setVisibility(View.VISIBLE);
        }
        if (pinBtnListener != null) {
            pinBtn.setOnClickListener(pinBtnListener);
            pinBtnContainer.setVisibility(View.VISIBLE);
            // initLoader reuses an existing loader with this id if one exists and, when it already
            // holds data, delivers that data again, so recreating the view restores the pin state.
            getLoaderManager().initLoader(PIN_LOADER_ID, pinBtnArgs, this);
        }
        if (shareBtnListener != null) {
            shareBtn.setOnClickListener(shareBtnListener);
            shareBtnContainer.setVisibility(View.VISIBLE);
        }
        if (collectBtnListener != null) {
            collectBtn.setOnClickListener(collectBtnListener);
            // Free users get the collect container hidden, but the collect loader is still
            // started.
            collectBtnContainer.setVisibility(MelnolinAccountManager.getInstance().isFreeUser() ? View.GONE : View.VISIBLE);
            getLoaderManager().initLoader(COLLECT_LOADER_ID, collectBtnArgs, this);
        }
        return rootView;
    }

    /**
     * 設定加入選單按鈕
     *
     * @param title
     * @param songList
     */
    public void setPlusButton(final String title, final ArrayList<Song> songList) {
        plusBtnListener = null;
        // Captures title and songList at call time; calling the setter again replaces the listener
        // with one holding the new values.
        plusBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckUi.isRedayOnClick(getActivity())) return;
                sendEventToGA("14.1 加入歌單");
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.TITLE_KEY), title);
                bundle.putParcelableArrayList(getString(R.string.DATA_KEY), songList);
                bundle.putBoolean(getString(R.string.ISEDIT), true);
                // Opens the add-to-menu screen in edit mode, with the song list passed as a
                // parcelable array under DATA_KEY.
                BaseService.switchUI(getActivity(), AddSongMenuListActivity.class, bundle);
            }
        };
        // Before onCreateView the button fields are null, so attaching is deferred to
        // onCreateView.
        if (getView() != null) {
            plusBtn.setOnClickListener(plusBtnListener);
            plusBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定下載按鈕
     *
     * @param songList
     */
    public void setDownloadButton(final ArrayList<Song> songList) {
        downloadBtnListener = null;
        downloadBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckUi.isRedayOnDownload(getActivity())) return;
                sendEventToGA("14.2 下載");
                // Starts the download list directly with an explicit intent, then calls switchUI
                // with only the activity.
                Intent intent = new Intent(getActivity(), DownloadSongListActivity.class);
                Bundle bundle = new Bundle();
                // The song list travels under the literal key "ARGS_SONG_LIST", and the edit and
                // call-API flags are both set to true.
                bundle.putParcelableArrayList("ARGS_SONG_LIST", songList);
                bundle.putBoolean(getString(R.string.ISEDIT), true);
                bundle.putBoolean(getString(R.string.ISCALLAPI), true);
                intent.putExtras(bundle);
                startActivity(intent);
                BaseService.switchUI(getActivity());
            }
        };
        if (getView() != null) {
            downloadBtn.setOnClickListener(downloadBtnListener);
            downloadBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 排序按鈕
     *
     * @param li 點擊監聽器
     */
    public void setSortButton(View.OnClickListener li) {
        sortBtnListener = null;
        sortBtnListener = li;
        // A sort listener set before the view exists is attached later by onCreateView.
        if (getView() != null) {
            sortBtn.setOnClickListener(sortBtnListener);
            sortBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定刪除按鈕
     *
     * @param li 點擊監聽器
     */
    public void setDeleteButton(View.OnClickListener li) {
        deleteBtnListener = null;
        deleteBtnListener = li;
        if (getView() != null) {
            deleteBtn.setOnClickListener(deleteBtnListener);
            deleteBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定標點按鈕
     *
     * @param pinType  標點類型
     * @param pinId    標點Id(可為空)
     * @param pinTitle 標點標題
     */
    public void setPinButton(final int pinType, final String pinId, final String pinTitle) {
        pinBtnListener = null;
        pinBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckUi.isRedayOnClick(getActivity())) return;
                // The tag holds the pin row's _id once the pin loader has finished, or -1 when no
                // pin matched; for example, a tag of 7 deletes pin row 7.
                if ((Integer) view.getTag() != -1) {
                    boolean deleted = MelnolinContentManager.deletePin(getActivity().getContentResolver(), (Integer) view.getTag());
                    if (deleted) {
                        GPhoneUtil.deletePinSuccessToast(getActivity());
                    }
                } else {
                    int pinCount = MelnolinContentManager.getPinCount(getActivity().getContentResolver());
                    // Pins are capped at 10: with 9 stored a new pin is added, and with 10 or more
                    // the "wall full" dialog is shown instead.
                    if (pinCount < 10) {
                        PinItem mPinItem = PinItem.Factory(getActivity(), pinType, pinId, pinTitle);
                        // addPin returning any value above -1 counts as success; only then are the
                        // analytics event and the toast sent.
                        if (MelnolinContentManager.addPin(getActivity().getContentResolver(), mPinItem) > -1) {
                            sendEventToGA("14.5 有樂釘");
                            GPhoneUtil.addPinSuccessToast(getActivity());
                        }
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.LABEL_MUSIC_WALL_FULL)
                                .setPositiveButton(R.string.check, null)
                                .show();
                    }
                }
            }
        };

        // pinId may be null or empty, in which case onCreateLoader matches pins by type alone.
        pinBtnArgs = new Bundle();
        pinBtnArgs.putString(ARGS_PIN_ID, pinId);
        pinBtnArgs.putInt(ARGS_PIN_TYPE, pinType);

        if (getView() != null) {
            pinBtn.setOnClickListener(pinBtnListener);
            pinBtnContainer.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(PIN_LOADER_ID, pinBtnArgs, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (args != null && args.containsKey(ARGS_PIN_ID) && args.containsKey(ARGS_PIN_TYPE)) {
            // Keeps the pin button disabled from query start until onLoadFinished has written a
            // tag, so the click handler never casts a missing tag.
            pinBtn.setEnabled(false);
            int pinType = args.getInt(ARGS_PIN_TYPE);
            String pinId = args.getString(ARGS_PIN_ID);
            String selection = null;
            String[] selectionArgs = null;
            // For example, pinType 3 with pinId "A1" gives "type=? AND cat_id=?" with {"3","A1"},
            // while an empty pinId gives "type=?" with {"3"}.
            if (!TextUtils.isEmpty(pinId)) {
                selection = "type=? AND cat_id=?";
                selectionArgs = new String[]{String.valueOf(pinType), pinId};
            } else {
                selection = "type=?";
                selectionArgs = new String[]{String.valueOf(pinType)};
            }
            cursorLoader = new CursorLoader(getActivity(), PinContract.CONTENT_URI, null, selection, selectionArgs, null);
        }
        // 收藏按鈕
        else if (args != null && args.containsKey(ARGS_COLLECT_TYPE)) {
            collectBtn.setEnabled(false);
            int collectType = args.getInt(ARGS_COLLECT_TYPE);           //類型
            String collectId = args.getString(ARGS_COLLECT_ID);         //id
            Uri uri = null;
            String selection = null;
            String[] selectionArgs = null;                              //陣列
            // Type 0 queries collected albums by album_id and type 1 queries collected singers by
            // singer_id; any other type or an empty id leaves uri, selection and selectionArgs
            // null.
            if (collectType == 0 && !TextUtils.isEmpty(collectId)) {
                uri = CollectAlbumContract.CONTENT_URI;
                selection = "album_id=?";
                selectionArgs = new String[]{String.valueOf(collectId)};

            } else if (collectType == 1 && !TextUtils.isEmpty(collectId)) {
                uri = CollectSingerContract.CONTENT_URI;
                selection = "singer_id=?";
                selectionArgs = new String[]{String.valueOf(collectId)};

            }
            cursorLoader = new CursorLoader(getActivity(), uri, null, selection, selectionArgs, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each branch sets the button's tag and background from the first row and then re-enables
        // the button that onCreateLoader disabled.
        switch (loader.getId()) {
            case PIN_LOADER_ID:
                if (cursor != null && cursor.moveToFirst()) {
                    pinBtn.setBackgroundResource(R.drawable.function_mark_btn_press);
                    // Stores the matching pin's _id as an Integer, which the pin click handler
                    // compares against -1.
                    pinBtn.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                } else {
                    pinBtn.setBackgroundResource(R.drawable.function_mark_btn);
                    pinBtn.setTag(-1);
                }
                pinBtn.setEnabled(true);
                break;
            case COLLECT_LOADER_ID:
                // A row only counts as collected when its deleted column is 0; a row with any
                // other value falls through to tag -1, so the next click re-adds it through
                // addCollect's update path.
                if (cursor != null && cursor.moveToFirst()
                        && cursor.getColumnIndex("album_id") > 0
                        && cursor.getInt(cursor.getColumnIndex("deleted")) == 0) {
                    // The tag is the album id read as an int; the click handler only tests it
                    // against -1.
                    collectBtn.setTag(cursor.getInt(cursor.getColumnIndex("album_id")));
                    collectBtn.setBackgroundResource(R.drawable.function_collect_btn_press);
                } else if (cursor != null && cursor.moveToFirst()
                        && cursor.getColumnIndex("singer_id") > 0
                        && cursor.getInt(cursor.getColumnIndex("deleted")) == 0) {
                    collectBtn.setTag(cursor.getInt(cursor.getColumnIndex("singer_id")));
                    collectBtn.setBackgroundResource(R.drawable.function_collect_btn_press);
                } else {
                    collectBtn.setTag(-1);
                    collectBtn.setBackgroundResource(R.drawable.function_collect_btn);
                }
                collectBtn.setEnabled(true);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Disables the pin button when its loader's data is reset, and the collect button is left
        // as it is.
        pinBtn.setEnabled(false);
    }

    /**
     * 設定已選取的歌曲數量
     *
     * @param selectedSongCount 選取的歌曲數量
     */
    public void setCountTextSong(int selectedSongCount) {
        // Requires onCreateView to have run, since countText is assigned there; the count is
        // placed into the song_count format string.
        countText.setVisibility(View.VISIBLE);
        countText.setText(String.format(getString(R.string.song_count), selectedSongCount));
    }

    /**
     * 設定已選取的專輯數量
     *
     * @param selectedAlbumCount 選取的專輯數量
     */
    public void setCountTextAlbum(int selectedAlbumCount) {
        countText.setVisibility(View.VISIBLE);
        countText.setText(String.format(getString(R.string.album_count), selectedAlbumCount));
    }

    /**
     * 設定已選取藝人的數量
     *
     * @param selectedSingerCount 選取的藝人數量
     */
    public void setCountTextSinger(int selectedSingerCount) {
        countText.setVisibility(View.VISIBLE);
        countText.setText(String.format(getString(R.string.singer_count), selectedSingerCount));
    }

    /**
     * 設定share按鈕
     */
    public void setShareButton(final String actionType, final String Id) {
        shareBtnListener = null;
        // Captures actionType and Id at call time and passes them to ShareActivity under its own
        // type and key extras.
        shareBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckUi.isRedayOnClick(getActivity())) return;
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra(ShareActivity.TYPE_FLAG, actionType);
                intent.putExtra(ShareActivity.KEY_FLAG, Id);
                intent.putExtra(getString(R.string.ISEDIT), true);
                startActivity(intent);
                BaseService.switchUI(getActivity());
            }
        };
        if (getView() != null) {
            shareBtn.setOnClickListener(shareBtnListener);
            shareBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定收藏按鈕(專輯)
     */
    public void setCollectButton(Album album) {

        // A null album is ignored; sortIndex, collectCount and the ContentValues are read once
        // here through the content resolver, so every later click reuses these values, and the
        // fragment must be attached when this runs.
        if (album != null) {
            final Uri uri = CollectAlbumContract.CONTENT_URI;
            final String collectId = album.getAlbumId();
            final String selection = "album_id=?";
            final String[] selectionArgs = new String[]{String.valueOf(album.getAlbumId())};

            final int sortIndex = album.getSortIndex(getActivity().getContentResolver(), album.getAlbumId());
            final int collectCount = album.getCollectCount(getActivity().getContentResolver());
            final ContentValues value = album.getContentValues();
            collectBtnListener = null;
            collectBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CheckUi.isRedayOnClick(getActivity())) return;
                    // Blocks repeat taps until the API callback or the limit dialog makes the
                    // button clickable again.
                    collectBtn.setClickable(false);
                    sendEventToGA("14.11 收藏");

                    // Any tag other than -1 means the collect loader found a live row, so the
                    // click removes the collection entry (type 0) instead of adding it.
                    if ((Integer) view.getTag() != -1) {
                        delCollect(uri, collectId, 0, selection, selectionArgs, sortIndex);//刪除
                    } else {
                        // The limit check uses collectCount as captured when the setter ran, not a
                        // fresh count.
                        if (!MelnolinAccountManager.getInstance().allowAddNewCollectAlbum(getActivity(), collectCount)) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
                                    .setPositiveButton(R.string.check, null)
                                    .show();
                            collectBtn.setClickable(true);
                        } else {
                            // Setting deleted to 0 revives a soft-deleted row when addCollect
                            // takes its update path.
                            value.put("deleted", 0);
                            // "ts" and "sort_index" name the columns that receive the server
                            // timestamp and the captured sort index once the server reports
                            // success.
                            addCollect(uri, collectId, selection, selectionArgs, 0, "ts", "sort_index", sortIndex, value);//新增
                        }
                    }
                }
            };
            setCollectButtonView(collectId, 0, collectBtnListener);
        }
    }

    /**
     * 設定收藏按鈕(藝人)
     */
    public void setCollectButton(Singer singer) {

        // Follows the same flow as the album variant but uses the singer provider, singer_id and
        // collect type 1.
        if (singer != null) {
            final Uri uri = CollectSingerContract.CONTENT_URI;
            final String collectId = singer.getSingerId();
            final String selection = "singer_id=?";
            final String[] selectionArgs = new String[]{String.valueOf(singer.getSingerId())};

            final int sortIndex = singer.getSortIndex(getActivity().getContentResolver(), singer.getSingerId());
            final int collectCount = singer.getCollectCount(getActivity().getContentResolver());
            final ContentValues value = singer.getContentValues();
            collectBtnListener = null;
            collectBtnListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CheckUi.isRedayOnClick(getActivity())) return;
                    collectBtn.setClickable(false);
                    sendEventToGA("14.11 收藏");

                    if ((Integer) view.getTag() != -1) {
                        delCollect(uri, collectId, 1, selection, selectionArgs, sortIndex);//刪除
                    } else {
                        // Runs the same allowance check as the album variant, using the singer
                        // collect count captured when this setter ran.
                        if (!MelnolinAccountManager.getInstance().allowAddNewCollectAlbum(getActivity(), collectCount)) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
                                    .setPositiveButton(R.string.check, null)
                                    .show();
                            collectBtn.setClickable(true);
                        } else {
                            value.put("deleted", 0);
                            // Passes type 1, so the server call and the timestamp refresh in
                            // delCollect apply to singers.
                            addCollect(uri, collectId, selection, selectionArgs, 1, "ts", "sort_index", sortIndex, value);
                        }
                    }
                }
            };
            setCollectButtonView(collectId, 1, collectBtnListener);
        }
    }

    private void setCollectButtonView(String collectId, int collectType, View.OnClickListener listener) {
        // The bundle is stored before the view check so onCreateView can start the collect loader
        // later with it.
        collectBtnArgs = new Bundle();
        collectBtnArgs.putString(ARGS_COLLECT_ID, collectId);
        collectBtnArgs.putInt(ARGS_COLLECT_TYPE, collectType);

        if (getView() != null) {
            collectBtn.setOnClickListener(listener);
            collectBtnContainer.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(COLLECT_LOADER_ID, collectBtnArgs, this);
        }
        // Runs after the VISIBLE call above, so free users end with the container hidden; before
        // onCreateView the container is null and onCreateView applies the same check.
        if (collectBtnContainer != null && MelnolinAccountManager.getInstance().isFreeUser()) {
            collectBtnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * * 刪除收藏
     *
     * @param uri           內容網址
     * @param selection     Where條件
     * @param selectionArgs Where參數
     */
    private void delCollect(final Uri uri,
                            final String collectId,
                            final int collectType,
                            final String selection,
                            final String[] selectionArgs,
                            final int sortIndex) {
        // The server is asked to delete first, and the local row is removed only when the callback
        // reports success.
        CollectUpdateApi task = new CollectUpdateApi(getActivity());
        task.setApiCallback(new CollectUpdateApi.Callback() {
            @Override
            public void onCompleted(CollectUpdateApi.Result result, MelnolinRESTTask.Response response) {

                // The callback can arrive after the screen has closed; it then returns without
                // touching the UI or the provider.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A transport error and a result with isSuccess false both show the failure toast;
                // only the error path returns before the shared clickable reset at the end.
                if (response.getError() != null) {
                    Toast.makeText(getActivity(), "刪除失敗", Toast.LENGTH_SHORT).show();
                    collectBtn.setClickable(true);
                    return;
                }

                if (result.isSuccess) {
                    // Deletes the local rows matching the captured selection, then stamps every
                    // collect row of that type with the server timestamp; types other than 0 or 1
                    // skip the stamping.
                    getActivity().getContentResolver().delete(uri, selection, selectionArgs);

                    switch (collectType) {
                        case 0:
                            Album.updateAllCollectTimestamp(getActivity().getContentResolver(), result.timestamp);
                            break;
                        case 1:
                            Singer.updateAllCollectTimestamp(getActivity().getContentResolver(), result.timestamp);
                            break;

                        default:
                            break;
                    }
                    Log.d(TAG, "[Debug] status Success");
                    Toast.makeText(getActivity(), "刪除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Log.w(TAG, "[Debug] status failed " + " /reason:" + result.reason);
                    Toast.makeText(getActivity(), "刪除失敗", Toast.LENGTH_SHORT).show();
                }
                collectBtn.setClickable(true);
            }
        });
        // 模式 2: 刪除
        task.execute(collectType, 2, collectId, sortIndex);
    }

    /**
     * * 新增收藏
     *
     * @param uri           內容網址
     * @param selection     Where條件
     * @param selectionArgs Where參數
     */
    private void addCollect(final Uri uri,
                            final String collectId,
                            final String selection,
                            final String[] selectionArgs,
                            final int collectType,
                            final String stampKey,
                            final String sortValueKey,
                            final int sortIndex,
                            final ContentValues value) {
        // The lookup chooses the mode: if a row already exists (such as one with deleted set), the
        // server is told to update it and the local row is updated; otherwise the server is told
        // to add it and a new row is inserted.
        Cursor c = getActivity().getContentResolver().query(uri, null, selection, selectionArgs, null);

        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            CollectUpdateApi task = new CollectUpdateApi(getActivity());
            task.setApiCallback(new CollectUpdateApi.Callback() {
                @Override
                public void onCompleted(CollectUpdateApi.Result result, MelnolinRESTTask.Response response) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (response.getError() != null) {
                        Toast.makeText(getActivity(), "新增失敗", Toast.LENGTH_SHORT).show();
                        collectBtn.setClickable(true);
                        return;
                    }

                    if (result.isSuccess) {
                        // Writes the server timestamp and the sort index into the captured
                        // ContentValues before updating the matching row, so the deleted=0 set by
                        // the click handler is saved along with them.
                        value.put(stampKey, result.timestamp);
                        value.put(sortValueKey, sortIndex);
                        getActivity().getContentResolver().update(uri, value, selection, selectionArgs);
                        Log.d(TAG, "[Debug] status Success");
                        Toast.makeText(getActivity(), "新增成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.w(TAG, "[Debug] status failed " + " /reason:" + result.reason);
                        Toast.makeText(getActivity(), "新增失敗", Toast.LENGTH_SHORT).show();
                    }
                    collectBtn.setClickable(true);
                }
            });
            // 模式 1: 已有資料，更新
            task.execute(collectType, 1, collectId, sortIndex);
        } else {
            CollectUpdateApi task = new CollectUpdateApi(getActivity());
            task.setApiCallback(new CollectUpdateApi.Callback() {
                @Override
                public void onCompleted(CollectUpdateApi.Result result, MelnolinRESTTask.Response response) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (response.getError() != null) {
                        Toast.makeText(getActivity(), "新增失敗", Toast.LENGTH_SHORT).show();
                        collectBtn.setClickable(true);
                        return;
                    }

                    if (result.isSuccess) {
                        // Writes the same two fields as the update path, then inserts a new row
                        // built from the album or singer values.
                        value.put(stampKey, result.timestamp);
                        value.put(sortValueKey, sortIndex);
                        getActivity().getContentResolver().insert(uri, value);
                        Log.d(TAG, "[Debug] status Success");
                        Toast.makeText(getActivity(), "新增成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.w(TAG, "[Debug] status failed " + " /reason:" + result.reason);
                        Toast.makeText(getActivity(), "新增失敗", Toast.LENGTH_SHORT).show();
                    }
                    collectBtn.setClickable(true);
                }
            });
            // 模式 0: 新增
            task.execute(collectType, 0, collectId, sortIndex);
        }
        // The cursor is only needed to choose the mode, so it is closed right after the task
        // starts; the callbacks use the captured selection instead.
        if (c != null) {
            c.close();
        }
    }

    /**
     * Every event uses the same category and action strings with a value of 1, and only the label
     * differs per button.
     */
    private void sendEventToGA(String label) {

        MelnolinTracker.getInstance(getActivity()).sendEventToGA(
                "UI操作",
                "點擊",
                label,
                1L);
    }

    /**
     * Requires onCreateView to have run, since rootView is assigned there; this and
     * setFooterFragmentVisible toggle the whole footer without changing the individual button
     * containers.
     */
    public void setFooterFragmentGone() {

        rootView.setVisibility(View.GONE);
    }

    public void setFooterFragmentVisible() {

        rootView.setVisibility(View.VISIBLE);
    }


}
