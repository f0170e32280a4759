package com.melnolin.model;

/**
 * A Song with local extras: its own songId, a second file path, a lyric path and album art.
 */
public class LocalSong extends Song {
    private long songId;
    private String filePath2;
    private String lyricPath;

    private String albumArt;

    public LocalSong() {

    }
 
   /**
    * Copies the shared Song fields one by one. songId, filePath2, lyricPath and albumArt are not
    * taken from the song and stay 0 or null until set.
    */
   public LocalSong(Song song) {
        setGuid(song.getGuid());

        setPodcastId(song.getPodcastId());
        setSubtitle(song.getSubtitle());
        setAlbum(song.getAlbum());
        setCopyright(song.getCopyright());
        setLanguage(song.getLanguage());
        setWebUrl(song.getWebUrl());
        setSourceUrl(song.getSourceUrl());
        setImageUrl(song.getImageUrl());
        setMediaUrl(song.getMediaUrl());
        setType(song.getType());
        setAuthor(song.getAuthor());
        setDescription(song.getDescription());
        setPubDate(song.getPubDate());
        setPosition(song.getPosition());
        setTitle(song.getTitle());
        setFileName(song.getFileName());
        setSourceType(song.getSourceType());

        setDuration(song.getDuration());

        setTags(song.getTags());
        setHash(song.getHash());
        setSampleRate(song.getSampleRate());
        setPlayCount(song.getPlayCount());
        setRating(song.getRating());

        setFeedUrl(song.getFeedUrl());
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public void setFilePath2(String filePath2) {
        this.filePath2 = filePath2;
    }

    /**
     * Overrides Song's getSongId with this class's own field, so it returns 0 until setSongId is
     * called.
     */
    @Override
    public long getSongId() {
        return songId;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getFilePath2() {
        return filePath2;
    }


    public void setSongId(long songId) {
        this.songId = songId;
    }
    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

}
