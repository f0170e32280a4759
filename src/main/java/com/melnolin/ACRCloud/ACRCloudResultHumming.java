/*
 * Gson model for a response whose metadata holds a "humming" list. ResultParser picks it when the
 * raw JSON contains that key, and RecognizedSong.fromHumming turns each entry into a song.
 */
package com.melnolin.ACRCloud;

public class ACRCloudResultHumming {
    public static final String TAG = ACRCloudResultHumming.class.getSimpleName();

    public class Metadata {
        public String timestamp_utc;
        public Humming[] humming;
    }

    public class Humming {
        public String duration_ms;
        public ACRCloudResultCommonField.ExternalIds external_ids;
        public ACRCloudResultCommonField.Artist[] artists;
        /**
         * A fraction as text. fromHumming parses it as a float, scales it by 100 and keeps the
         * integer part.
         */
        public String score;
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

}
