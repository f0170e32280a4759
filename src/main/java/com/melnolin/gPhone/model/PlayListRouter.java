/*
 * Steps through a song list in a play order kept apart from the list itself. mIndices holds
 * positions into mList, and mIndicesIndex points at the current entry of that order. Setting the
 * list, changing shuffle, or removing a song rebuilds the order through updateIndices, which then
 * moves the cursor back with moveToPosition. Moves and peeks wrap to the other end only when
 * circular mode is on.
 */
package com.melnolin.gPhone.model;

import com.melnolin.gPhone.util.Log;
import com.melnolin.model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayListRouter {
    private String TAG = PlayListRouter.class.getName();

    private List<Song> mList = new ArrayList<Song>();

    /**
     * Play order as positions into mList. In shuffle mode the first entry is the starting song,
     * followed by the rest in random order. mIndicesIndex indexes this list, not mList.
     */
    private List<Integer> mIndices = new ArrayList<Integer>();
    private int mIndicesIndex;

    private boolean mShuffle;
    private boolean mCircular;

    public PlayListRouter(ArrayList<Song> list, int startIndex, boolean shuffle, boolean circular) {
        mShuffle = shuffle;
        mCircular = circular;

        setPlayList(list, startIndex);
    }

    public void setPlayList(ArrayList<Song> list, int startIndex) {
        mList = list;

        updateIndices(startIndex);
    }

    public ArrayList<Song> getSongList() {
        return (ArrayList<Song>)mList;
    }

    public Song getSong() {
        Song song = null;

        // An empty list or an out-of-range cursor yields null here instead of an exception.
        try {
            song = mList.get(mIndices.get(mIndicesIndex));
        } catch (IndexOutOfBoundsException ex) { }

        return song;
    }

    public int getPlayIndex() {
        // Unlike getSong, this throws IndexOutOfBoundsException when the play order is empty.
        return mIndices.get(mIndicesIndex);
    }

    /**
     * Finds a list position inside the play order and points the cursor at it. When the position
     * is absent, the cursor keeps its old value and false is returned.
     */
    public boolean moveToPosition(int songIndex) {
        boolean found = false;

        for (int i = 0; i < mIndices.size(); i++) {
            if (mIndices.get(i) == songIndex) {
                mIndicesIndex = i;
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * At the last entry this wraps to 0 only in circular mode; otherwise it stays put and returns
     * false. An empty order never moves.
     */
    public boolean moveToNext() {
        boolean moved = true;

        if (mIndicesIndex + 1 < mIndices.size() && mIndices.size() > 0) {
            mIndicesIndex++;
        } else if (mCircular && mIndices.size() > 0) {
            mIndicesIndex = 0;
        } else {
            moved = false;
        }

        return moved;
    }

    public boolean moveToPrevious() {
        boolean moved = true;

        if (mIndicesIndex - 1 >= 0 && mIndices.size() > 0) {
            mIndicesIndex--;
        } else if (mCircular && mIndices.size() > 0) {
            mIndicesIndex = mIndices.size() - 1;
        } else {
            moved = false;
        }

        return moved;
    }

    /**
     * Makes the same choice as moveToNext but leaves the cursor alone. Returns null when there is
     * no next song.
     */
    public Song peekNextSong() {
        Song song = null;

        if (mIndicesIndex + 1 < mIndices.size() && mIndices.size() > 0) {
            song = mList.get(mIndices.get(mIndicesIndex + 1));
        } else if (mCircular && mIndices.size() > 0) {
            song = mList.get(mIndices.get(0));
        }

        return song;
    }

    /**
     * Example with 4 songs, shuffle on and startIndex 2: the loop collects [0,1,3] and shuffles
     * it, say to [3,0,1]. Prepending 2 gives [2,3,0,1], and the cursor lands on entry 0. Without
     * shuffle the order is [0,1,2,3] and the cursor lands on entry 2.
     */
    private void updateIndices(int startIndex) {
        mIndices.clear();

        if (mShuffle) {
            for (int i = 0; i < mList.size(); i++) {
                if (i != startIndex) {
                    mIndices.add(i);
                }
            }

            Collections.shuffle(mIndices);

            // Put the starting song at the top
            if (mList.size() > 0) {
                mIndices.add(0, startIndex);
            }
        } else {
            for (int i = 0; i < mList.size(); i++) {
                mIndices.add(i);
            }
        }

        moveToPosition(startIndex);
    }

    public void setShuffle(boolean shuffle) {
        mShuffle = shuffle;

        // Rebuilds around the song now playing, so switching shuffle keeps that song current.
        if (mIndices.size() > 0) {
            int startIndex = mIndices.get(mIndicesIndex);

            updateIndices(startIndex);
        }
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
    }

    public boolean isCircular() {
        return mCircular;
    }

    /**
     * An invalid index fails at the first mList.get, before anything is removed. After the
     * removal, positions above index shift down by one, so the playing position is adjusted before
     * rebuilding. For example, removing 1 while playing 3 rebuilds around 2, and removing the
     * playing song restarts at 0.
     */
    public void remove(int index) {
        try {
            Log.w(TAG, "remove " + index + ": " + mList.get(index).getTitle());

            mList.remove(index);

            int startIndex = mIndices.get(mIndicesIndex);

            if (index == startIndex) {
                updateIndices(0);
            } else if (index < startIndex) {
                updateIndices(startIndex - 1);
            } else if (index > startIndex) {
                updateIndices(startIndex);
            }

            Log.w(TAG, "start index: " + mIndicesIndex);

            Log.w(TAG, mIndices.toString());

            for (int i : mIndices) {
                Log.w(TAG, i + ": " + mList.get(i).getTitle());
            }
        } catch (IndexOutOfBoundsException ex) {
            Log.w(TAG, "Invalid remove index: " + index);
        }
    }

    public void append(Song song) { }
}
