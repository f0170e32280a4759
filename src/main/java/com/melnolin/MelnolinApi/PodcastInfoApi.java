/*
 * Loads a podcast RSS channel in the background and tags it with the podcast's name and feed URL.
 * The channel is then reported twice: once from inside doInBackground and once from onPostExecute.
 */
package com.melnolin.MelnolinApi;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.rss.model.RSSChannel;

import dialog.DialogHelper;
import rss.RssFeedLoader;

public class PodcastInfoApi extends SimulateAsyncTask<String, Integer, RSSChannel> {
	@Override
	public String getTaskName() {
		return PodcastInfoApi.class.getSimpleName();
	}

	private Context context;
	private ApiCallback callback;
	private AlertDialog dialog = null;
	private String podcastName;
	private String feedUrl;
	private boolean showProgress;
	
	public interface ApiCallback {
		public void onChannelLoaded(RSSChannel channel);
		public void onChannelReady(RSSChannel channel);
	}
	
	public PodcastInfoApi(Context context, String name, String feedUrl, boolean showProgress) {
		this.context = context;
		this.podcastName = name;
		this.feedUrl = feedUrl;
		this.showProgress = showProgress;
	}
	
	/**
	 * Wraps RssFeedLoader.loadChannel; any exception is printed and yields null.
	 */
	public static RSSChannel fetchChannel(Context context, String feedUrl) {
		try {
			return RssFeedLoader.loadChannel(context, feedUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	@Override
	protected RSSChannel doInBackground(String... arg0) {
		// The varargs are ignored; the name and feed URL come from the constructor, and if either
		// one is empty the fetch is skipped.
		if (TextUtils.isEmpty(podcastName)||TextUtils.isEmpty(feedUrl)) {
			return null;
		}
		RSSChannel channel = fetchChannel(context, feedUrl);
		if (channel == null) {
			return null;
		}
		channel.setPodcastInfo(podcastName, feedUrl);
		// onChannelReady is called within doInBackground, before the dialog closes, and never
		// receives null. onChannelLoaded follows in onPostExecute and also receives null when the
		// load was skipped or failed.
		if (callback != null) {
			callback.onChannelReady(channel);
		}
		return channel;
	}
	
	@Override
	protected void onPostExecute(RSSChannel channel) {
		if (showProgress) {
			dialog = DialogHelper.toggleLoading(context, dialog, false);
		}
		if (callback != null) {
			callback.onChannelLoaded(channel);
		}
	}
	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog = DialogHelper.toggleLoading(context, dialog, true);
		}
	}

	public void setCallback(ApiCallback callback) {
		this.callback = callback;
	}
}
