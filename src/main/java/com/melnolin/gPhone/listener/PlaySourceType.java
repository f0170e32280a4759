/*
 * Names fourteen sources a song play can come from; the constants carry no fields or behaviour.
 */
package com.melnolin.gPhone.listener;

public enum PlaySourceType {
    NONE,
    SEARCH_RESULT_All_SONG,
    SEARCH_RESULT_SONG,
    SINGER_HOT_SONG,
    HOT_SONG,
    ALBUM,
    PLAYLIST,
    JFYRec,
    RECENTLY,

    ALL_MY_SONG,
    ALL_MY_SONG_ALBUM,
    ALL_MY_SONG_SINGER,
    COLLECT_SONG,

    LOCAL_SONG
    ;
}
