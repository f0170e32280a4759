/*
 * Splits a song list by guid into one list with a single song per guid and one list with every
 * repeated occurrence, and flags whether any repeat exists. The constructor does the whole split
 * once, so the flag and the partitions describe the list as it was passed in. getPartitions and
 * getGroups return the same two-element list: index 0 holds the kept songs and index 1 the
 * repeats.
 */
package com.melnolin.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DuplicateSongSplitter {

    private boolean duplicated = false;
    private ArrayList<ArrayList<Song>> partitions = null;

    /**
     * songs must not be null, since the loop in partitionSongs iterates it. Index 1 always exists
     * because partitionSongs adds both lists.
     */
    public DuplicateSongSplitter(ArrayList<Song> songs) {
        partitions = partitionSongs(songs);
        if (partitions.get(1).size() > 0) {
            duplicated = true;
        }
    }

    /**
     *
     * @param songs
     * @return first is songs and second is duplicated songs
     */
    private ArrayList<ArrayList<Song>> partitionSongs(ArrayList<Song> songs) {
        // Removing and reinserting a repeated guid moves it to the end of the insertion order, and
        // the later song object replaces the earlier one. Guids a, b, a give kept [b, a(second)]
        // and repeats [a(second)]. Guids a, a, a give kept [a(third)] and repeats [a(second),
        // a(third)].
        LinkedHashMap<String, Song> songMap = new LinkedHashMap<String, Song>();
        ArrayList<Song> dupList = new ArrayList<Song>();
        for (Song song : songs) {
            if (!songMap.containsKey(song.getGuid())) {
                songMap.put(song.getGuid(), song);
            } else {
                songMap.remove(song.getGuid());
                songMap.put(song.getGuid(), song);
                dupList.add(song);
            }
        }
        ArrayList<ArrayList<Song>> result = new ArrayList<ArrayList<Song>>();
        ArrayList<Song> rst = new ArrayList<Song>(songMap.values());
        result.add(rst);
        result.add(dupList);
        return result;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public ArrayList<ArrayList<Song>> getPartitions() {
        return partitions;
    }

    public ArrayList<ArrayList<Song>> getGroups() {
        return getPartitions();
    }
}
