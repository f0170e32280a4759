/*
 * Holds a song list, a play order of song indexes and a cursor (startIndex) that is a position in
 * that order, so the current track is always songs.get(order.get(startIndex)). rebuildOrder
 * recreates the order whenever the list or the shuffle mode changes, then moves the cursor back to
 * the song it was given; this is how setSongs, setShuffle and removeSong keep the current track.
 * Repeat only changes what next, previous and peekNext do at either end of the order.
 */
package com.melnolin.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongQueue {

    private String tag = SongQueue.class.getSimpleName();

    private List<Song> songs;
    private List<Integer> order;
    /**
     * Position within order, not a song index; selectIndex maps a song index back to it.
     */
    private int startIndex;

    private boolean shuffle;
    private boolean repeat;


    public SongQueue(ArrayList<Song> songs, int startIndex, boolean shuffle, boolean repeat) {
        this.songs = new ArrayList<>();
        this.order = new ArrayList<>();
        this.startIndex = 0;

        this.shuffle = shuffle;
        this.repeat = repeat;

        setSongs(songs, startIndex);
    }

    /**
     * Takes a song index. With 4 songs and song 2, shuffle could give [2, 3, 0, 1] with the cursor
     * at 0, while plain order gives [0, 1, 2, 3] with the cursor at 2.
     */
    private void rebuildOrder(int startIndex) {
        order.clear();

        if(shuffle) {
            for (int i = 0; i < songs.size(); i++) {
                if(i != startIndex) {
                    order.add(i);
                }
            }
            Collections.shuffle(order);
            // The current song always stays first in a shuffled order.
            order.add(0, startIndex);
        } else {
            for(int i=0; i<songs.size(); i++) {
                order.add(i);
            }
        }

        selectIndex(startIndex);
    }

    /**
     * Moves the cursor to the first or last position of the existing order without reshuffling; on
     * an empty order the end case gives -1.
     */
    public void resetPosition(boolean start) {
        if(start) {
            startIndex = 0;
        } else {
            startIndex = order.size()-1;
        }
    }

    public int getCurrentIndex() {
        if (order == null || order.size() == 0) {
            return 0;
        }

        return order.get(startIndex);
    }

    public Song getCurrentSong() {
        try {
            if (order == null || startIndex >= order.size() || startIndex < 0 || songs == null || order.get(startIndex) >= songs.size()) {
                return null;
            }

            return songs.get(order.get(startIndex));
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int getSongCount() {
        if (getSongs() == null)
            return 0;

        return getSongs().size();
    }

    public ArrayList<Song> filterAvailable(ArrayList<Song> songs) {
        ArrayList<Song> newSongs = new ArrayList<>();
        for(int i=0; i<songs.size(); i++) {
            Song song = songs.get(i);
            if(song.isValidType()) {
                newSongs.add(song);
            }
        }
        return newSongs;
    }

    public boolean hasNext() {
        if(order.size() <= 0) {
            return false;
        } else {
            return startIndex + 1 < order.size();
        }
    }

    public boolean hasPrevious() {
        if(order.size() <= 0) {
            return false;
        } else {
            return startIndex - 1 >= 0;
        }
    }

    /**
     * At the end with repeat on, shuffle mode reshuffles around the song at position 0 before
     * wrapping, so each pass gets a new order. With repeat off it returns false and the cursor
     * stays on the last position.
     */
    public boolean next() {
        if(order.size() <= 0) {
            return false;
        } else {
            if (hasNext()) {
                startIndex++;
                return true;
            } else {
                if (repeat) {
                    if (shuffle) {
                        rebuildOrder(order.get(0));
                    }
                    startIndex = 0;
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public boolean selectIndex(int songIndex) {
        for(int i=0; i<order.size(); i++) {
            if(order.get(i) == songIndex) {
                startIndex = i;
                return true;
            }
        }

        return false;
    }

    /**
     * Wrapping backwards goes to the last position of the existing order and, unlike next, never
     * reshuffles.
     */
    public boolean previous() {
        if(order.size() <= 0) {
            return false;
        } else {
            if(hasPrevious()) {
                startIndex--;
                return true;
            } else {
                if(repeat){
                    startIndex = order.size()-1;
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Agrees with next: at the end with repeat on it returns the song at position 0, which stays
     * first when next reshuffles.
     */
    public Song peekNext() {
        if(order.size() <= 0 || songs.size() <= 0) {
            return null;
        }

        if(hasNext()) {
            return songs.get(order.get(startIndex + 1));
        } else {
            if(repeat) {
                return songs.get(order.get(0));
            }
        }

        return null;
    }

    /**
     * index is a song index. The current song index is read from the old order, then shifted down
     * if an earlier song went: current 5 with 2 removed gives 4, with 7 removed stays 5. Removing
     * the current song restarts from song 0. An out-of-range index throws at the first get, before
     * any change, and is only logged.
     */
    public void removeSong(int index) {
        try {
            Log.w(tag, "remove " + index + ": " + songs.get(index).getTitle());

            songs.remove(index);

            int currentIndex = order.get(startIndex);
            if (index == currentIndex) {
                rebuildOrder(0);
            } else {
                rebuildOrder(index < currentIndex ? currentIndex - 1 : currentIndex);
            }

            Log.w(tag, "start index: " + startIndex);
            Log.w(tag, order.toString());

            for(int i : order) {
                Log.w(tag, i + ": " + songs.get(i).getTitle());
            }

        } catch (IndexOutOfBoundsException ex) {
            Log.w(tag, "Invalid remove index: " + index);
        }
    }

    /**
     * The queue keeps the given list object itself, so removeSong also removes from the caller's
     * list.
     */
    public void setSongs(ArrayList<Song> songs, int startIndex) {
        this.songs = songs;
        rebuildOrder(startIndex);
    }

    /**
     * Rebuilds around the song under the cursor so playback stays on the same track; with shuffle
     * on it moves to position 0.
     */
    public void setShuffle(boolean value) {
        shuffle = value;
        if(order.size() > 0) {
            rebuildOrder(order.get(startIndex));
        }
    }

    public ArrayList<Song> getSongs() {
        return (ArrayList<Song>)songs;
    }

    public void setRepeat(boolean value) {
        repeat = value;
    }
}
