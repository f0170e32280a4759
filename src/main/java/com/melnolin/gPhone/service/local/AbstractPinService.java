/*
 * Base for pin services. A subclass fills pinList in initData by matching its own catalog against
 * pins stored through the pin content provider, and callers read the result via getList. Items are
 * added and removed through MelnolinContentManager, keyed by seq, with at most ten stored pins.
 * The static lookups return the stored pin marked selected when a matching row exists, or else a
 * new unselected item ready to add.
 */
package com.melnolin.gPhone.service.local;

import android.content.Context;
import android.database.Cursor;

import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.provider.PinContract;

import java.util.ArrayList;

public abstract class AbstractPinService implements IService<PinItem> {
	protected Context context;
	protected ArrayList<PinItem> pinList;

	/**
	 * Passing false defers initData so a subclass can first set the fields initData reads, then
	 * call it itself.
	 */
	protected AbstractPinService(Context context, boolean isInit) {
		this.context = context;
		if (isInit) {
			initData();
		}
	}

	protected AbstractPinService(Context context) {
		this(context, true);
	}

	protected abstract void initData();

	public ArrayList<PinItem> getList() {
		return pinList;
	}
	
	public boolean addPinItem(PinItem item) {
		boolean isSuccess = false;
		// The current pin count gates the insert: with 9 stored the item is added, while with 10
		// nothing is written and false is returned.
		int maxSeq = MelnolinContentManager.getPinCount(context.getContentResolver());
		
		// 最多設置10筆
		if(maxSeq < 10) {
			maxSeq = MelnolinContentManager.addPin(context.getContentResolver(), item);
			// The value addPin returns becomes the item's seq, which deletePinItem later uses as
			// the key.
			item.setSeq(maxSeq);
			isSuccess = true;
		} 
		
		return isSuccess;
	}
	
	public boolean deletePinItem(PinItem item) {
		return MelnolinContentManager.deletePin(context.getContentResolver(), item.getSeq());
	}	
	
	/**
	 * 取得歌手的釘選項目
	 * 
	 * @param context
	 * @param id
	 * @param title
	 * @return PinItem
	 */
	public static PinItem getSingerPinItem(Context context, String id, String title) {
		PinItem item = null;
		// Type 5 with cat_id equal to id selects this singer's pin; the cursor is closed on both
		// branches.
		String[] selectionArgs = { String.valueOf(5), String.valueOf(id) };
		String selection = "type = ? AND cat_id = ?";
		Cursor c = context.getContentResolver().query(PinContract.CONTENT_URI, null, selection, selectionArgs, null);
		
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
			item.setSelected(true);
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			item = new PinItem();
			item.setType(5);
			item.setId(id);
			item.setTitle(title);
			item.setTag("singer_info");
			// For id "123" the param is "singerid=123".
			String param = "singerid="+id;
			item.setParam(param);
			item.setRedirectType(4);
			item.setSelected(false);
		}
		
		return item;
	}	
	
	/**
	 * 取得音樂社群動態-追星的釘選項目
	 * 
	 * @param context
	 * @return PinItem
	 */
	public static PinItem getTracingStarPinItem(Context context) {
		PinItem item = null;
		String[] selectionArgs = { String.valueOf(4) };
		// Only type is filtered, so the first type-4 row found is taken.
		String selection = "type = ?";
		Cursor c = context.getContentResolver().query(PinContract.CONTENT_URI, null, selection, selectionArgs, null);
		
		if (c != null && c.moveToFirst()) {
			item = new PinItem(c);
			item.setSelected(true);
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			item = new PinItem();
			item.setType(4);
			item.setTitle("音樂社群");
			item.setSubTitle("數位追星");
			item.setRedirectType(3);
			item.setSelected(false);
		}
		
		return item;
	}
}
