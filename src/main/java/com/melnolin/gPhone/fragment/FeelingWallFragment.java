/*
 * Drives an editor that lays lyrics over a sequence of user photos and exports them as a 30-second
 * square video with a song excerpt. initFragmentView builds every panel, slider and the player,
 * and updateFragmentView then restores the saved session into prefs. The rest of the code treats
 * prefs as the store for photos, per-photo edit files, overlay colors, the filter and lyric
 * settings. One DrawView shows the photo at selectedIndex, and switching photos goes through
 * saveCurrentEdit before refreshDrawView, so the outgoing edit is written to its XML file first.
 * During playback the song position is mapped to a photo index, and the editor redraws when the
 * slot changes. MakeVideoAsyncTask renders the photos off-screen, then buildVideo trims the audio,
 * encodes the images, merges and registers the result, and reports progress through a Handler.
 */
package com.melnolin.gPhone.fragment;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordenia.GPUImage.FilterItem;
import com.tordenia.GPUImage.FilterType;
import com.tordenia.GPUImage.GPUImageFilterTools;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.MiniMediaPlayer.MiniMediaPlayer;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.drawview.DrawView;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.FacebookUtility;
import com.tordenia.utility.FileUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.TimeUtils;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.SongRecord;
import com.melnolin.Tracker.SongRecordTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.FeelingWall.FeelingWallFilter;
import com.melnolin.gPhone.FeelingWall.FeelingWallPhoto;
import com.melnolin.gPhone.FeelingWall.FeelingWallPhotoSaver;
import com.melnolin.gPhone.FeelingWall.FeelingWallSharedPreferences;
import com.melnolin.gPhone.VideoPhotoUtility.ExportResult;
import com.melnolin.gPhone.VideoPhotoUtility.ImageItem;
import com.melnolin.gPhone.VideoPhotoUtility.SoundFile;
import com.melnolin.gPhone.VideoPhotoUtility.VideoPhotoUtility;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.Song;
import com.melnolin.utility.MelnolinFileUtility;
import bitmap.BitmapDecoder;
import bitmap.BitmapResult;
import colors.ColorConverter;
import drawing.DrawItem;
import garnish.GarnishReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements the back-press hook so handleBackPressed can end playback or close panels before
 * asking to exit. The hook is registered in updateFragmentView and unregistered in onDestroyView.
 */
