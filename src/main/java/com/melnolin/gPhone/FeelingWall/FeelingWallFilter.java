/*
 * Describes one selectable editor option, which is either a filter entry (type 0) or a font entry
 * (type 1), and supplies the fixed starting list of options.
 */
package com.melnolin.gPhone.FeelingWall;

import java.util.ArrayList;

public class FeelingWallFilter {
    public int    index;
    public String name;    
    public int    type;       // 0.FilterType, 1.Font
    public String assetName;
    
    public FeelingWallFilter(int index, String name, int type, String assetName) {
        this.index     = index;
        this.name      = name;
        this.type      = type;
        this.assetName = assetName;
    }
    
    /**
     * Builds a new list on every call, so callers may change it freely. Index 0 is the single
     * "default" filter entry, and indices 1 to 4 are font file names with type 1. Every entry has
     * an empty assetName.
     */
    public static ArrayList<FeelingWallFilter> getDefaultFilters() {
        ArrayList<FeelingWallFilter> resultList = new ArrayList<FeelingWallFilter>();
        resultList.add(new FeelingWallFilter(0, "default", 0, ""));
        resultList.add(new FeelingWallFilter(1, "FatCow.ttf", 1, ""));
        resultList.add(new FeelingWallFilter(2, "Kelvinch-Bold.otf", 1, ""));
        resultList.add(new FeelingWallFilter(3, "Kelvinch-Roman.otf", 1, ""));
        resultList.add(new FeelingWallFilter(4, "Qarmic_sans_Abridged.ttf", 1, ""));
        return resultList;
    }
    
}
