/*
 * Pin service for hot-chart categories. initData runs from the base constructor and turns each
 * entry of the hot_catalog string array into a type-2 PinItem, swapping in the stored pin when one
 * matches by id and type. getPinItem looks up one category's stored pin or builds an unselected
 * one with a chart param.
 */
package com.melnolin.gPhone.service.local;

import android.content.Context;
import android.database.Cursor;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 熱門排行的釘選服務
 * 
 *
 */
public class HotListService extends AbstractPinService {

	public static HotListService getInstance(Context context) {
		return new HotListService(context);
	}

	private HotListService(Context context) {
		super(context);
	}
	
	protected void initData() {
		pinList = new ArrayList<PinItem>();
		String[] catAry = context.getResources().getStringArray(R.array.hot_catalog);

		if (catAry != null) {
			@SuppressWarnings("unused")
			HashMap<String, String> catHashMap = new HashMap<String, String>();
			Cursor c = MelnolinContentManager.listPinsByType(context.getContentResolver(), 2);
			ArrayList<PinItem> itemList = new ArrayList<PinItem>();
			
			if (c != null && c.moveToFirst()) {
				do {
					itemList.add(new PinItem(c));
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}

			for (int i = 0; i < catAry.length; i++) {
				// Each entry must hold a comma because ary[1] is read. "12,Top" gives id "12" and
				// title "Top", and any parts past the second are ignored.
				String[] ary = catAry[i].split(",");
				PinItem item = PinItem.Factory(context, 2, ary[0], ary[1]);
				item.setSelected(false);
				
				// 若有釘選, 則更換為釘選的資料且設定為選取狀態				
				for(PinItem itemTmp : itemList) {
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
	 * @param kindId
	 * @param subTitle
	 * @return PinItem
	 */
	public PinItem getPinItem(String kindId, String subTitle) {		
		PinItem item = null;
		Cursor c = MelnolinContentManager.listPinsByTypeAndCatid(context.getContentResolver(), 2, kindId);
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
			item.setSelected(true);
		} else {
			item = new PinItem();
			item.setType(2);
			item.setId(kindId);
			item.setSubTitle(subTitle);
			item.setTitle(context.getResources().getString(R.string.TITLE_HotList));
			
			// For kindId "12" the param is "type=playlist_rank&kind=12".
			String param = "type=playlist_rank&kind="+kindId;
			item.setTag("online_playlist");
			item.setParam(param);
			item.setRedirectType(1);	
			item.setSelected(false);	
		}
		
		// The cursor is closed after either branch, once the row has been read.
		if (c != null) {
			c.close();
		}
		return item;
	}
}
