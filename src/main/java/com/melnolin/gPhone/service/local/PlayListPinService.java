/*
 * Pin service for recommended playlists. The factory stores a PlayList list, and initData maps it,
 * in order, to type-3 PinItems built from each playlist's id and title. Where a stored pin matches
 * by id and type, that pin is used instead, marked selected. getPinItem returns the stored type-3
 * pin for a playlist id, or an unselected item pointing at that playlist's info.
 */
package com.melnolin.gPhone.service.local;

import android.content.Context;
import android.database.Cursor;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.model.PlayList;
import com.melnolin.gPhone.provider.MelnolinContentManager;

import java.util.ArrayList;

/**
 * 推薦播放清單的釘選服務
 * 
 *
 */
public class PlayListPinService extends AbstractPinService {
	private ArrayList<PlayList> playList;

	public static PlayListPinService getInstance(Context context, ArrayList<PlayList> playList) {
		PlayListPinService service = new PlayListPinService(context, playList);
		
		return service;
	}

	private PlayListPinService(Context context, ArrayList<PlayList> playList) {
		// initData needs playList, so it is deferred past the base constructor and called once the
		// field is set.
		super(context, false);
		this.playList = playList;
		initData();
	}

	@Override
	protected void initData() {
		pinList = new ArrayList<PinItem>();
		// With a null list pinList stays empty; stored pins are read once and reused for every
		// playlist.
		if(playList != null) {
			ArrayList<PinItem> pinItemList = new ArrayList<PinItem>();
			Cursor c = MelnolinContentManager.listPinsByType(context.getContentResolver(), 3);

			if(c != null && c.moveToFirst()) {
				do {
					pinItemList.add(new PinItem(c));
				} while(c.moveToNext());
				c.close();
			} else if(c != null) {
				c.close();
			}				
			
			for(int i = 0, size = playList.size(); i < size; i++) {
				PinItem item = PinItem.Factory(context, 3, playList.get(i).getId(), playList.get(i).getTitle());
				item.setSelected(false);
				
				// 若有釘選, 則更換為釘選的資料且設定為選取狀態				
				for(PinItem itemTmp : pinItemList) {
					if (itemTmp.getId().equals(item.getId()) && itemTmp.getType() == item.getType()) {
						item = itemTmp;
						item.setSelected(true);
						break;
					}
				}				
				pinList.add(item);
			}			
		}
	}

	/**
	 * 取得釘選項目
	 * 
	 * @param playListId
	 * @param userName
	 * @return PinItem
	 */
	public PinItem getPinItem(String playListId, String userName) {		
		PinItem item = null;
		Cursor c = MelnolinContentManager.listPinsByTypeAndCatid(context.getContentResolver(), 3, playListId);
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
			item.setSelected(true);
			c.close();
		} else {
			if(c != null) {
				c.close();
			}
			item = new PinItem();
			item.setType(3);
			item.setId(playListId);
			item.setSubTitle(userName);
			item.setTitle(context.getResources().getString(R.string.TITLE_RecommandList));
			
			// For id "42" the param is "playlistid=42".
			String param = "playlistid="+playListId;
			item.setTag("playlist_info");
			item.setParam(param);
			item.setRedirectType(1);	
			item.setSelected(false);	
		}
		
		return item;
	}	
}
