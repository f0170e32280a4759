/*
 * Lets the user pick a stretch of song lyrics and preview the matching 30 seconds of audio before
 * saving the choice. initFragmentView parses the stored lyrics into parallel time and text lists,
 * wires up the selectable text view, the mini player and the seek bar, and then measures how many
 * screen rows each lyric line wraps onto. Whenever the selection cursors move, the start row is
 * mapped back to a lyric line, and that line's timestamp becomes startOffset in milliseconds,
 * where the player restarts. updateFragmentView restores the saved cursors after layout and loads
 * the audio. Confirm validates the selection and writes it back to the shared preferences before
 * returning to the caller.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordenia.ui.MiniMediaPlayer.MiniMediaPlayer;
import com.tordenia.ui.TextSelected.SelectableTextView;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.TimeUtils;
import com.melnolin.gPhone.FeelingWall.FeelingWallSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.utility.LyricUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives cursor events from the lyric view and back presses from the hosting drawer activity.
 */
public class FeelingWallSelectLyricsFragment extends MelnolinFragment implements SelectableTextView.OnCursorStateChangedListener, MenuDrawerActivity.OnFragmentBackPressedListener {

    private static final String LOG_TAG = FeelingWallSelectLyricsFragment.class.getSimpleName();
    private MiniMediaPlayer miniPlayer;
    private SeekBar progressBar;
    private ImageButton playButton;
    private TextView currentTimeText;
    private TextView durationText;
    private SelectableTextView lyricsView;

