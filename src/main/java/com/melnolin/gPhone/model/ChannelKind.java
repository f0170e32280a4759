/*
 * Serializable holder for one group of channels: its title, a total count, its ordering value and
 * its Channel list. Fields are only set and read, and nothing here keeps channelKindTotals equal
 * to the list size.
 */
package com.melnolin.gPhone.model;

import com.melnolin.model.Channel;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelKind implements Serializable {
	private String channelKindTitle;
	private int		channelKindTotals;
	/**
	 * This is null until setChannelList is called, and serialising it needs Channel to be
	 * serializable.
	 */
	private ArrayList<Channel> channelList;
	private int channelKindOrder;
	
	public String getChannelKindTitle() {
		return channelKindTitle;
	}
	public void setChannelKindTitle(String channelKindTitle) {
		this.channelKindTitle = channelKindTitle;
	}
	public int getChannelKindTotals() {
		return channelKindTotals;
	}
	public void setChannelKindTotals(int channelKindTotals) {
		this.channelKindTotals = channelKindTotals;
	}
	public ArrayList<Channel> getChannelList() {
		return channelList;
	}
	public void setChannelList(ArrayList<Channel> channelList) {
		this.channelList = channelList;
	}

	public int getChannelKindOrder() {
		return channelKindOrder;
	}
	public void setChannelKindOrder(int channelKindOrder) {
		this.channelKindOrder = channelKindOrder;
	}
	
}
