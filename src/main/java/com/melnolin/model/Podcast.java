/*
 * Represents one podcast with id, title, author, image URL, feed URL, summary and episode count,
 * and carries it through parcels. fromRssChannel builds one from an RSS channel, taking the id,
 * title, author, image and feed URL from the channel and always setting the summary to "" and the
 * count to 0. The alias getters getId, getName, getUserName and getCoverUrl return podcastId,
 * title, author and imageUrl.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordenia.rss.model.RSSChannel;

public class Podcast implements Parcelable {

    private String podcastId;

    private String title;

    private String author;

    private String imageUrl;

    private String feedUrl;

    private String summary;

    private int episodeCount;

    /**
     * Reads in writeToParcel order: six strings, then the int count.
     */
    public Podcast(Parcel in) {
        podcastId = in.readString();
        title = in.readString();
        author = in.readString();
        imageUrl = in.readString();
        feedUrl = in.readString();
        summary = in.readString();
        episodeCount = in.readInt();
    }

    /**
     * A null channel yields a Podcast with every string null and episodeCount 0, instead of an
     * exception.
     */
    public static Podcast fromRssChannel(RSSChannel rssChannel) {
        Podcast podcast = new Podcast();

        if (rssChannel == null) {
            return podcast;
        }

        podcast.setPodcastId(rssChannel.getMelnolin_PodcastId());
        podcast.setTitle(rssChannel.getTitle());
        podcast.setAuthor(rssChannel.getiTunes_Author());
        podcast.setImageUrl(rssChannel.getiTunes_Image_Href());
        podcast.setFeedUrl(rssChannel.getMelnolin_RSSFeedUrl());

        // The summary and count are fixed rather than taken from the channel, so a podcast built
        // here reports 0 episodes until setEpisodeCount is called.
        podcast.setSummary("");
        podcast.setEpisodeCount(0);

        return podcast;
    }

    /**
     * episodeCount is written last as an int, so reading must consume the six strings first.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(podcastId);
        out.writeString(title);
        out.writeString(author);
        out.writeString(imageUrl);
        out.writeString(feedUrl);
        out.writeString(summary);
        out.writeInt(episodeCount);
    }

    public String getAuthor() {
        return author;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int describeContents() {
        return 0;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }

        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };

    public Podcast() {

    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return podcastId;
    }

    public String getName() {
        return title;
    }

    public String getUserName() {
        return author;
    }

    public String getCoverUrl() {
        return imageUrl;
    }
}