public class FeelingWallFragment extends MelnolinFragment
    implements MenuDrawerActivity.OnFragmentBackPressedListener {

    // ------------------------------------------------ Static member변수 -------------------------------------------------------
    // Logger
    private final static String TAG = FeelingWallFragment.class.getSimpleName();

    // 心聲牆資料夾
    private static String fwwDir = "";

    // ------------------------------------------------ Private member變數 -------------------------------------------------------
    // 心聲牆設定
    private FeelingWallSharedPreferences prefs = null;

    // TopLayout
    private RelativeLayout  topLayout  = null;
    /**
     * Its text switches between the default title and each panel's title as panels open and close.
     */
    private TextView        titleTextView = null;
    private TextView        exitTextView = null;
    /**
     * Visible only while a playback session is active. Tapping it calls resetEditState, and
     * handleBackPressed checks its visibility to decide whether back should end playback.
     */
    private TextView        resetTextView = null;
    /**
     * Starts the export flow after saving the current edit and checking that lyrics and at least
     * one photo exist.
     */
    private TextView        makeVideoTextView = null;

    // 編輯區
    private RelativeLayout  editLayout = null;
    /**
     * Shows the album photo during the trailing slot of playback, when getPhotoIndexAtTime returns
     * -1. Otherwise it stays invisible while the lyric preview is shown.
     */
    private ImageView       photoImageView = null;
    /**
     * Hidden in updateFragmentView once lyrics or any photo have been saved.
     */
    private RelativeLayout  hintLayout = null;

    // 導出
    private SoundFile.ProgressListener  progressListener = null;

    /**
     * Built again by initProgressDialog each time a MakeVideoAsyncTask is constructed. It is shown
     * in onPreExecute and dismissed in onPostExecute or onDestroy.
     */
    private Dialog      progressDialog = null;
    private View        progressDialogView = null;
    private ProgressBar progressBar = null;
    private LinearLayout progressContainer  = null;
    private TextView    percentTextView = null;
    /**
     * Receives the same number as percentTextView, without the percent sign.
     */
    private TextView    progressValueTextView = null;

    /**
     * Base value added to the stage fractions in progressListener. It is set only by postProgress
     * calls of type 7 and cleared after export, so it carries the last milestone into the next
     * stage's percent.
     */
    private int                 pendingProgress = 0;
    /**
     * Created in initProgressDialog on the calling thread, so postProgress can be called from the
     * export thread and still update the dialog views on that thread.
     */
    private ViewUpdateHandler   updateHandler   = null;

    // 播放區
    private ImageButton         playButton = null;
    /**
     * Loads the merged song file once in initFragmentView; its position listener drives photo
     * switching during playback.
     */
    private MiniMediaPlayer     player = null;
    private RelativeLayout      playerLayout = null;
    /**
     * Shown while playing; its empty click listener swallows taps so the editor underneath can't
     * be touched.
     */
    private RelativeLayout      playerOverlay = null;
    /**
     * Range is 0..30000 ms, counted from the saved song start second; the range is set in
     * initFragmentView.
     */
    private SeekBar             positionSeekBar = null;
    private TextView            currentTimeTextView = null;
    private TextView            totalTimeTextView = null;
    /**
     * Drawn over the bottom of the edit area from either a saved banner file or a bundled image.
     * It is visible only while a photo is being shown.
     */
    private ImageView           bannerImageView = null;

    // 底部Tab
    private LinearLayout        tabBarLayout = null;
    private ImageButton         firstTabButton = null;
    private ImageButton         secondTabButton = null;
    private ImageButton         fontTabButton = null;
    private ImageButton         filterTabButton = null;
    /**
     * Height of the tab bar, measured after layout by the Runnable posted in updateFragmentView.
     * Until then it is 0, so panels slide by zero pixels.
     */
    private float               bottomOffset = 0;

    // 照片區
    private RelativeLayout      photoPanelLayout = null;
    private ImageButton         songButton = null;
    private LinearLayout        photoListLayout = null;
    private ImageButton         closePhotoPanelButton = null;
    /**
     * Its 0..255 progress encodes the selected photo's overlay alpha through toInvertedColor and
     * colorToProgress.
     */
    private DiscreteSeekBar     opacitySeekBar = null;

    // 字型區
    private LinearLayout        fontPanelLayout = null;
    private ImageButton         alignLeftButton = null;
    private ImageButton         alignCenterButton = null;
    private ImageButton         alignRightButton = null;
    private ImageButton         whiteTextButton = null;
    private ImageButton         blackTextButton = null;
    /**
     * A new size is applied only when the user lifts the thumb; see initTextSizeSlider.
     */
    private DiscreteSeekBar     textSizeSeekBar = null;
    private ImageButton         fontPanelCloseButton = null;

    /**
     * Holds the same buttons that fontListLayout shows, in the same order, so the click listeners
     * can be attached in a second loop.
     */
    private ArrayList<Button>   fontButtons = new ArrayList<Button>();
    /**
     * Its Key_SelectFontIndex tag stores the index of the highlighted font button;
     * updateFontSelection reads and rewrites it.
     */
    private LinearLayout        fontListLayout = null;
    /**
     * Max is 256. Each move turns the progress into a fully saturated hue and sets the preview
     * text color to it.
     */
    private SeekBar             hueSeekBar = null;
    /**
     * Renders the lyrics over the photo. Its background carries the per-photo overlay color, and
     * its Key_SelectFontValue tag holds the chosen font name for analytics.
     */
    private TextView            previewTextView = null;

    // 濾鏡區
    private RelativeLayout      filterPanelLayout = null;
    private ImageButton         filterPanelCloseButton = null;
    /**
     * Its Key_SelectFilterIndex tag stores the index of the highlighted filter cell, starting at
     * 0.
     */
    private LinearLayout        filterListLayout = null;

    // 濾鏡文字寬度
    private int         filterItemWidth = 0;
    /**
     * Text size of the filter labels; the cell width is measured separately at size 18.
     */
    private int         filterTextSize = 12;

    // 畫面尺寸
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * viewWidth and viewHeight are the on-screen size of the square edit canvas. Both equal
     * screenWidth after readScreenSize.
     */
    private int         viewWidth = 0;
    private int         viewHeight = 0;
    /**
     * Pixel size of the rendered frames and saved canvases, fixed at 720 by setOutputSize.
     */
    private int         outputWidth = 0;
    private int         outputHeight = 0;
    /**
     * Output pixels per view pixel, computed as outputHeight / viewHeight. On a 1080-pixel-wide
     * screen it is 720/1080 ≈ 0.667, and dividing the output size by it gives the canvas size back
     * in view pixels.
     */
    private float       viewScale = 0;

    // 編輯 DrawView
    private RelativeLayout  drawContainer = null;
    private DrawView        drawView = null;
    /**
     * A color resource id, not a color value. It is resolved with getColor wherever a pixel color
     * is needed, and is passed as an id to the photo saver.
     */
    private int             backgroundColor = R.color.watercolor;

    // 目前選取的index
    private int selectedIndex = -1;

    // ------------------------------------------------ Private method ------------------------------------------------------

    private void updateTextColorIcons(int selectedColor) {
        // Resets both swatches to their unselected images, then marks the one whose color matches
        // exactly. A hue from the rainbow slider that equals neither leaves both unselected.
        previewTextView.setTextColor(selectedColor);

        whiteTextButton.setImageResource(R.drawable.font_btn_white);
        blackTextButton.setImageResource(R.drawable.font_btn_08);

        int whiteColor = getResources().getColor(R.color.Font_00);
        if (selectedColor == whiteColor) {
            whiteTextButton.setImageResource(R.drawable.font_btn_white_selected);
        }

        int blackColor = getResources().getColor(R.color.watercolor);
        if (selectedColor == blackColor) {
            blackTextButton.setImageResource(R.drawable.font_btn_07);
        }
    }

    /**
     * Sets the preview's gravity and lights one of three icons. Any value other than LEFT,
     * CENTER_HORIZONTAL or RIGHT leaves all three icons unselected but is still applied as
     * gravity.
     */
    private void updateAlignmentIcons(int alignment) {
        alignLeftButton.setImageResource(R.drawable.font_btn_02);
        alignCenterButton.setImageResource(R.drawable.font_btn_04);
        alignRightButton.setImageResource(R.drawable.font_btn_06);

        if (alignment == Gravity.LEFT) {
            alignLeftButton.setImageResource(R.drawable.font_btn_01);
        } else if (alignment == Gravity.CENTER_HORIZONTAL) {
            alignCenterButton.setImageResource(R.drawable.font_btn_03);
        } else if (alignment == Gravity.RIGHT) {
            alignRightButton.setImageResource(R.drawable.font_btn_05);
        }
        previewTextView.setGravity(alignment);
    }

    /**
     * The tag holds the last highlighted index. That cell's border is cleared, and the clicked
     * cell gets the accent border and becomes the new index. With null, as when the filter panel
     * opens, the previous cell is simply re-highlighted. The tag must exist before the first call;
     * initFragmentView sets it after building the list.
     */
    private void updateFilterSelection(View view) {
        int lastViewIndex = (int) filterListLayout.getTag(R.id.Key_SelectFilterIndex);

        SelectFilterViewHolder lastViewHolder = (SelectFilterViewHolder) filterListLayout.getChildAt(lastViewIndex).getTag();
        lastViewHolder.selectFilterRadiusImageView.setBorder(getResources().getColor(R.color.transcolor), 10);

        if (view != null) {
            SelectFilterViewHolder viewHolder = (SelectFilterViewHolder) view.getTag();
            viewHolder.selectFilterRadiusImageView.setBorder(getResources().getColor(R.color.Public_C1), 10);
            filterListLayout.setTag(R.id.Key_SelectFilterIndex, viewHolder.index);
        } else {
            SelectFilterViewHolder viewHolder = lastViewHolder;
            viewHolder.selectFilterRadiusImageView.setBorder(getResources().getColor(R.color.Public_C1), 10);
            filterListLayout.setTag(R.id.Key_SelectFilterIndex, viewHolder.index);
        }
    }

    /**
     * Same scheme as updateFilterSelection, for font buttons. The button at the stored index loses
     * its selected background. The clicked button, or the previous one when view is null, gets the
     * selected background and writes its FeelingWallFilter index back into the tag.
     */
    private void updateFontSelection(View view) {
        int lastViewIndex = (int) fontListLayout.getTag(R.id.Key_SelectFontIndex);

        Button lastButton = (Button) fontListLayout.getChildAt(lastViewIndex);
        lastButton.setBackgroundResource(R.drawable.public_btn_08);

        if (view != null) {
            view.setBackgroundResource(R.drawable.public_btn_07);
            FeelingWallFilter filter = (FeelingWallFilter) view.getTag();
            fontListLayout.setTag(R.id.Key_SelectFontIndex, filter.index);
        } else {
            Button button = lastButton;
            button.setBackgroundResource(R.drawable.public_btn_07);
            FeelingWallFilter filter = (FeelingWallFilter) button.getTag();
            fontListLayout.setTag(R.id.Key_SelectFontIndex, filter.index);
        }
    }

    /**
     * Type 0 copies the default typeface of a throwaway TextView, and type 1 loads a font file
     * from assets by the filter's name. Any other type leaves the view's typeface unchanged.
     */
    private void applyFont(TextView textView, FeelingWallFilter filter) {
        // Apply the specified font to the style.
        if (filter.type == 0) {
            // 系統字型
            TextView sampleTextView = new TextView(getActivity());
            Typeface defaultFont = sampleTextView.getTypeface();
            textView.setTypeface(defaultFont);
        } else if (filter.type == 1) {
            // Asset字型
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), filter.name);
            textView.setTypeface(typeface);
        }
    }

    /**
     * Swaps between the album photo and the lyric preview plus banner. The visibility checks skip
     * views already in the requested state, which matters because this runs on every position
     * update.
     */
    private void setPlaybackHintVisible(boolean visible) {
        if (visible) {
            if (photoImageView.getVisibility() != View.VISIBLE) {
                photoImageView.setVisibility(View.VISIBLE);
                previewTextView.setVisibility(View.INVISIBLE);
                bannerImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (photoImageView.getVisibility() != View.INVISIBLE) {
                photoImageView.setVisibility(View.INVISIBLE);
                previewTextView.setVisibility(View.VISIBLE);
                bannerImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Central switch for what the editor shows. It enables touch editing according to the flag.
     * For index -1, or when no photos remain, it hides everything and clears the selection.
     * Otherwise it loads the photo only when the index differs from selectedIndex, so callers that
     * need a forced reload set selectedIndex to -1 first, as onDeletePhotoClicked does.
     */
    private void refreshDrawView(int photoIndex, boolean enabled) {
        drawView.setEnabled(enabled);
        drawView.setVisibility(View.VISIBLE);
        bannerImageView.setVisibility(View.VISIBLE);

        if (photoIndex == -1 || prefs.getPhotoCount() == 0) {
            drawView.setVisibility(View.INVISIBLE);
            bannerImageView.setVisibility(View.INVISIBLE);
            setSelectedIndex(-1);
            return;
        }

        // A photo with a saved edit file is rebuilt from that file, so earlier placement and edits
        // come back. A photo never edited is imported from its source path.
        if (getSelectedIndex() != photoIndex) {
            if (TextUtils.isEmpty(prefs.getPhotoText(photoIndex))) {
                importImageFile(prefs.getPhotoPaths(photoIndex));
            } else {
                restoreLastEdit(prefs.getPhotoText(photoIndex));
            }
        }

        // The filter is re-applied on every call, even without a reload. Changing prefs' filter
        // type and calling this with the current index is therefore enough to refresh the image.
        DrawItem item = drawView.getImageItem();
        item.reset();
        applyImageFilter(item, prefs.getFilterType());

        // Set only after loading, because the comparison above depends on the old value.
        setSelectedIndex(photoIndex);

        // 設定Overlay Color
        applyTextColor(prefs.getPhotoColor(photoIndex));
    }

    /**
     * Shows or hides a panel with a 200 ms translation. Opening passes fromY bottomOffset and toY
     * 0, so the panel rises from one tab-bar height below; closing passes the reverse. A call made
     * while an animation is still attached cancels it and jumps straight to the end state.
     */
    private void slidePanel(final View view, final boolean isShow,
                            float fromX, float toX, float fromY, float toY) {
        // Toggle View
        view.setVisibility(View.GONE);
        // The view is first set to GONE. When an animation is cancelled, only a show request makes
        // it visible again, so a hide request ends hidden without animating.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
            view.clearAnimation();
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
            animation.setDuration(200);
            animation.setRepeatCount(0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isShow) {
                        view.setVisibility(View.VISIBLE);
                        view.setClickable(true);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Kept visible for the whole animation, even when hiding; onAnimationEnd then settles
            // the final visibility.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    /**
     * Must run after setOutputSize and readScreenSize. Before they run, viewHeight is still 0 and
     * the division would not give a finite scale.
     */
    private void computeViewScale() {
        // 顯示比例
        // 設定縮放比例 (資料大小/顯示大小)
        viewScale = (float) outputHeight / (float) viewHeight;
        Log.i(TAG, "m_ViewScale: " + String.valueOf(viewScale));
    }

    /**
     * Uses the width for both view dimensions, so the editor is a square as wide as the screen.
     */
    private void readScreenSize() {
        // 顯示尺寸
        DisplayMetrics displayMetrics = DisplayUtils.getFragmentDisplayMetrics(this);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        viewWidth = screenWidth;
        viewHeight = screenWidth;

        Log.i(TAG, "Screen width: " + String.valueOf(displayMetrics.widthPixels));
        Log.i(TAG, "Screen height:" + String.valueOf(displayMetrics.heightPixels));
    }

    /**
     * Fixed at 720 by 720 whatever the screen size. The same numbers are also passed literally to
     * setupCanvas, VideoPhotoUtility and the photo saver.
     */
    private void setOutputSize() {
        // 輸出尺寸
        outputWidth = 720;
        outputHeight = 720;
    }

    /**
     * Renders the current canvas into a new output-sized bitmap filled with the background color.
     * The bitmap is recycled on both the failure and the success path and is not kept. A failure
     * shows an error dialog and returns false.
     */
    private boolean drawEditBitmap() {
        // 建立空白底圖
        BitmapResult rc;
        rc = BitmapDecoder.createBitmap(outputWidth, outputHeight,
                Bitmap.Config.ARGB_8888);
        if (!rc.isSuccess()) {
            this.showErrorDialog(BitmapResult.getErrorMessage(getActivity(), rc.getErrorCode()));
            return false;
        }

        int backgroundColor = getResources().getColor(this.backgroundColor);
        rc.getBitmap().eraseColor(backgroundColor);

        // 繪製至空白底圖
        if (drawView.drawToBitmap(rc.getBitmap(), new PointF(drawView.getCenterX(),
                drawView.getCenterY()), 0, null, 0) <= 0) {
            rc.getBitmap().recycle();
            this.showErrorDialog(getString(R.string.FatalError));
            return false;
        }

        rc.getBitmap().recycle();

        return true;
    }

    /**
     * Rebuilds a photo's saved edit from its XML file: the items are parsed at output size and
     * added to drawView, which is then invalidated. Any failure to open or parse shows the
     * photo-unable dialog and returns false, and the stream is closed in every case.
     */
    private boolean restoreLastEdit(String garnishPath) {
        // 重設元件
        Log.e("InitGarnishByLastEdit", garnishPath);

        BufferedInputStream stream = null;
        try {
            // Stored paths are plain file paths, so a file scheme is added before they go to the
            // content resolver.
            Uri fileUri = Uri.parse("file://" + garnishPath);
            stream =
                    new BufferedInputStream(getActivity().getContentResolver().openInputStream(fileUri));
            ArrayList<DrawItem> itemList =
                    GarnishReader.read(stream, getActivity(), outputWidth,
                            outputHeight);
            this.drawView.addItems(itemList, false);
        } catch (Exception e) {
            this.showErrorDialog(getString(R.string.FeelingWallPhotoUnable));
            e.printStackTrace();
            return false;
        } finally {
            MelnolinFileUtility.closeStreams(stream, null);
        }

        drawView.invalidate();

        return true;
    }

    /**
     * Adds a photo as a new image item centred in the canvas at the current viewScale. Non-images,
     * decode failures and setImage errors each show a dialog and return false before anything is
     * added to the view.
     */
    private boolean importImageFile(String filePath)
    {
        if (!BitmapDecoder.isImage(getActivity(), filePath)) {
            this.showErrorDialog(getString(R.string.FeelingWallPhotoUnable));
            return false;
        }

        BitmapResult rc = BitmapDecoder.decode(getActivity(),
                Uri.parse("file://" + filePath), outputWidth, outputHeight);
        if (!rc.isSuccess()) {
            this.showErrorDialog(BitmapResult.getErrorMessage(getActivity(), rc.getErrorCode()));
            return false;
        }

        Bitmap tempBitmap = rc.getBitmap();
        DrawItem drawItem = new DrawItem(getActivity(), 1);
        int ret = drawItem.setImage(tempBitmap, new PointF(drawView.getCenterX(),
                drawView.getCenterY()), viewScale, "file://" + filePath,
                2);
        if (ret != 0) {
            this.showErrorDialog(BitmapResult.getErrorMessage(getActivity(), ret));
            return false;
        }

        drawView.addItem(drawItem);
        tempBitmap.recycle();
        drawView.invalidate();
        return true;
    }

    /**
     * Ends a playback session. It rewinds the player to the song start and returns to the lyric
     * view. It redisplays photo 0, editable only if the photo panel is open, and hides the seek
     * bar, overlay and reset button.
     */
    private void resetEditState() {
        player.resetStartPosition(prefs.getSongStartSecond() * 1000);

        setPlaybackHintVisible(false);

        if (photoPanelLayout.getVisibility() == View.VISIBLE) {
            refreshDrawView(0, true);
        } else {
            refreshDrawView(0, false);
        }

        positionSeekBar.setProgress(0);
        playerOverlay.setVisibility(View.GONE);
        resetTextView.setVisibility(View.GONE);
        playerLayout.setVisibility(View.GONE);
    }

    /**
     * The confirm button has no action of its own; pressing it just closes the dialog.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Each button is a square one eighth of the screen width. It carries its FeelingWallFilter in
     * its tag, which the click listener and updateFontSelection read back.
     */
    private Button createFontButton(FeelingWallFilter filter) {
        Button fontButton = new Button(getActivity());
        LinearLayout.LayoutParams fontButtonLp = new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8);
        fontButtonLp.gravity = Gravity.CENTER;
        fontButtonLp.setMargins(5, 5, 5, 5);
        fontButton.setBackgroundResource(R.drawable.public_btn_08);
        fontButton.setTextColor(getResources().getColor(R.color.Font_00));
        fontButton.setText("Aa");
        fontButton.setAllCaps(false);
        fontButton.setTag(filter);
        fontButton.setLayoutParams(fontButtonLp);

        return fontButton;
    }

    /**
     * Builds one cell of the filter strip: a rounded thumbnail above a single-line label, all
     * filterItemWidth wide. On a 1080-pixel screen the cell is 216 tall and the thumbnail 154
     * square with a corner radius of 25. The holder is set as the tag of both the cell and the
     * thumbnail, so a click on the thumbnail reaches its index and FilterItem.
     */
    private SelectFilterViewHolder createFilterViewHolder(int filterIndex, FilterItem filter) {
        // Layout
        LinearLayout selectFilterLinearLayout = new LinearLayout(getActivity());
        selectFilterLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams selectFilterLinearLayoutLp = new LinearLayout.LayoutParams(filterItemWidth,
                screenWidth / 5);
        selectFilterLinearLayoutLp.gravity = Gravity.CENTER;
        selectFilterLinearLayoutLp.setMargins(8, 8, 8, 8);
        selectFilterLinearLayout.setLayoutParams(selectFilterLinearLayoutLp);

        // Icon
        RelativeLayout selectFilterRelativeLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams selectFilterRelativeLayoutLp = new LinearLayout.LayoutParams(filterItemWidth,
                screenWidth / 7);
        selectFilterRelativeLayout.setLayoutParams(selectFilterRelativeLayoutLp);

        RadiusImageView selectFilterRadiusImageView = new RadiusImageView(getActivity());
        RelativeLayout.LayoutParams selectFilterRadiusImageViewLp = new RelativeLayout.LayoutParams(screenWidth / 7, screenWidth / 7);
        selectFilterRadiusImageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        selectFilterRadiusImageView.setLayoutParams(selectFilterRadiusImageViewLp);
        selectFilterRadiusImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        selectFilterRadiusImageView.setImageResource(filter.drawableId);
        selectFilterRadiusImageView.setRadius(screenWidth / 7 / 6, screenWidth / 7 / 6);
        selectFilterRadiusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClicked(v);
            }
        });

        // Label
        TextView selectFilterTextView = new TextView(getActivity());
        selectFilterTextView.setTextColor(getResources().getColor(R.color.Font_00));
        selectFilterTextView.setTextSize(filterTextSize);
        selectFilterTextView.setSingleLine();
        LinearLayout.LayoutParams selectFilterTextViewLp = new LinearLayout.LayoutParams(filterItemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        selectFilterTextView.setLayoutParams(selectFilterTextViewLp);
        selectFilterTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        // View Hierarchy
        selectFilterRelativeLayout.addView(selectFilterRadiusImageView);
        selectFilterLinearLayout.addView(selectFilterRelativeLayout);
        selectFilterLinearLayout.addView(selectFilterTextView);

        // 設定Label
        selectFilterTextView.setText(filter.name);

        SelectFilterViewHolder selectFilterViewHolder = new SelectFilterViewHolder();
        selectFilterViewHolder.index = filterIndex;
        selectFilterViewHolder.filterStyle = filter;
        selectFilterViewHolder.selectFilterLinearLayout = selectFilterLinearLayout;
        selectFilterViewHolder.selectFilterRelativeLayout = selectFilterRelativeLayout;
        selectFilterViewHolder.selectFilterRadiusImageView = selectFilterRadiusImageView;
        selectFilterViewHolder.selectFilterTextView = selectFilterTextView;
        selectFilterRadiusImageView.setTag(selectFilterViewHolder);
        selectFilterViewHolder.selectFilterLinearLayout.setTag(selectFilterViewHolder);

        return selectFilterViewHolder;
    }

    /**
     * Builds one photo thumbnail with a delete button in its top-right corner. On a 1080-pixel
     * screen the thumbnail is 180 square with radius 30, and the delete button is 60 square. The
     * position tags on the image and button are set later by refreshPhotoList, not here.
     */
    private SelectPhotoViewHolder createPhotoViewHolder() {
        int selectedImageSize = screenWidth / 6;
        RelativeLayout selectPhotoRelativeLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams selectPhotoRelativeLayoutLp = new LinearLayout.LayoutParams(selectedImageSize, selectedImageSize);
        selectPhotoRelativeLayoutLp.gravity = Gravity.CENTER;
        selectPhotoRelativeLayoutLp.setMargins(8, 8, 8, 8);
        selectPhotoRelativeLayout.setLayoutParams(selectPhotoRelativeLayoutLp);

        RelativeLayout.LayoutParams selectPhotoImageViewLp = new RelativeLayout.LayoutParams(selectedImageSize, selectedImageSize);
        RadiusImageView selectPhotoImageView = new RadiusImageView(getActivity());
        selectPhotoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        selectPhotoImageView.setImageResource(R.drawable.public_pic_00);
        selectPhotoImageView.setLayoutParams(selectPhotoImageViewLp);
        selectPhotoImageView.setRadius(selectedImageSize / 6, selectedImageSize / 6);
        selectPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClicked(v);
            }
        });

        RelativeLayout.LayoutParams deletePhotoImageButtonLp = new RelativeLayout.LayoutParams(selectedImageSize / 3,
                selectedImageSize / 3);
        deletePhotoImageButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deletePhotoImageButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ImageButton deletePhotoImageButton = new ImageButton(getActivity());
        deletePhotoImageButton.setLayoutParams(deletePhotoImageButtonLp);
        deletePhotoImageButton.setBackgroundResource(R.drawable.public_btn_delet);
        deletePhotoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeletePhotoClicked(v);
            }
        });

        // View Hierarchy
        selectPhotoRelativeLayout.addView(selectPhotoImageView);
        selectPhotoRelativeLayout.addView(deletePhotoImageButton);

        SelectPhotoViewHolder holder = new SelectPhotoViewHolder();
        holder.selectPhotoRelativeLayout = selectPhotoRelativeLayout;
        holder.selectPhotoImageView = selectPhotoImageView;
        holder.deletePhotoImageButton = deletePhotoImageButton;

        selectPhotoRelativeLayout.setTag(holder);

        return holder;
    }

    /**
     * The positive button only dismisses the dialog. The negative button clears saved prefs and
     * returns a result bundle through resultListener.
     */
    private void confirmExit() {
        // Exit
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.FeelingWall_Exit_AlertDialog_Message))
                .setPositiveButton(R.string.FeelingWall_Exit_AlertDialog_Positive_Button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(getResources().getString(R.string.FeelingWall_Exit_AlertDialog_Negative_Button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 聲音功能結束
                Log.e(TAG, "fragmentFinish");
                prefs.clearData(getActivity());

                // 返回
                Bundle bundle = JumpArgs.buildArgs(8000, 3333);
                resultListener.onResult(bundle);
            }
        }).show();
    }

    /**
     * Formats milliseconds as 00:SS with a zero-padded second: 7500 gives 00:07 and 25000 gives
     * 00:25. The seek bar this feeds tops out at 30000.
     */
    private String formatTime(int time) {
        String second = String.valueOf(time / 1000);
        second = (second.length() == 1) ? ("0" + second) : (second);
        return "00" + ":" + second;
    }

    /**
     * Returns the pixel width of the widest filter name at the given text size; an empty list
     * gives 0.
     */
    private int measureMaxTextWidth(ArrayList<FilterItem> filters, int textSize) {
        // 建立測量文字寬度
        TextView sampleTextView = new TextView(getActivity());
        sampleTextView.setTextSize(textSize);

        int maxTextWidth = 0;
        for (FilterItem filterItem : filters) {
            // 測量文字寬度
            Rect bounds = new Rect();
            Paint textPaint = sampleTextView.getPaint();
            textPaint.getTextBounds(filterItem.name, 0, filterItem.name.length(), bounds);
            if (bounds.width() > maxTextWidth) {
                maxTextWidth = bounds.width();
            }
        }
        return maxTextWidth;
    }

    /**
     * Maps slider progress 0..255 to a black color whose alpha is 255 minus the progress. The
     * value 255 - rgb lands in the low byte, and the byte reversal moves it to the alpha byte with
     * red, green and blue at 0. For progress 64: 255 - 64 = 191 = 0xBF, which is reversed to
     * 0xBF000000.
     */
    private int toInvertedColor(int rgb) {
        int iColor = 255 - rgb;
        Byte[] byteColor = new Byte[4];
        byteColor[0] = (byte) (iColor & 0xFF);         // b
        byteColor[1] = (byte) ((iColor >> 8) & 0xFF);  // g
        byteColor[2] = (byte) ((iColor >> 16) & 0xFF); // r
        byteColor[3] = (byte) ((iColor >> 24) & 0xFF); // a
        // 位元組順序反轉
        iColor = ((byteColor[0] & 0xFF) << 24) |
                ((byteColor[1] & 0xFF) << 16) |
                ((byteColor[2] & 0xFF) << 8) |
                (byteColor[3] & 0xFF);
        Log.e(TAG, "getMaskColor: " + Integer.toHexString(iColor).toString());
        return iColor;
    }

    /**
     * Inverse of toInvertedColor: reverse the bytes so alpha lands in the low byte, then subtract
     * it from 255. For 0xBF000000 the reversal gives 0xBF = 191, and 255 - 191 = 64. The result
     * stays in 0..255 for colors whose red, green and blue are zero, which is what toInvertedColor
     * produces.
     */
    private int colorToProgress(int color) {
        int iColor = color;
        Log.e(TAG, "getMaskPosition iColor: " + Integer.toHexString(iColor).toString());
        Byte[] byteColor = new Byte[4];
        byteColor[0] = (byte) (iColor & 0xFF);         // b
        byteColor[1] = (byte) ((iColor >> 8) & 0xFF);  // g
        byteColor[2] = (byte) ((iColor >> 16) & 0xFF); // r
        byteColor[3] = (byte) ((iColor >> 24) & 0xFF); // a
        // 位元組順序反轉
        iColor = ((byteColor[0] & 0xFF) << 24) |
                ((byteColor[1] & 0xFF) << 16) |
                ((byteColor[2] & 0xFF) << 8) |
                (byteColor[3] & 0xFF);
        Log.e(TAG, "getMaskPosition: " + Integer.toHexString(iColor).toString());
        int rgb = 255 - iColor;
        return rgb;
    }

    /**
     * Maps seconds since the song start to a photo slot. The first 27 s are split into slots of 27
     * / photoCount whole seconds. Time past the last slot but before 30 s returns -1 for the album
     * photo, and 30 s or later returns -2 to end playback. With 4 photos each slot is 6 s, so
     * second 13 gives index 2, second 25 gives -1 and second 30 gives -2. Requires at least one
     * photo.
     */
    private int getPhotoIndexAtTime(int position) {
        int photoCount = prefs.getPhotoCount();
        int second = 27 / photoCount;

        if (position >= 30) {
            return -2;
        }

        if (position >= photoCount * second) {
            return -1;
        }

        // Keeps the last slot whose start is not after the position, which equals position /
        // second for positions before the last slot ends.
        int index = 0;
        for (int i = 0; i < photoCount; i++) {
            if (position >= i * second) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Creates the editing DrawView at view size, with a canvas matching the output in view pixels.
     * It places the view in the draw container below the top bar, draws once and leaves it hidden.
     * On a canvas setup error it shows the message and returns without attaching the view.
     */
    private View initDrawView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = viewHeight;
        lp.width = viewWidth;

        drawView = new DrawView(getActivity());
        drawView.setLayoutParams(lp);

        // 編輯畫布
        int ret = drawView.setupCanvas(
                ((float) outputWidth / viewScale),
                ((float) outputHeight / viewScale),
                viewWidth, viewHeight, true, 720, 720);

        if (ret != 0) {
            showErrorDialog(BitmapResult.getErrorMessage(getActivity(), ret));
            return view;
        }

        drawView.setViewScale(viewScale);
        drawView.setBackgroundColor(getResources().getColor(backgroundColor));

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = viewHeight;
        lp.width = viewWidth;
        lp.addRule(RelativeLayout.BELOW, R.id.topLayout);
        drawContainer = (RelativeLayout) view.findViewById(R.id.feeling_wall_draw_container);
        drawContainer.addView(drawView);
        drawContainer.setLayoutParams(lp);

        Log.i(TAG, "m_EditDrawView.GetWidth():" + String.valueOf(drawView.getViewWidth()));
        Log.i(TAG, "m_EditDrawView.GetHeight():" + String.valueOf(drawView.getViewHeight()));
        Log.i(TAG, "m_EditDrawView.GetViewWindowCenterX():" + String.valueOf(drawView.getCenterX()));
        Log.i(TAG, "m_EditDrawView.GetViewWindowCenterY():" + String.valueOf(drawView.getCenterY()));

        // 繪製
        drawEditBitmap();
        // Stays hidden until refreshDrawView is called with a valid photo index.
        drawView.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Seeds the slider from the saved lyric size and applies that size once at the end, which also
     * saves prefs. After that, the size is applied only when a drag ends, not while sliding.
     */
    private void initTextSizeSlider() {
        textSizeSeekBar.setProgress(prefs.getLyricsSize());
        textSizeSeekBar.setScrubberColor(getResources().getColor(R.color.Public_C1));

        int Public_C1 = getResources().getColor(R.color.Public_C1);
        textSizeSeekBar.setThumbColor(Public_C1, Public_C1);

        textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                int value = seekBar.getProgress();
                applyTextSize(value);
            }
        });

        applyTextSize(prefs.getLyricsSize());
    }

    /**
     * Builds a title-less, non-cancelable dialog with a transparent window, a content box 70% by
     * 30% of the view width, and a 0..100 bar. The Handler is created here, so this must run on
     * the UI thread before any postProgress call.
     */
    private void initProgressDialog() {
        // 建立進度條
        progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialogView = View.inflate(getActivity(),
                R.layout.layout_my_progress_dialog, null);
        progressBar = (ProgressBar) progressDialogView
                .findViewById(R.id.loadProgressBar);
        percentTextView = (TextView) progressDialogView
                .findViewById(R.id.percentTxt);
        progressValueTextView = (TextView) progressDialogView.findViewById(R.id.progressValueTxt);
        progressContainer = (LinearLayout) progressDialogView.findViewById(R.id.progressContainer);

        // Set the layout of the LinearLayout to take 70% of screen
        LinearLayout.LayoutParams progressbarlayoutparam = new LinearLayout.LayoutParams(
                (int) (viewWidth * 0.7), (int) (viewWidth * 0.3));
        progressContainer.setLayoutParams(progressbarlayoutparam);

        progressDialog.setContentView(progressDialogView);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        progressDialog.getWindow().setBackgroundDrawable(d);

        progressBar.setMax(100);

        progressBar.setScaleY(1f);

        updateHandler = new ViewUpdateHandler();
    }

    /**
     * Runs on the thread whose Looper it was created with. Each message's obj is an Integer
     * percent, written into the bar and both labels.
     */
    class ViewUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            Integer progressVal = (Integer) message.obj;
            progressBar.setProgress(progressVal);

            String progressValString = String.valueOf(progressVal);
            percentTextView.setText(progressValString + "%");
            progressValueTextView.setText(progressValString);
        }
    }

    /**
     * Runs on the export thread after the photos are saved. It checks free space and that the
     * fragment is still alive, then trims 30 s of the merged song from the saved start second into
     * music30.aac. It builds one ImageItem per photo plus the album photo and encodes them at
     * 720x720. Finally it merges the audio into a timestamped mp4 in the video folder and
     * registers it with MediaStore. Each failure returns a nonzero code; on success the message
     * holds the final path.
     */
    private ExportResult	buildVideo()
    {
        ExportResult rc = new ExportResult();

        Log.e(TAG, "makeVideo");

        // 檢查空間
        if (DeviceUtility.hasEnoughSpace() == false) {
            // 空間不足
            rc.setCode(1);
            return rc;
        }

        // Checked here and again after loading the song, because the export runs while the user
        // can still leave. Code 12 means the fragment was gone.
        if (this.isFragmentAlive() == false) {
            rc.setCode(12);
            return rc;
        }

        // 取得歌曲來源
        String dstPath = MelnolinFileUtility.getVideoDir(getActivity()) + File.separator + TimeUtils.getCompactTimestamp() + ".mp4";
        // The same file the player loads in initFragmentView.
        String mergeSong = getActivity().getFilesDir().getAbsolutePath() + File.separator + "play_c.mp3";

        // 取得開始時間與間隔
        int iStartTime = prefs.getSongStartSecond();
        int iPhotoCount = prefs.getPhotoCount();
        // Photos share 27 s and the album photo takes the rest of the 30 s, matching
        // getPhotoIndexAtTime. Four photos get 6 s each, leaving 30 - 24 = 6 s for the album;
        // seven photos get 3 s each, leaving 30 - 21 = 9 s.
        int iSecond = 27 / iPhotoCount;
        int iAlbumSecond = 30 - (iSecond * iPhotoCount);

        Log.e(TAG, "iStartTimeSecond: " + iStartTime);
        Log.e(TAG, "iSecond: " + iSecond);
        Log.e(TAG, "iAlbumSecond: " + iAlbumSecond);

        // 處理音訊來源
        if (FileUtility.exists(mergeSong) == false) {
            // 音訊來源遺失
            rc.setCode(2);
            return rc;
        }

        // 檢查選取之音訊
        SoundFile soundFile = SoundFile.create(mergeSong, progressListener);
        // When SoundFile.create returns null, the trim is skipped and encoding goes on; the merge
        // still reads music30.aac from fwwDir.
        if (soundFile != null) {
            if (this.isFragmentAlive() == false) {
                rc.setCode(12);
                return rc;
            }

            // 裁切至目標名稱(使用aac)
            rc = soundFile.trim(getActivity(),
                    iStartTime,
                    30,
                    "music30",
                    ".aac",
                    fwwDir,
                    null);

            // A trim failure is returned unchanged, with its own code.
            if (rc.getCode() != 0) {
                return rc;
            }
        }

        // 產生Video
        String videoOutputPath = fwwDir + File.separator + TimeUtils.getCompactTimestamp() + ".mp4";

        // The name and folder match the trim arguments above.
        String settingMusicPath = fwwDir + File.separator + "music30.aac";

        ArrayList<ImageItem> imageItemArrayList = new ArrayList<ImageItem>();

        // Each photo becomes an image shown for iSecond seconds, in prefs order.
        for (int i = 0; i < prefs.getPhotoCount(); i++) {
            String path = prefs.getPhotoFilePath(i);
            ImageItem item = new ImageItem(path, iSecond);
            imageItemArrayList.add(item);
        }

        // 最後一頁顯示相簿圖片
        if (TextUtils.isEmpty(prefs.getAlbumPhotoPath())) {
            // 背景顯示檔設定錯誤
            rc.setCode(6);
            return rc;
        }

        // Appended last, so the album photo fills the closing iAlbumSecond seconds.
        ImageItem item = new ImageItem(prefs.getAlbumPhotoPath(), iAlbumSecond);
        imageItemArrayList.add(item);

        // progressListener receives the encoder's progress callbacks.
        VideoPhotoUtility utility = new VideoPhotoUtility(720, 720,
                videoOutputPath,
                progressListener);

        // A nonzero code from encoding stops the export before merging.
        rc = utility.encodeImages(imageItemArrayList);
        if (rc.getCode() != 0) {
            return rc;
        }

        // 更新進度
        postProgress(99, 7);

        // 合併影片與聲音
        rc = VideoPhotoUtility.mergeAudio(videoOutputPath, settingMusicPath, dstPath);

        // Only a successful merge stores the path and inserts a MediaStore row. Exceptions from
        // the insert are printed and do not change the result.
        if (rc.getCode() == 0) {
            rc.setMessage(dstPath);

            try {
                // 相簿新增影片資料
                ContentValues values = new ContentValues(3);

                // Duration is recorded as the fixed 30000 ms clip length, and size is read from
                // the merged file on disk.
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, dstPath);
                values.put(MediaStore.Video.Media.DURATION,
                        Integer.valueOf(30000));
                values.put(MediaStore.Video.Media.SIZE,
                        Long.valueOf((new File(dstPath)).length()));

                Uri uri = getActivity().getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // Notifies observers of the new row's URI.
                getActivity().getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, "END");
        return rc;
    }

    // ------------------------------------------------ Event Handler -------------------------------------------------------
    private void onDeletePhotoClicked(View view) {
        // The tag is the position set by refreshPhotoList; a tag at or past the current count is
        // ignored.
        int index = (int) view.getTag();
        if (index >= prefs.getPhotoCount()) {
            return;
        }

        // Saves the selected photo's edit before removal, while the indexes still match prefs.
        saveCurrentEdit();
        prefs.removePhoto(index);
        prefs.saveData(getActivity());
        refreshPhotoList();

        if (prefs.getPhotoCount() == 0) {
            refreshDrawView(-1, false);
        } else {
            // Clearing the selection first forces refreshDrawView to load photo 0 even if 0 was
            // already selected, because the list has shifted.
            setSelectedIndex(-1);
            refreshDrawView(0, true);
        }
    }

    /**
     * Rapid repeat taps are ignored. Tab 0 returns a navigation bundle. Tab 1 opens the photo
     * panel, or navigates away when there are no photos. Tabs 2 and 3 slide up a panel and sync
     * its controls to the current state.
     */
    private void onTabSelected(int index) {
        if (ActionGate.isRapidClick()) {
            return;
        }

        if (index == 0) {
            Bundle bundle = JumpArgs.buildArgs(8000, 8001);
            resultListener.onResult(bundle);
        }

        if (index == 1) {
            this.openPhotoPanel();
        }

        if (index == 2) {
            // Panels rise from bottomOffset below; before the tab bar has been measured, the slide
            // covers no distance.
            slidePanel(fontPanelLayout, true, 0, 0, bottomOffset, 0);
            titleTextView.setText(getString(R.string.FeelingWall_FontPanel_Title));

            // 設定現有狀態
            int currentAlignment = previewTextView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            // The stored index is re-highlighted, and the icons follow the preview's current
            // horizontal gravity and text color, so the panel shows what is on screen.
            updateFontSelection(null);
            updateAlignmentIcons(currentAlignment);
            updateTextColorIcons(previewTextView.getCurrentTextColor());
        }

        if (index == 3) {
            slidePanel(filterPanelLayout, true, 0, 0, bottomOffset, 0);
            updateFilterSelection(null);
            titleTextView.setText(getString(R.string.FeelingWall_FilterPanel_Title));
        }
    }

    /**
     * Starts or pauses the preview. Both need lyrics and at least one photo; otherwise a warning
     * is shown and nothing changes.
     */
    private void togglePlayback(View view) {
        if (TextUtils.isEmpty(prefs.getLyrics())) {
            showErrorDialog(getResources().getString(R.string.FeelingWall_Warning_Lyrics));
            return;
        }

        if (prefs.getPhotoCount() <= 0) {
            showErrorDialog(getResources().getString(R.string.FeelingWall_Warning_Photos));
            return;
        }

        resetTextView.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.VISIBLE);

        if (player.isPlaying()) {
            // Pause Play
            saveCurrentEdit();
            // Pausing saves the edit; refreshing with the current index skips the reload and only
            // re-applies the filter and overlay, with editing off.
            refreshDrawView(getSelectedIndex(), false);
            player.pauseMusic();
        } else {
            player.playMusic(); // Start
        }
        // The overlay stays up whether playing or paused, blocking edits until resetEditState.
        playerOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Persists the chosen filter, saves the current photo's edit when one is selected, then
     * re-renders through refreshDrawView, which re-applies the filter from prefs. The filter is
     * stored once, not per photo.
     */
    private void onFilterClicked(View view) {
        updateFilterSelection(view);
        SelectFilterViewHolder selectFilterViewHolder = (SelectFilterViewHolder) view.getTag();

        // The enum's name is stored, and applyImageFilter later turns it back into a FilterType.
        prefs.setFilterType(selectFilterViewHolder.filterStyle.filterType.toString());
        prefs.saveData(getActivity());
        if (getSelectedIndex() >= 0) {
            saveCurrentEdit();
        }
        refreshDrawView(0, false);
    }

    /**
     * Switching photos saves the outgoing edit first. Clicking the photo already selected only
     * reasserts the index.
     */
    private void onPhotoClicked(View view) {
        int index = (int) view.getTag();

        if (index >= prefs.getPhotoCount()) {
            return;
        }

        if (getSelectedIndex() != index) {
            // 儲存
            saveCurrentEdit();
            refreshDrawView(index, true);
        }

        setSelectedIndex(index);
    }

    /**
     * Applies the size to the preview and persists it immediately.
     */
    private void applyTextSize(int size) {
        previewTextView.setTextSize(size);

        prefs.setLyricsSize(size);
        prefs.saveData(getActivity());
    }

    /**
     * Brings the thumbnail strip in line with prefs' photo count. It appends cells until the
     * counts match, removes cells from the end while there are too many, renumbers every image and
     * delete tag by position, and loads each thumbnail. With 3 cells and 1 photo, the removal loop
     * drops children 2 and 1 and then stops.
     */
    private void refreshPhotoList() {
        // 新增Cell至列表
        for (int i = 0; i < prefs.getPhotoCount(); i++) {
            // The test compares counts rather than i, so the loop appends exactly the number of
            // missing cells.
            if (photoListLayout.getChildCount() >= prefs.getPhotoCount()) {
                continue;
            }

            SelectPhotoViewHolder selectPhotoViewHolder = this.createPhotoViewHolder();
            photoListLayout.addView(selectPhotoViewHolder.selectPhotoRelativeLayout);
        }

        // 刪除Cell至列表
        for (int i = photoListLayout.getChildCount() - 1; i >= 0; i--) {
            // The count is re-read on each pass, so removal stops once the children match the
            // photo count.
            if (photoListLayout.getChildCount() <= prefs.getPhotoCount()) {
                continue;
            }

            photoListLayout.removeViewAt(i);
        }

        // 重設按鈕，設定Index
        photoListLayout.invalidate();
        for (int i = 0; i < photoListLayout.getChildCount(); i++) {
            RelativeLayout selectPhotoRelativeLayout = (RelativeLayout) photoListLayout.getChildAt(i);
            SelectPhotoViewHolder selectPhotoViewHolder = (SelectPhotoViewHolder) selectPhotoRelativeLayout.getTag();
            // Positions are retagged after every change, because deletions shift later photos
            // down.
            selectPhotoViewHolder.deletePhotoImageButton.setTag(Integer.valueOf(i));
            selectPhotoViewHolder.selectPhotoImageView.setTag(Integer.valueOf(i));
        }

        // 設定Icon
        for (int i = 0; i < photoListLayout.getChildCount(); i++) {
            if (i >= prefs.getPhotoCount()) {
                continue;
            }

            RelativeLayout selectPhotoRelativeLayout = (RelativeLayout) photoListLayout.getChildAt(i);
            SelectPhotoViewHolder selectPhotoViewHolder = (SelectPhotoViewHolder) selectPhotoRelativeLayout.getTag();
            // Thumbnails load from each photo's source path, with public_pic_00 given as both
            // fallback images.
            ImageUtility.loadFile(getActivity(), new File(prefs.getPhotoPaths(i)),
                    selectPhotoViewHolder.selectPhotoImageView,
                    R.drawable.public_pic_00,
                    R.drawable.public_pic_00);
        }
    }

    /**
     * Writes the selected photo's DrawView to its edit file, creating a new name under fwwDir the
     * first time. It returns early when there are no photos, and expects selectedIndex to point at
     * a valid photo.
     */
    private void saveCurrentEdit() {
        // 還沒有任何圖片
        if (prefs.getPhotoCount() == 0) {
            return;
        }

        // 尚未建立
        if (TextUtils.isEmpty(prefs.getPhotoText(getSelectedIndex()))) {
            prefs.setPhotoText(getSelectedIndex(),
                    fwwDir + File.separator + FileUtility.createFileName(".xml", "S"));
        }

        // 將變更過的成品儲存
        this.drawView.saveToFile(prefs.getPhotoText(getSelectedIndex()));
        // Persists prefs so a newly created file name is kept.
        prefs.saveData(getActivity());
    }

    /**
     * Sends one analytics event each for the lyric, every distinct photo folder, the chosen font
     * name and the filter. Any exception is printed and stops the remaining events.
     */
    private void trackRecordEvents() {
        try {
            if (this.prefs != null) {
                // 選擇歌詞
                String sLyric = this.prefs.getLyrics();
                TrackItem sRect   = TrackEvents.create(sLyric, "\u9078\u64c7\u6b4c\u8a5e");
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.shareVoice,
                        TrackEvents.songLyricsSelect, null, sRect,null);
            }

            if (this.prefs != null) {
                // 選擇相片
                // 目前選取紀錄
                ArrayList<String> records = new ArrayList<>();
                for (int i = 0; i < this.prefs.getPhotoCount(); i++) {
                    String imagePath = this.prefs.getPhotoPaths(i);

                    // 解析資料夾
                    String dirPath = FileUtility.getParentName(imagePath);
                    // Folder names are deduplicated after the fixed prefix is stripped, so several
                    // photos from one folder count once.
                    dirPath = dirPath.replace("Melnolin_FwDp_", "");
                    if (!records.contains(dirPath)) {
                        records.add(dirPath);
                    }
                }

                // 加入追蹤事件
                for (int i = 0; i < records.size(); i++) {
                    String sPhoto =  records.get(i);
                    TrackItem sRect   = TrackEvents.create(sPhoto, "\u9078\u64c7\u76f8\u7247");
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.shareVoice,
                            TrackEvents.imageSelect, null, sRect, null);
                }

                // 釋放
                records.clear();
            }

            if (this.previewTextView != null) {
                // 選擇字體
                String sFont = (String) previewTextView.getTag(R.id.Key_SelectFontValue);
                TrackItem sRect   = TrackEvents.create(sFont, "\u9078\u64c7\u5b57\u578b");
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.shareVoice,
                        TrackEvents.fontSelect, null, sRect, null);
            }

            if (this.prefs != null) {
                // 選擇濾鏡
                String sFilter = this.prefs.getFilterType();
                TrackItem sRect   = TrackEvents.create(sFilter, "\u9078\u64c7\u6ffe\u93e1");
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.shareVoice,
                        TrackEvents.filterSelect, null, sRect, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onPreExecute, the export thread and progressListener, so it is synchronized on
     * the fragment. Type 7 marks a milestone stored in pendingProgress; every call forwards the
     * value to updateHandler.
     */
    private synchronized void postProgress(int value, int type)
    {
        if (type == 7) {
            pendingProgress = value;
        }

        Message msg = new Message();
        msg.obj = Integer.valueOf(value);
        updateHandler.sendMessage(msg);
    }

    /**
     * Moves the opacity slider to match the color and paints the color behind the lyric text.
     */
    private void applyTextColor(int color) {
        opacitySeekBar.setProgress(colorToProgress(color));
        previewTextView.setBackgroundColor(color);
    }

    /**
     * Layout id used by the base fragment for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeling_wall;
    }

    /**
     * Builds the whole screen once. Sizes come first, then the top bar, export button and progress
     * listener, the edit area, the tab bar, the photo, font and filter panels, the banner, the
     * player and overlay, and finally the draw view. prefs is created last and filled in
     * updateFragmentView, so the listeners set up here read it only when they fire.
     */
    @Override
    protected void initFragmentView(ViewGroup elements,
                                    LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");

        // 解析度
        setOutputSize();
        readScreenSize();
        // Order matters: computeViewScale divides by the sizes the two previous calls set.
        computeViewScale();

        // 心聲牆資料目錄
        fwwDir = MelnolinFileUtility.getFwwDir(getActivity());

        // TopLayout
        topLayout = (RelativeLayout) elements.findViewById(R.id.topLayout);
        titleTextView = (TextView) elements.findViewById(R.id.feeling_wall_top_title_text_view);

        // 離開按鈕
        exitTextView = (TextView) elements.findViewById(R.id.exitTextView);
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // 製作影片按鈕
        makeVideoTextView = (TextView) elements.findViewById(R.id.makeVideoTextView);
        makeVideoTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 連續點擊防護
                if (ActionGate.isRapidClick()) {
                    return;
                }

                // Saving first makes the current photo's changes part of the export.
                saveCurrentEdit();

                if (TextUtils.isEmpty(prefs.getLyrics())) {
                    showErrorDialog(getResources().getString(R.string.FeelingWall_Warning_Lyrics));
                    return;
                }

                if (prefs.getPhotoCount() <= 0) {
                    showErrorDialog(getResources().getString(R.string.FeelingWall_Warning_Photos));
                    return;
                }

                // 重建置
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = viewWidth;
                lp.height = viewHeight;

                // A separate, detached DrawView with the same canvas geometry is handed to the
                // task, so the export renders into its own canvas instead of the on-screen one.
                DrawView tempEditDrawView = new DrawView(getActivity());
                tempEditDrawView.setLayoutParams(lp);

                // A setup failure shows the out-of-memory message, calls BitmapDecoder.freeMemory
                // and does not start the export.
                if (tempEditDrawView.setupCanvas(outputWidth / viewScale,
                        outputHeight / viewScale, viewWidth, viewHeight,
                        true, 720, 720) != 0) {
                    showErrorDialog(getResources().getString(R.string.FeelingWall_OOM_Message));
                    BitmapDecoder.freeMemory();
                    return;
                }

                tempEditDrawView.setViewScale(viewScale);

                MakeVideoAsyncTask asyncTask = new MakeVideoAsyncTask(getActivity(), tempEditDrawView, previewTextView);
                asyncTask.execute(new Integer[0]);
            }
        });

        // 產生進度條
        progressListener = new SoundFile.ProgressListener() {
            @Override
            public boolean onProgress(double fractionComplete, int stage, int progressType) {
                int prog = 0;

                // Maps encoder stages to an overall percent: stage 2 spans up to 65 points, stage
                // 3 up to 5 and stage 4 up to 20, each added to pendingProgress. With
                // pendingProgress at 5 after saving, stage 2 at half done reports 32 + 5 = 37. Any
                // other stage reports 0.
                if (stage == 2) {
                    prog = (int) (65 * fractionComplete);

                    if (stage == 2) {
                        prog += pendingProgress;
                    }
                }

                if (stage == 3) {
                    prog = (int) (5 * fractionComplete);

                    if (stage == 3) {
                        prog += pendingProgress;
                    }
                }

                if (stage == 4) {
                    prog = (int) (20 * fractionComplete);

                    if (stage == 4) {
                        prog += pendingProgress;
                    }
                }

                // Update Handler
                postProgress(prog, progressType);
                return true;
            }
        };

        // 編輯區
        editLayout = (RelativeLayout) elements.findViewById(R.id.feeling_wall_edit_layout);
        // The edit area is a screenWidth square directly below the top bar, the same square as the
        // draw view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        lp.addRule(RelativeLayout.BELOW, R.id.topLayout);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        editLayout.setLayoutParams(lp);

        // 前置圖片
        photoImageView = (ImageView) elements.findViewById(R.id.feeling_wall_photo_image_view);
        photoImageView.setVisibility(View.INVISIBLE);

        // Hint
        hintLayout = (RelativeLayout) elements.findViewById(R.id.feeling_wall_hint_layout);

        // 底部 Tab
        tabBarLayout = (LinearLayout) elements.findViewById(R.id.feeling_wall_tab_bar_layout);

        // 第一個按鈕
        firstTabButton = (ImageButton) elements.findViewById(R.id.feeling_wall_tab_bar_first_tab_button);
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(0);
            }
        });

        // 第二個按鈕
        secondTabButton = (ImageButton) elements.findViewById(R.id.feeling_wall_tab_bar_second_tab_button);
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(1);
            }
        });

        // 第三個按鈕(Font)
        fontTabButton = (ImageButton) elements.findViewById(R.id.feeling_wall_tab_bar_font_tab_button);
        fontTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(2);
            }
        });

        // 第四個按鈕(Filter)
        filterTabButton = (ImageButton) elements.findViewById(R.id.feeling_wall_tab_bar_filter_tab_button);
        filterTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(3);
            }
        });

        // Background Opacity Slider
        opacitySeekBar = (DiscreteSeekBar) elements.findViewById(R.id.feeling_wall_background_opacity_discrete_seek_bar);

        // 照片面板
        photoPanelLayout = (RelativeLayout) elements.findViewById(R.id.feeling_wall_photo_panel_layout);

        // 歌曲按鈕
        songButton = (ImageButton) elements.findViewById(R.id.feeling_wall_photo_panel_song_image_button);
        RelativeLayout.LayoutParams songButtonLp = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
        songButtonLp.setMargins(8, 8, 8, 8);
        songButton.setLayoutParams(songButtonLp);
        songButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 儲存
                saveCurrentEdit();
                // Navigation to pick photos happens only when prefs allows another photo; the edit
                // is saved either way.
                if (prefs.canAddPhoto() == true) {
                    Bundle bundle = JumpArgs.buildArgs(8000, 8002);
                    resultListener.onResult(bundle);
                }
            }
        });

        // 相片清單
        photoListLayout = (LinearLayout) elements.findViewById(R.id.feeling_wall_photo_panel_photo_list_layout);

        // 關閉照片面板
        closePhotoPanelButton = (ImageButton) elements.findViewById(R.id.feeling_wall_photo_panel_close_image_button);
        closePhotoPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing saves the edit and redraws photo 0 with editing off.
                slidePanel(photoPanelLayout, false, 0, 0, 0, bottomOffset);
                titleTextView.setText(getString(R.string.FeelingWall_Default_Title));
                saveCurrentEdit();
                refreshDrawView(0, false);
            }
        });
        // The initial slider position comes from the default overlay color, which applyTextColor
        // sets again below.
        opacitySeekBar.setProgress(colorToProgress(1459617792));
        opacitySeekBar.setScrubberColor(getResources().getColor(R.color.Public_C1));

        int Public_C1 = getResources().getColor(R.color.Public_C1);
        opacitySeekBar.setThumbColor(Public_C1, Public_C1);

        opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // 套用透明度顏色，0~255
                int seekBarColor = seekBar.getProgress();
                // The 0..255 progress becomes a black overlay color with matching alpha. It is
                // stored on the selected photo and read back from prefs before being applied.
                int progressBackgroundColor = toInvertedColor(seekBarColor);

                prefs.setPhotoColor(getSelectedIndex(), progressBackgroundColor);
                prefs.saveData(getActivity());
                applyTextColor(prefs.getPhotoColor(getSelectedIndex()));
            }
        });

        // 字型區
        fontPanelLayout = (LinearLayout) elements.findViewById(R.id.feeling_wall_font_panel_layout);

        // Font List
        fontListLayout = (LinearLayout) elements.findViewById(R.id.feeling_wall_font_list_layout);

        // Text Size Slider
        textSizeSeekBar = (DiscreteSeekBar) elements.findViewById(R.id.feeling_wall_font_panel_text_size_discrete_seek_bar);

        // White Button
        whiteTextButton = (ImageButton) elements.findViewById(R.id.feeling_wall_font_panel_white_image_button);
        // White and black only recolor the preview and the swatch icons; the color is not written
        // to prefs.
        whiteTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTextColorIcons(getResources().getColor(R.color.Font_00));
            }
        });

        // Black Button
        blackTextButton = (ImageButton) elements.findViewById(R.id.feeling_wall_font_panel_black_image_button);
        blackTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTextColorIcons(getResources().getColor(R.color.watercolor));
            }
        });

        // Align Left Button
        alignLeftButton = (ImageButton) elements.findViewById(R.id.feeling_wall_font_panel_align_left_image_button);
        alignLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAlignmentIcons(Gravity.LEFT);
            }
        });

        // Align Center Button
        alignCenterButton = (ImageButton) elements.findViewById(R.id.feeling_wall_font_panel_align_center_image_button);
        alignCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAlignmentIcons(Gravity.CENTER_HORIZONTAL);
            }
        });

        // Align Right Button
        alignRightButton = (ImageButton) elements.findViewById(R.id.feeling_wall_font_panel_align_right_image_button);
        alignRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAlignmentIcons(Gravity.RIGHT);
            }
        });

        // 設定預設值
        fontListLayout.setTag(R.id.Key_SelectFontIndex, Integer.valueOf(0));
        // Font buttons come from FeelingWallFilter.getDefaultFilters; index 0 starts selected
        // through the tag set above.
        for (FeelingWallFilter filter : FeelingWallFilter.getDefaultFilters()) {
            Button fontButton = this.createFontButton(filter);
            this.fontButtons.add(fontButton);
            fontListLayout.addView(fontButton);
            this.applyFont(fontButton, filter);
        }

        for (int i = 0; i < fontButtons.size(); i++) {
            Button fontButton = fontButtons.get(i);
            fontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 字型樣式
                    FeelingWallFilter filter = (FeelingWallFilter) v.getTag();
                    applyFont(previewTextView, filter);
                    // The chosen font name is kept on the preview for trackRecordEvents.
                    previewTextView.setTag(R.id.Key_SelectFontValue, filter.name);

                    updateFontSelection(v);
                }
            });
        }

        // 完成
        fontPanelCloseButton = (ImageButton) elements.findViewById(R.id.feeling_wall_font_panel_close_image_button);
        fontPanelCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidePanel(fontPanelLayout, false, 0, 0, 0, bottomOffset);
                titleTextView.setText(getString(R.string.FeelingWall_Default_Title));
            }
        });

        LinearLayout.LayoutParams hueSeekBarLp = new LinearLayout.LayoutParams((int) (screenWidth * 0.6),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Rainbow Hue拉桿
        hueSeekBar = (SeekBar) elements.findViewById(R.id.custom_hue_seek_bar);
        // Progress 0..256 is turned into a hue by ColorConverter.toHue on a 256 scale, then into a
        // color at full saturation and full value.
        hueSeekBar.setMax(256);
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float hue = ColorConverter.toHue(progress, 256.0f);
                int selectedColor = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
                updateTextColorIcons(selectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 色彩映射
        int[] colors = new int[]{
                0xFFFF0000, // Red
                0xFFFFFF00, // Yellow
                0xFF00FF00, // Green
                0xFF00FFFF, // Cyan
                0xFF0000FF, // Blue
                0xFFFF00FF, // Magenta
                0xFFFF0000  // Red
        };

        // The track is painted as a horizontal gradient through the seven listed colors across 60%
        // of the screen width, clamped beyond that.
        LinearGradient gradient = new LinearGradient(0, 0, (int) (screenWidth * 0.6), 0, colors, null, Shader.TileMode.CLAMP);
        ShapeDrawable progressDrawable = new ShapeDrawable(new RectShape());
        progressDrawable.getPaint().setShader(gradient);
        hueSeekBar.setProgressDrawable(progressDrawable);

        // Preview TextView
        previewTextView = (TextView) elements.findViewById(R.id.feeling_wall_preview_text_view);
        // Laid out at the view square's size up front.
        previewTextView.layout(0, 0, viewWidth, viewHeight);
        previewTextView.setDrawingCacheEnabled(true);
        // Default overlay before any photo color is loaded; refreshDrawView replaces it per photo.
        applyTextColor(1459617792);

        // Align Left
        updateAlignmentIcons(Gravity.LEFT);

        // 濾鏡面板
        filterPanelLayout = (RelativeLayout) elements.findViewById(R.id.feeling_wall_filter_corner_panel_layout);
        filterPanelCloseButton = (ImageButton) elements.findViewById(R.id.feeling_wall_filter_corner_panel_close_image_button);
        filterPanelCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidePanel(filterPanelLayout, false, 0, 0, 0, bottomOffset);
                titleTextView.setText(getString(R.string.FeelingWall_Default_Title));
            }
        });

        // 濾鏡清單
        filterListLayout = (LinearLayout) elements.findViewById(R.id.feeling_wall_filter_list_layout);

        // 濾鏡
        ArrayList<FilterItem> filters = GPUImageFilterTools.createFilterList(getActivity());
        // Every filter cell takes the width of the widest name, measured at size 18.
        filterItemWidth = measureMaxTextWidth(filters, 18);

        // 選擇濾鏡
        for (int i = 0; i < filters.size(); i++) {
            SelectFilterViewHolder viewHolder = this.createFilterViewHolder(i, filters.get(i));
            filterListLayout.addView(viewHolder.selectFilterLinearLayout);
        }

        // 目前選擇
        filterListLayout.setTag(R.id.Key_SelectFilterIndex, Integer.valueOf(0));

        // Banner 圖片
        bannerImageView = (ImageView) elements.findViewById(R.id.banner_image_view);
        // A banner path saved in account prefs is used when it names an existing file; otherwise
        // the bundled image is shown.
        String photoPath = AccountPrefs.getInstance().getString(getActivity(), "FEELING_WALL_BANNER_PHOTO_PATH");
        if (TextUtils.isEmpty(photoPath) || FileUtility.exists(photoPath) == false) {
            Pair<Integer, Integer> imageSize = BitmapDecoder.getResourceSize(getActivity(), R.drawable.public_pic_02);
            // The height is screen width divided by the integer width-to-height ratio. A 1080x360
            // image gives a ratio of 3, so the banner is 360 tall on a 1080 screen.
            int bannerRate = imageSize.first / imageSize.second;
            RelativeLayout.LayoutParams bannerImageViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth / bannerRate);
            bannerImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.feeling_wall_edit_layout);
            bannerImageView.setLayoutParams(bannerImageViewLayoutParams);
            bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerImageView.setImageResource(R.drawable.public_pic_02);
        } else {
            Pair<Integer, Integer> imageSize = BitmapDecoder.getImageSize(getActivity(), Uri.parse("file://" + photoPath));
            // Same integer ratio as above, taken from the user's banner file. A taller image uses
            // its exact proportion instead.
            int bannerRate = imageSize.first / imageSize.second;
            RelativeLayout.LayoutParams bannerImageViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
                    bannerRate > 0 ? screenWidth / bannerRate : screenWidth * imageSize.second / imageSize.first);
            bannerImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.feeling_wall_edit_layout);
            bannerImageView.setLayoutParams(bannerImageViewLayoutParams);

            ImageUtility.loadFile(getActivity(), new File(photoPath),
                    bannerImageView, R.drawable.public_pic_00, R.drawable.public_pic_00);
        }

        // 重設畫面
        resetTextView = (TextView) elements.findViewById(R.id.resetTextView);
        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEditState();
            }
        });
        // Reset appears only once playback starts.
        resetTextView.setVisibility(View.GONE);

        // 播放
        playButton = (ImageButton) elements.findViewById(R.id.feeling_wall_play_image_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback(v);
            }
        });

        playerLayout = (RelativeLayout) elements.findViewById(R.id.feeling_wall_player_layout);
        playerLayout.setVisibility(View.GONE);

        currentTimeTextView = (TextView) elements.findViewById(R.id.feeling_wall_current_time_text_view);
        totalTimeTextView = (TextView) elements.findViewById(R.id.feeling_wall_total_time_text_view);
        positionSeekBar = (SeekBar) elements.findViewById(R.id.feeling_wall_position_seek_bar);
        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 數據校正
                currentTimeTextView.setText(formatTime(progress));
                // At or past 30000 ms the label shows 00:00.
                if (progress >= 30000) {
                    // 已到達末端
                    currentTimeTextView.setText(formatTime(0));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the slider position back to an absolute song position by adding the
                // start second in ms.
                player.seekTo(prefs.getSongStartSecond() * 1000 + seekBar.getProgress());
            }
        });
        positionSeekBar.setMax(30000);

        // 建立播放器
        player = new MiniMediaPlayer(getActivity(),
                playButton, R.drawable.player_start, R.drawable.player_pause);
        // The same merged song file that buildVideo trims; its start point is set later by
        // resetStartPosition from prefs.
        player.loadMusic(getActivity().getFilesDir().getAbsolutePath()
                + File.separator
                + "play_c.mp3", 0);
        player.setOnPositionUpdateListener(new MiniMediaPlayer.OnPositionUpdateListener() {
            @Override
            public boolean onPositionUpdate(MediaPlayer mediaPlayer, int position) {
                // Alive
                if (isFragmentAlive() == false) {
                    return false;
                }

                // position is absolute song time in ms, and subtracting the saved start gives time
                // into the 30 s clip. With a start of 40 s and a position of 52300, that is second
                // 12 and 12300 ms.
                int currentSongSecond = position / 1000;
                int currentSongMillionSecond = position;

                // 計算目前時間
                int startTime = prefs.getSongStartSecond();
                int startTimeSecond = startTime;
                int startTimeMillionSecond = startTime * 1000;
                int addedCurrentSongSecond = currentSongSecond - startTimeSecond;
                int addedCurrentSongMillionSecond = currentSongMillionSecond - startTimeMillionSecond;
                int imageIndex = getPhotoIndexAtTime(addedCurrentSongSecond);

                // -1 shows the album photo, and -2 ends the session through resetEditState. A new
                // index loads that photo with editing off, and an unchanged index only keeps the
                // lyric view up.
                if (imageIndex == -1) {
                    setPlaybackHintVisible(true);
                } else {
                    if (imageIndex == -2) {
                        // 播放結束
                        resetEditState();
                        return true;
                    } else {
                        if (getSelectedIndex() != imageIndex) {
                            setPlaybackHintVisible(false);
                            refreshDrawView(imageIndex, false);
                        } else {
                            setPlaybackHintVisible(false);
                        }
                    }
                }

                // Not reached after -2, so resetEditState's rewind of the seek bar to 0 is kept.
                positionSeekBar.setProgress(addedCurrentSongMillionSecond);
                return true;
            }
        });

        // 播放遮罩，攔截點擊
        playerOverlay = (RelativeLayout) elements.findViewById(R.id.feeling_wall_loading_relative_layout);
        // Consumes clicks so nothing beneath reacts during playback.
        playerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 隱藏面板
        photoPanelLayout.setVisibility(View.GONE);
        fontPanelLayout.setVisibility(View.GONE);
        filterPanelLayout.setVisibility(View.GONE);

        // Runs after the view sizes and viewScale are known.
        this.initDrawView(elements);

        // Stays hidden until refreshDrawView shows a photo.
        bannerImageView.setVisibility(View.INVISIBLE);

        // 初始化設定
        prefs = new FeelingWallSharedPreferences();
    }

    /**
     * Opens the photo panel and shows photo 0 editable. With no photos it instead returns a bundle
     * through resultListener.
     */
    public void openPhotoPanel() {
        if (prefs.getPhotoCount() == 0) {
            Bundle bundle = JumpArgs.buildArgs(8000, 8002);
            resultListener.onResult(bundle);
            return;
        }

        slidePanel(photoPanelLayout, true, 0, 0, bottomOffset, 0);
        titleTextView.setText(getString(R.string.FeelingWall_PhotoPanel_Title));

        refreshPhotoList();

        refreshDrawView(0, true);
    }

    /**
     * Reloads prefs from storage and reapplies them. When lyrics exist, it sets the lyrics, size,
     * song start and album photo. It hides the hint when anything is saved, seeds the size slider,
     * and measures the tab bar after layout for panel slides.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");

        // 關閉上下功能選單
        setActionBarState(false, false);

        // 返回鍵監聽
        setOnFragmentBackPressedListener(this);

        // 載入設定
        prefs.restoreData(getActivity());

        if (!prefs.getLyrics().isEmpty()) {
            previewTextView.setText(prefs.getLyrics());
            previewTextView.setTextSize(prefs.getLyricsSize());
            player.resetStartPosition(prefs.getSongStartSecond() * 1000);

            ImageUtility.loadFile(getActivity(), new File(prefs.getAlbumPhotoPath()),
                    photoImageView, R.drawable.public_pic_00,
                    R.drawable.public_pic_00);
        }

        if (!TextUtils.isEmpty(prefs.getLyrics()) || prefs.getPhotoCount() > 0) {
            hintLayout.setVisibility(View.INVISIBLE);
        }

        this.initTextSizeSlider();
        // Posted so the height is read after the tab bar has been laid out.
        tabBarLayout.post(new Runnable() {
            @Override
            public void run() {
                bottomOffset = tabBarLayout.getHeight();
            }
        });
    }

    /**
     * Builds a filtered copy of the item's source bitmap with GPUImage and hands it to the item.
     * When createFilter returns null for the type, it clears the item's filter instead. The name
     * must match a FilterType constant, since valueOf throws for any other string.
     */
    void applyImageFilter(DrawItem item, String filterName)
    {
        Log.e(TAG, "SetImageFilter: " + filterName);

        // 逐張套用濾鏡
        BitmapResult rc = BitmapDecoder.copy(item.getSourceBitmap(),
                Bitmap.Config.ARGB_8888, true);
        if (!rc.isSuccess()) {
            int errorCode = rc.getErrorCode();
            showErrorDialog(BitmapResult.getErrorMessage(getActivity(), errorCode));
            return;
        }

        Bitmap bitmap = rc.getBitmap();

        FilterType type = FilterType.valueOf(filterName);
        GPUImageFilter filter = GPUImageFilterTools.createFilter(getActivity(), type);

        if (filter == null) {
            item.clearFilter();
        } else {
            GPUImage gpuImage = new GPUImage(getActivity());
            gpuImage.setImage(bitmap);
            gpuImage.setFilter(filter);

            // 取得濾鏡Bitmap
            int errorCode =
                    item.setFilterBitmap(gpuImage.getBitmapWithFilterApplied(), filterName);
            if (errorCode != 0) {
                showErrorDialog(BitmapResult.getErrorMessage(getActivity(), errorCode));
                return;
            }
        }

        // Marks the view changed and redraws it; the early error returns skip this.
        drawView.setChanged(true);
        drawView.invalidate();
    }

    /**
     * Back closes the topmost layer first: an active playback, then whichever panel is open,
     * checked in the order photo, font, filter. Otherwise it asks to exit. Every path returns
     * true.
     */
    @Override
    public boolean handleBackPressed() {
        Log.e(TAG, "onFragmentBackPressed");

        if (resetTextView.getVisibility() == View.VISIBLE) {
            // 重設
            resetEditState();
            return true;
        }

        if (photoPanelLayout.getVisibility() == View.VISIBLE) {
            slidePanel(photoPanelLayout, false, 0, 0, 0, bottomOffset);
            return true;
        }


        if (fontPanelLayout.getVisibility() == View.VISIBLE) {
            slidePanel(fontPanelLayout, false, 0, 0, 0, bottomOffset);
            return true;
        }


        if (filterPanelLayout.getVisibility() == View.VISIBLE) {
            slidePanel(filterPanelLayout, false, 0, 0, 0, bottomOffset);
            return true;
        }

        this.confirmExit();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Saved feeling-wall data is cleared when the fragment is destroyed, as on a confirmed
        // exit.
        prefs.clearData(getActivity());
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
        // Resets playback and editor state before the views go away, then detaches the back
        // listener.
        resetEditState();
        setOnFragmentBackPressedListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    /**
     * 取得心聲牆目前的選擇
     */
    public int getSelectedIndex() {
        // -1 means no photo is selected; refreshDrawView sets this after loading.
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Export pipeline in three steps. onPreExecute shows the dialog. doInBackground renders every
     * photo and builds the video. onPostExecute dismisses the dialog and shares or reports the
     * result.
     */
    public class MakeVideoAsyncTask extends SimulateAsyncTask<Integer, Integer, ExportResult> {
        @Override
        public String getTaskName() {
            return MakeVideoAsyncTask.class.getSimpleName();
        }


        private Context mContext              = null;
        private DrawView mTempEditDrawView    = null;
        private TextView mTempTextView        = null;

        /**
         * Copies text, size, typeface, colors and gravity from the on-screen preview into a new
         * TextView laid out at view size, so rendering uses a snapshot of the lyric style. It also
         * rebuilds the progress dialog and Handler, so the task must be constructed on the UI
         * thread.
         */
        public MakeVideoAsyncTask(Context context, DrawView tempEditDrawView, TextView textView) {
            mContext = context;
            mTempEditDrawView = tempEditDrawView;
            mTempTextView = new TextView(context);

            mTempTextView.setLayoutParams(textView.getLayoutParams());
            mTempTextView.layout(0, 0, viewWidth, viewHeight);
            mTempTextView.setDrawingCacheEnabled(true);
            mTempTextView.setText(textView.getText());
            mTempTextView.setTextSize(prefs.getLyricsSize());
            mTempTextView.setTypeface(textView.getTypeface());
            mTempTextView.setTextColor(textView.getTextColors());
            mTempTextView.setGravity(textView.getGravity());

            // 建立進度條
            initProgressDialog();
        }

        @Override
        protected ExportResult doInBackground(Integer... arg0) {
            ExportResult rc = new ExportResult();

            // 取得心聲牆目前的圖片集合
            ArrayList<FeelingWallPhoto> photos = prefs.loadPhotos(mContext);

            // 儲存圖片
            boolean saveSuccess = FeelingWallPhotoSaver.saveSelectFeelingWallPhotos(mContext, mTempEditDrawView, mTempTextView, viewScale, 720, 720, photos, backgroundColor, prefs.getFilterType(), R.drawable.public_pic_02);
            // Code 11 reports that saving the photos failed, and the video is not built.
            if (!saveSuccess) {
                rc.setCode(11);
                return rc;
            }

            // 進度條更新
            postProgress(5, 7);
            // Progress 5 was just stored as the base for buildVideo's stages.
            rc = buildVideo();

            return rc;
        }

        @Override
        protected void onPostExecute(ExportResult result) {
            // Skips all UI work if the fragment is gone, leaving the dialog to onDestroy.
            if (isFragmentAlive() == false) {
                return;
            }

            // 關閉進度條
            progressDialog.dismiss();
            // Cleared so the next export starts from 0.
            pendingProgress = 0;

            // On success the video is shared and the choices are tracked. When the fragment's
            // arguments carry a Song with an id, a song record is also added. A failure shows an
            // error with the numeric code.
            if (result.getCode() == 0) {
                FacebookUtility.shareVideo(getActivity(), result.getMessage());

                // 圖片統計
                trackRecordEvents();

                // 取出歌曲
                if (getArguments() != null) {
                    Bundle bundle = getArguments();
                    Song song = (Song) bundle.getParcelable("SONG");
                    if (song != null && !TextUtils.isEmpty(song.getSongId())) {
                        // 日誌
                        Log.e(TAG, "Record Song: " + song.getSongId());

                        SongRecordTracker.addSongRecord(mContext,
                                new SongRecord(song, 8));
                    }
                }
            } else {
                showErrorDialog(getString(R.string.HWError) + String.valueOf(result.getCode()));
            }
        }


        @Override
        protected void onPreExecute() {
            // Shows the dialog at 1% before work starts; pendingProgress becomes 1.
            progressDialog.show();
            postProgress(1, 7);
        }


    }

    /**
     * Tag object for a filter cell, linking its views to the list position and FilterItem.
     */
    class SelectFilterViewHolder {
        LinearLayout selectFilterLinearLayout = null;
        RelativeLayout selectFilterRelativeLayout = null;
        RadiusImageView selectFilterRadiusImageView = null;
        TextView selectFilterTextView = null;
        FilterItem filterStyle = null;
        /**
         * Position in filterListLayout, written into the Key_SelectFilterIndex tag when the cell
         * is selected.
         */
        int index = 0;
    }

    /**
     * Tag object for a photo cell, through which refreshPhotoList reaches the image and delete
     * button to retag and reload them.
     */
    class SelectPhotoViewHolder {
        RelativeLayout selectPhotoRelativeLayout = null;
        ImageView selectPhotoImageView = null;
        ImageButton deletePhotoImageButton = null;
    }

}
