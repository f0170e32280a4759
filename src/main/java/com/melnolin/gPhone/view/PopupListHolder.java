/*
 * Pairs a popup window with the RecyclerView it shows and gives typed access to that list's
 * adapter.
 */
package com.melnolin.gPhone.view;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;

public class PopupListHolder {
	
	private RecyclerView recyclerView;
	private PopupWindow popupWindow;
	
	public PopupListHolder(PopupWindow pw, RecyclerView rv) {
		this.recyclerView = rv;
		this.popupWindow = pw;
	}

	/**
	 * Returns null when there is no RecyclerView, no adapter, or an adapter of another type, so
	 * callers must null-check the result.
	 */
	public RecyclerViewListAdapter getListAdapter() {
		if (recyclerView == null) {
			return null;
		}
		
		if (recyclerView.getAdapter() == null) {
			return null;
		} else {
			if (recyclerView.getAdapter() instanceof RecyclerViewListAdapter) {
				return (RecyclerViewListAdapter) recyclerView.getAdapter();
			} else {
				return null;
			}
		}
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
}
