/*
 * Plain data holder for a live-stream response, meant to be filled by Gson: status, code and
 * message strings plus a nested Data object with playback flags, previous and next episode links,
 * stream lists, subtitles and timing strings.
 */
package com.melnolin.livestream;

import java.util.ArrayList;

public class FVLiveStream {
    public String status;
    public String code;
    public String message;
    public Data data;

    //output message
    public static String describe(FVLiveStream result) {
        // Returns an empty string for any argument, including null, so the parser's log line from
        // this call is always empty.
        String describe = "";
        return describe;
    }

    /**
     * Strings start empty rather than null; data stays null until deserialisation supplies it, and
     * callers of the parser check for that case.
     */
    public FVLiveStream() {
        status = "";
        code = "";
        message = "";
        data = null;
    }

    /**
     * Non-static inner class, so each Data instance is tied to an enclosing FVLiveStream; the list
     * element types below are inner classes too.
     */
    public class Data {
        public String startTime;
        public String vodType;

        public boolean isMultiView;
        public boolean enableAirPlay;
        public boolean enableChromecast;

        public boolean haveLastEpisode;
        public boolean haveNextEpisode;
        public boolean haveSubtitle;

        public String lastSid;
        public String lastCid;
        public String lastEpisodeName;
        public String nextSid;
        public String nextCid;
        public String nextEpisodeName;

        public String liveStreamPhoto;
        public String liveStreamEndTime;
        public String liveStreamStartTime;

        public String streaming;
        public ArrayList<StreamingScene> streamingListScene;
        public ArrayList<StreamingPerson> streamingListPerson;

        public ArrayList<Track> trackList;
        public ArrayList<Subtitle> subtitleList;
        public String rule;
    }

    public class StreamingScene {
        public String streamingId;
        public String streamingUrl;
    }

    public class StreamingPerson {
        public String streamingId;
        public String streamingUrl;
        public String imageUrl;
    }

    /**
     * Declares no fields, so any JSON keys under trackList entries have nowhere to go.
     */
    public class Track {

    }

    public class Subtitle {
        public String name;
        public String url;
    }
}