    /**
     * Saved cursor lines, read from the preferences in initFragmentView and applied to the lyric
     * view only once, in the runnable posted by updateFragmentView.
     */
    private int startCursorLine = 0;
    private int endCursorLine = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeling_wall_select_lyrics;
    }


    private FeelingWallSharedPreferences prefs = null;
    private TextView hintView = null;
    private TextView countView = null;
    private LinearLayout lyricsContainer = null;
    private ImageButton cancelButton = null;
    private ImageButton confirmButton = null;


    /**
     * Display text returned by the lyric parser; it is what the selectable view shows, so its rows
     * are what the cursor line numbers count.
     */
    private String lyricsText = "";

    /**
     * Index into timeLines of the lyric line where the selection starts; only mapCursorLine sets
     * it, and getLyricTime reads it.
     */
    private int currentLine = 0;
    /**
     * Both lists are filled by the same parser call, and getLyricTime indexes timeLines by lyric
     * line, so the two are treated as parallel.
     */
    private ArrayList<String> timeLines = null;
    private ArrayList<String> lyricLines = null;
    /**
     * One pair per lyric line, in order: the line index and how many extra screen rows that line
     * wraps onto.
     */
    private ArrayList<Pair<Integer, Integer>> lineSegments = null;
    /**
     * Playback start of the selection in milliseconds; position updates and seeks are measured
     * relative to it.
     */
    private int startOffset = 0;

    @Override
    public void onCursorsShown(View textView) {

        Log.e(LOG_TAG, "onShowCursors");
    }

    @Override
    public void onCursorsHidden(View textView) {

        Log.e(LOG_TAG, "onHideCursors");
    }

    @Override
    public void onCursorPositionChanged(View textView, int startPos, int endPos, int leftScrollX, int rightScrollX) {

        countView.setText(formatCount(String.valueOf(lyricsView.getSelectionInfo().getSelectedText())));
        mapCursorLine(lyricsView.getStartCursorLine());
        startOffset = getLyricTime() * 1000;
        miniPlayer.resetStartPosition(startOffset);
        progressBar.setProgress(0);
    }

    @Override
    public void onCursorDragStarted(View textView) {

        Log.e(LOG_TAG, "onDragStarts");
    }

    private void showMessage(String message) {
        AlertDialog.Builder messageBox = new AlertDialog.Builder(getActivity());
        messageBox.setMessage(message);
        messageBox.setPositiveButton(R.string.OK_Button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        messageBox.show();
    }

    /**
     * Turns milliseconds into whole seconds padded to two digits: 7000 gives "07" and 29999 gives
     * "29". Values of 100 seconds or more come out with three digits.
     */
    private String formatSeconds(int currentTime) {
        String value = String.valueOf(currentTime / 1000);
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }

    /**
     * Width in pixels of the text as drawn with the lyric view's own paint, so it depends on the
     * text size set in initFragmentView.
     */
    private int measureTextWidth(String content) {
        Log.e(LOG_TAG, "measureViewWidth");
        Rect bounds = new Rect();
        lyricsView.getPaint().getTextBounds(content, 0, content.length(), bounds);
        return bounds.width();
    }

    // Records for each lyric line how many extra screen rows it wraps onto.
    private void computeLineSegments() {

        Log.e(LOG_TAG, "modifyAllLyricsLine");
        int screenWidth = (int) DisplayUtils.getScreenWidth(getActivity());
        int lineIndex = 0;
        for (String lyricLine : lyricLines) {
            // Starts with the overflow beyond one screen width and takes off one width per extra
            // row. With a 1080 px screen, a 2500 px line gives 1420, then 340, then -740, so
            // partCount is 2.
            int spaceWidth = measureTextWidth(lyricLine) - screenWidth;
            int partCount = 0;
            while (spaceWidth > 0) {
                spaceWidth -= screenWidth;
                partCount++;
            }
            // The pair is added even when partCount is 0, which keeps one entry per lyric line so
            // mapCursorLine can walk them in order.
            Pair<Integer, Integer> linePart = new Pair<>(lineIndex, partCount);
            lineSegments.add(linePart);
            lineIndex++;
        }
    }

    /**
     * Builds the three-digit counter text from the selected length without spaces, and first
     * resets the hint and count colours to purple.
     */
    private String formatCount(String string) {
        hintView.setVisibility(View.INVISIBLE);
        hintView.setTextColor(getResources().getColor(R.color.material_purple));
        countView.setTextColor(getResources().getColor(R.color.material_purple));
        if (string.length() < 0) {
            return "0";
        }
        StringBuffer buffer = new StringBuffer();
        int length = getSelectedLength(string);
        if (length < 10) {
            buffer.append("00");
            buffer.append(String.valueOf(length));
        }
        if (length >= 10 && length < 100) {
            buffer.append("0");
            buffer.append(String.valueOf(length));
        }
        if (length == 100) {
            buffer.append("100");
        }
        // Past the 100-character limit the counter shows only the excess, padded to three digits
        // (105 gives "005", 250 gives "150"), and the hint appears with both texts in red.
        if (length > 100) {
            if (length < 110) {
                buffer.append("00");
                buffer.append(String.valueOf(length - 100));
            }
            if (length >= 110 && length < 200) {
                buffer.append("0");
                buffer.append(String.valueOf(length - 100));
            }
            if (length >= 200) {
                buffer.append(String.valueOf(length - 100));
            }
            hintView.setVisibility(View.VISIBLE);
            hintView.setTextColor(getResources().getColor(R.color.red));
            countView.setTextColor(getResources().getColor(R.color.red));
        }
        return buffer.toString();
    }

    /**
     * Requires at least 30 seconds of audio after the selection start, matching the preview
     * length. A 200 s track with the selection at 175 s leaves 25 s and fails.
     */
    private boolean hasEnoughTime() {
        final int duration = miniPlayer.getDuration() / 1000;
        int selectTime = getLyricTime();
        return duration - selectTime >= 30;
    }

    // Converts a displayed row index into the index of the lyric line it belongs to.
    private void mapCursorLine(final int fromLine) {
        currentLine = fromLine;
        if (lineSegments.isEmpty()) {
            return;
        }
        for (Pair<Integer, Integer> segement : lineSegments) {
            final int lineIndex = segement.first;
            if (currentLine > lineIndex) {
                final int partIndex = segement.second;
                currentLine = currentLine - Math.min(partIndex, currentLine - lineIndex);
            }
        }
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The lists must exist before the parser fills them and before computeLineSegments runs at
        // the end of this method.
        timeLines = new ArrayList<>();
        lyricLines = new ArrayList<>();
        lineSegments = new ArrayList<>();

        prefs = new FeelingWallSharedPreferences();
        prefs.restoreData(getActivity());
        startCursorLine = prefs.getCursorStartPosition();
        endCursorLine = prefs.getCursorEndPosition();
        lyricsText = LyricUtility.parseFeelingWallLyric(prefs.getLyrics(), timeLines, lyricLines);

        progressBar = (SeekBar) rootView.findViewById(R.id.sb_time);

        lyricsView = (SelectableTextView) rootView.findViewById(R.id.stv_lyric_list_text);
        lyricsView.setOnCursorStateChangedListener(this);
        lyricsView.setText(lyricsText);
        lyricsView.setDefaultSelectionColor(getResources().getColor(R.color.material_purple_light));
        lyricsView.setTextSize(13);
        lyricsView.setTextColor(getResources().getColor(R.color.white));
        // A double tap changes the selection just as dragging does, so it repeats the same
        // cursor-change refresh.
        lyricsView.setOnDoubleClickListener(new SelectableTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {

                countView.setText(formatCount(String.valueOf(lyricsView.getSelectionInfo().getSelectedText())));
                mapCursorLine(lyricsView.getStartCursorLine());
                startOffset = getLyricTime() * 1000;
                miniPlayer.resetStartPosition(startOffset);
                progressBar.setProgress(0);
            }
        });

        playButton = (ImageButton) rootView.findViewById(R.id.ibtn_start_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is refused when the selection holds nothing but spaces or too little audio
                // remains; otherwise the button toggles between play and pause.
                if (getSelectedLength(String.valueOf(lyricsView.getSelectionInfo().getSelectedText())) <= 0) {
                    showMessage(getResources().getString(R.string.FeelingWall_Lyrics_None));
                } else if (!hasEnoughTime()) {
                    showMessage(getResources().getString(R.string.FeelingWall_Lyrics_Time_Short));
                } else {
                    if (miniPlayer.isPlaying()) {
                        miniPlayer.pauseMusic();
                    } else {
                        miniPlayer.playMusic();
                    }
                }
            }
        });
        miniPlayer = new MiniMediaPlayer(getActivity(), playButton,
                R.drawable.ic_mini_player_play,
                R.drawable.ic_mini_player_pause);
        miniPlayer.setOnPositionUpdateListener(new MiniMediaPlayer.OnPositionUpdateListener() {
            @Override
            public boolean onPositionUpdate(MediaPlayer mp, int position) {
                if (!isFragmentAlive()) {
                    return false;
                }
                // Progress is the player position relative to startOffset. Once 30 s have played,
                // the preview jumps back to its start, so it loops over the first 30 seconds of
                // the selection. False is returned once the fragment is no longer alive.
                int playTime = position - startOffset;
                progressBar.setProgress(playTime);
                if (playTime >= 30 * 1000) {
                    progressBar.setProgress(0);
                    miniPlayer.resetStartPosition(startOffset);
                }
                return true;
            }
        });

        currentTimeText = (TextView) rootView.findViewById(R.id.tv_current_duration);
        durationText = (TextView) rootView.findViewById(R.id.tv_all_duration);
        progressBar = (SeekBar) rootView.findViewById(R.id.sb_time);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentTimeText.setText(formatSeconds(progress));
                // At the 30 s mark the label shows "00", in step with the preview restarting from
                // the beginning.
                if (progress >= 30 * 1000) {
                    currentTimeText.setText(formatSeconds(0));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek bar values are relative to the selection, so a drag to 12000 seeks to
                // startOffset plus 12 s.
                miniPlayer.seekTo(startOffset + seekBar.getProgress());
            }
        });


        hintView = (TextView) rootView.findViewById(R.id.tv_inspiration_hint);
        countView = (TextView) rootView.findViewById(R.id.tv_inspiration_number);

        lyricsContainer = (LinearLayout) rootView.findViewById(R.id.layout_inspiration_container);
        cancelButton = (ImageButton) rootView.findViewById(R.id.iv_inspiration_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel releases the player and returns to the caller without writing anything to
                // the preferences.
                miniPlayer.releaseMusic();
                lyricsView.hideCursors();
                Bundle resultArgs = JumpArgs.buildArgs(8001,
                        8000);
                resultListener.onResult(resultArgs);
            }
        });

        confirmButton = (ImageButton) rootView.findViewById(R.id.iv_inspiration_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm checks the limits in this order: more than 100 non-space characters,
                // then an empty selection, then less than 30 s of audio left.
                if (getSelectedLength(String.valueOf(lyricsView.getSelectionInfo().getSelectedText())) > 100) {
                    showMessage(getResources().getString(R.string.FeelingWall_Lyrics_Too_Long));
                } else if (getSelectedLength(String.valueOf(lyricsView.getSelectionInfo().getSelectedText())) <= 0) {
                    showMessage(getResources().getString(R.string.FeelingWall_Lyrics_None));
                } else if (!hasEnoughTime()) {
                    showMessage(getResources().getString(R.string.FeelingWall_Lyrics_Time_Short));
                } else {
                    miniPlayer.releaseMusic();
                    // The selected text, both cursor positions and the start second are stored
                    // together and persisted with saveData; initFragmentView reads them back
                    // through restoreData.
                    prefs.setLyricsPart(String.valueOf(lyricsView.getSelectionInfo().getSelectedText()));
                    prefs.setCursorStartPosition(lyricsView.getCursorStartPosition());
                    prefs.setCursorEndPosition(lyricsView.getCursorEndPosition());
                    prefs.setSongStartSecond(getLyricTime());
                    prefs.saveData(getActivity());
                    lyricsView.hideCursors();
                    Bundle resultArgs = JumpArgs.buildArgs(8001,
                            8000);
                    resultListener.onResult(resultArgs);
                }
            }
        });

        // The lyric container is sized to the full screen width and a fifth of the screen height.
        float width = DisplayUtils.getScreenWidth(getActivity());
        float height = DisplayUtils.getScreenHeight(getActivity()) * 0.2f;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int) height);
        lyricsContainer.setLayoutParams(layoutParams);

        // Runs last because measuring uses the lyric view's paint after the text size has been
        // set.
        computeLineSegments();
    }

    @Override
    protected void updateFragmentView(Bundle arguments) {
        Log.e(LOG_TAG, "updateFragmentView");
        setActionBarState(false, false);

        // Posted so the selection is made after the view has been laid out; the activity check
        // skips this work if the screen is already going away.
        lyricsView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                lyricsView.selectText(startCursorLine, endCursorLine);
                lyricsView.showSelectedText();

                mapCursorLine(lyricsView.getStartCursorLine());
                startOffset = getLyricTime() * 1000;
                // The audio file is loaded starting at the selection's line time, and the bar then
                // spans the 30-second preview in milliseconds.
                miniPlayer.loadMusic(getActivity().getFilesDir().getAbsolutePath() + File.separator + "play_c.mp3", startOffset);
                progressBar.setMax(30 * 1000);
                countView.setText(formatCount(String.valueOf(lyricsView.getSelectionInfo().getSelectedText())));
            }
        });

        for (String time : timeLines) {
            Log.e(LOG_TAG, time + "\n");
        }
        for (String lyric : lyricLines) {
            Log.e(LOG_TAG, lyric + "\n");
        }
    }

    @Override
    public boolean handleBackPressed() {

        // Back behaves like cancel: the player is released, the same result is sent without
        // saving, and true is returned.
        miniPlayer.releaseMusic();
        Bundle resultArgs = JumpArgs.buildArgs(8001,
                8000);
        resultListener.onResult(resultArgs);
        return true;
    }

    /**
     * Returns the start second of the lyric line in currentLine. It returns 0 when there are no
     * times, when the index is past the end, or when that line has no timestamp, so such
     * selections play from the beginning.
     */
    public int getLyricTime() {

        if (timeLines.size() == 0) {
            return 0;
        }
        if (currentLine >= timeLines.size()) {
            return 0;
        }
        String timeLine = timeLines.get(currentLine);
        if (TextUtils.isEmpty(timeLine)) {
            return 0;
        }
        return TimeUtils.parseTimeToSeconds(timeLine);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lyricsView.hideCursors();
        miniPlayer.releaseMusic();
    }

    /**
     * Character count that ignores the spaces inside the selection; every limit check and the
     * counter use it.
     */
    private int getSelectedLength(String lyrics) {
        return lyrics.length() - lyricsView.getSelectedSpaceCount();
    }


}
