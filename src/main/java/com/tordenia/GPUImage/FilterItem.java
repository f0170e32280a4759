/*
 * One entry in a filter picker, pairing a display name and a preview drawable id with the
 * FilterType to build; enabled starts at 1.
 */
package com.tordenia.GPUImage;

public class FilterItem {
    public String name;
    public FilterType filterType;
    public int drawableId;
    public int enabled;

    public FilterItem(String name, FilterType filterType, int
            drawableId) {
        this.name = name;
        this.filterType = filterType;
        this.drawableId = drawableId;
        this.enabled = 1;
    }
}
