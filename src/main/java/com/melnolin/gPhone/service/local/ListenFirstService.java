/*
 * Pin service for the listen-first categories. Construction runs initData at once, turning each
 * new_catalog entry into a type-1 PinItem and replacing it with the stored pin when one matches.
 * getPinItem returns the stored pin for a category, or builds an unselected one whose param and
 * redirect type depend on the category id.
 */
package com.melnolin.gPhone.service.local;

import android.content.Context;
import android.database.Cursor;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;

import java.util.ArrayList;

/**
 * 聽先選的釘選服務
 * 
 *
 */
public class ListenFirstService extends AbstractPinService {

	public ListenFirstService(Context context) {
		super(context);
	}
	
	/**
	 * Returns the list initData built, which is empty when the catalog array is null.
	 */
	public ArrayList<PinItem> getList() {
		return pinList;
	}	
	
	@Override
	protected void initData() {
		pinList = new ArrayList<PinItem>();
		String[] catAry = context.getResources().getStringArray(R.array.new_catalog);
		
		if (catAry != null) {
			Cursor c = MelnolinContentManager.listPinsByType(context.getContentResolver(), 1);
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
				// "5,Name" yields id "5" and title "Name"; each entry needs a comma.
				String[] ary = catAry[i].split(",");
				PinItem item = PinItem.Factory(context, 1, ary[0], ary[1]);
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
		String param = "";
		Cursor c = MelnolinContentManager.listPinsByTypeAndCatid(context.getContentResolver(), 1, kindId);
		ArrayList<PinItem> itemList = new ArrayList<PinItem>();
		
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
			item.setSelected(true);
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			item = new PinItem();
			item.setType(1);
			item.setId(kindId);
			item.setTitle(context.getResources().getString(R.string.TITLE_ListenFirst));
			item.setSubTitle(subTitle);
			
			// 編號99使用 playlist_pre 參數
			if("99".equals(kindId)) {
				param = "type=playlist_pre";
				item.setTag("online_playlist");
				item.setParam(param);
				item.setRedirectType(1);
			} else {
				param = "type=playlist_album&kind="+kindId;
				item.setTag("online_playlist");
				item.setParam(param);
				item.setRedirectType(2);
			}
			item.setSelected(false);	
		}
		
		return item;
	}
}
