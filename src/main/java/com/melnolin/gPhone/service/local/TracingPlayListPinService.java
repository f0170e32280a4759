/*
 * Pin service for the songs of a tracing-star playlist. The factory wraps a song list, and
 * initData maps it, in order, to type-9 PinItems. Each item is replaced by its stored pin, marked
 * selected, when the id and type match. The instance methods find the stored type-9 pin by
 * playlist id to return it or an unselected fallback, rewrite its subtitle, or delete it.
 */
package com.melnolin.gPhone.service.local;

import android.content.Context;
import android.database.Cursor;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;

import java.util.ArrayList;

/**
 * 追星播放清單的釘選服務
 * 
 *
 */
public class TracingPlayListPinService extends AbstractPinService {
	private ArrayList<Song> playList;

	public static TracingPlayListPinService getInstance(Context context, ArrayList<Song> playList) {
		TracingPlayListPinService service = new TracingPlayListPinService(context, playList);
		
		return service;
	}

	private TracingPlayListPinService(Context context, ArrayList<Song> playList) {
		// initData is deferred until playList is assigned, which keeps it from reading a null
		// list.
		super(context, false);
		this.playList = playList;
		initData();
	}

	@Override
	protected void initData() {
		pinList = new ArrayList<PinItem>();
		if(playList != null) {
			ArrayList<PinItem> pinItemList = new ArrayList<PinItem>();
			// All type-9 pins are fetched once, and the cursor is closed whether or not it had
			// rows.
			Cursor c = MelnolinContentManager.listPinsByType(context.getContentResolver(), 9);
			if(c != null && c.moveToFirst()) {
				do {
					pinItemList.add(new PinItem(c));
				} while(c.moveToNext());
			}
			if(c != null) c.close();
			
			for(int i = 0, size = playList.size(); i < size; i++) {
				PinItem item = PinItem.Factory(context, 9, playList.get(i).getSongId(), playList.get(i).getTitle());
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
		Cursor c = MelnolinContentManager.listPinsByTypeAndCatid(context.getContentResolver(), 9, playListId);
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
			item.setSelected(true);
			c.close();
		} else {
			if (c != null) c.close();
			item = new PinItem();
			item.setType(9);
			item.setId(playListId);
			item.setSubTitle(userName);
			item.setTitle(context.getResources().getString(R.string.TITLE_CustomList));
			
			// For id "42" the param is "playlistid=42", and the title comes from TITLE_CustomList.
			String param = "playlistid="+playListId;
			item.setTag("myplaylist_info");
			item.setParam(param);
			item.setRedirectType(1);	
			item.setSelected(false);	
		}
		
		return item;
	}	
	
	/**
	 * 更新釘選項目
	 * 
	 * @param playListId
	 * @param subTitle
	 */
	public void updatePinItem(String playListId, String subTitle) {		
		PinItem item = null;
		Cursor c = MelnolinContentManager.listPinsByTypeAndCatid(context.getContentResolver(), 9, playListId);
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
		} 
		if (c != null) c.close();
		// No matching row means no update. Otherwise every content value of the first row is
		// written back with the new subtitle, keyed by seq.
		if(item != null) {
			item.setSubTitle(subTitle);
			MelnolinContentManager.updatePin(context.getContentResolver(), item.getSeq(), item.getContentValues());
		}
	}	
	
	/**
	 * 刪除釘選項目
	 * 
	 * @param playListId
	 */
	public void deletePinItem(String playListId) {		
		Cursor c = MelnolinContentManager.listPinsByTypeAndCatid(context.getContentResolver(), 9, playListId);
		if (c != null && c.moveToFirst()) {
			// The row is turned into a PinItem so its seq can serve as the delete key; only the
			// first match is removed.
			PinItem item = new PinItem(c);
			MelnolinContentManager.deletePin(context.getContentResolver(), item.getSeq());
		} 
		if (c != null) c.close();
	}		
	
}
