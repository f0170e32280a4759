package com.melnolin.gPhone.model;

import java.io.Serializable;

/**
 * Serializable custom song menu entry. songIds and sortIds are comma-separated strings.
 */
public class CustomSongMenuChildList implements Serializable {

    private String title;
    private String id;
    private String songIds;
    private String sortIds; // 返回歌曲在列表中的顺序

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the songIds
     */
    public String getSongIds() {
        return songIds;
    }

    /**
     * @param songIds the songIds to set
     */
    public void setSongIds(String songIds) {
        this.songIds = songIds;
    }

    /**
     * @return the sortIds
     */
    public String getSortIds() {
        return sortIds;
    }

    /**
     * @param sortIds the sortIds to set
     */
    public void setSortIds(String sortIds) {
        this.sortIds = sortIds;
    }

    /**
     * @return the sortIdsArray
     */
    public String[] getSortIdsArray() {
        // "3,1,2" gives ["3","1","2"]. A null sortIds yields an empty array through the catch.
        String[] ret = new String[0];

        try {
            ret = sortIds.split(",");
        } catch (Exception e) {
            // swallow
        }

        return ret;
    }

    /**
     * @return the songidsArray
     */
    public String[] getSongIdsArray() {
        // A null songIds yields an empty array, and trailing empty entries are dropped by split.
        String[] ret = new String[0];

        try {
            ret = songIds.split(",");
        } catch (Exception e) {
            // swallow
        }

        return ret;
    }

}
