/*
 * Contract for models that load from a Cursor row and export ContentValues.
 */
package com.melnolin.gPhone.model;

import android.content.ContentValues;
import android.database.Cursor;

public interface BaseModel {
	
	void fromCursor(Cursor c);
	
	ContentValues toContentValues();

}
