/*
 * Holds a group and track index pair, and containsTrack tests a list of such pairs for a match.
 */
package com.melnolin.livestream.multiview;

import java.util.ArrayList;

public class TrackPosition {
    public int groupIndex;
    public int trackIndex;
    public int lastIndex = -1;

    public TrackPosition(int groupIndex, int trackIndex) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    /**
     * Linear scan that stops at the first entry matching both indices. An empty list returns false
     * and a null list throws.
     */
    public static boolean containsTrack(ArrayList<TrackPosition> source, int groupIndex, int trackIndex) {
        for (TrackPosition entry : source) {
            if (entry.groupIndex == groupIndex && entry.trackIndex == trackIndex)
                return true;
        }
        return false;
    }
}
