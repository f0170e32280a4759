package com.melnolin.model;

import com.tordenia.rss.model.RSSChannel;
import com.tordenia.rss.model.RSSItem;

/**
 * A podcast episode kept in the "listen later" list (podcast_waiting_to_listen). It holds its
 * channel with the one episode, so the episode can be played from the list (getRssItem).
 */
public class PodcastWaitingToListen {
    private String channelId;
    private String feedUrl;
    private String channelTitle;
    private String author;
    private String itemTitle;
    private String guid;
    private String imageUrl;
    private RSSChannel channel;
    private String userId;
    private int progress;

    public PodcastWaitingToListen() {
    }

    /**
     * The episode at position of the channel. The stored channel keeps only that episode, at
     * position 0.
     */
    public static PodcastWaitingToListen fromChannel(RSSChannel channel, int position) {
        PodcastWaitingToListen waitingToListen = new PodcastWaitingToListen();
        waitingToListen.setChannelId(channel.getMelnolin_PodcastId());
        waitingToListen.setFeedUrl(channel.getMelnolin_RSSFeedUrl());
        waitingToListen.setChannelTitle(channel.getTitle());
        waitingToListen.setAuthor(channel.getiTunes_Author());
        waitingToListen.setImageUrl(channel.getiTunes_Image_Href());
        RSSItem item = RSSChannel.getRSSItem(channel, position);
        if (item != null) {
            waitingToListen.setItemTitle(item.getTitle());
            waitingToListen.setGuid(item.getGUID());
        }
        waitingToListen.setChannel(RSSChannel.cloneRSSChannelWithOneRSSItem(channel, position));
        return waitingToListen;
    }

    public RSSChannel getRssItem() {
        return channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getGuid() {
        return guid;
    }

    public String getItemId() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public RSSChannel getChannel() {
        return channel;
    }

    public void setChannel(RSSChannel channel) {
        this.channel = channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
