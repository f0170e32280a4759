/*
 * Gson shapes for JSON blocks that the humming and music result models share: status, album,
 * artist, genre, external ids and external metadata. Every value is kept as the raw JSON string.
 */
package com.melnolin.ACRCloud;

public class ACRCloudResultCommonField {
    public class Status{
        public String msg;
        public String version;
        public String code;
    }

    public class Album{
        public String name;
        public String id;
    }

    public class Artist {
        public String name;
        public String id;
    }

    public class Genre {
        public String name;
    }

    public class ExternalIds {
        public String isrc;
        public String upc;
    }

    /**
     * The nested melnolin block is read by RecognizedSong, and its non-null values win over the
     * top-level ACRCloud fields.
     */
    public class ExternalMetadata {
        public Melnolin melnolin;
    }

    public class Melnolin {
        public Album album;
        public Track track;
        public Artist[] artists;
    }

    public class Track {
        public String name;
        public String id;
    }

}
