/*
 * Gson model for a response whose metadata holds a "music" list. ResultParser picks it only when
 * no humming list is present, and RecognizedSong.fromMusic converts each entry.
 */
package com.melnolin.ACRCloud;

public class ACRCloudResultMusic {
    public static final String TAG = ACRCloudResultMusic.class.getSimpleName();

    public class Metadata {
        public String timestamp_utc;
        public Music[] music;
    }

    /**
     * There is no score field, so songs built by fromMusic keep an empty score.
     */
    public class Music {
        public String duration_ms;
        public ACRCloudResultCommonField.ExternalIds external_ids;
        public ACRCloudResultCommonField.Artist[] artists;
        public String acrid;
        public String title;
        public ACRCloudResultCommonField.Album album;
        public String play_offset_ms;
        public String release_date;
        public String label;
        public ACRCloudResultCommonField.ExternalMetadata external_metadata;
    }

    public ACRCloudResultCommonField.Status status;
    public Metadata metadata;
    public String result_type;
}
