/*
 * Holds a titled section with three song lists and a section type code in final fields. The lists
 * are stored by reference, so changes made through the caller's lists show up here.
 */
package com.melnolin.model;

import java.util.ArrayList;

public class SongSection {
    public final String title;
    public final ArrayList<Song> songsFirst;
    public final ArrayList<Song> songsSecond;
    public final ArrayList<Song> songsThird;
    public final int sectionType;

    public SongSection(String title, ArrayList<Song> songsFirst,
            ArrayList<Song> songsSecond, ArrayList<Song> songsThird,
            int sectionType) {
        this.title = title;
        this.songsFirst = songsFirst;
        this.songsSecond = songsSecond;
        this.songsThird = songsThird;
        this.sectionType = sectionType;
    }

}
