/*
 * Holds two plain records: an item with id, name and image link, and a named time slot whose start
 * and end are "HH:mm" text. The slot can also report whether a given clock time falls strictly
 * after its start or its end.
 */
package com.melnolin.gPhone.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OLife {

	public static class ItemObject {
		public String context_item_id;
		public String item_name;
		public String image_url;

		public ItemObject() {
		}

		public String getId() {
			return context_item_id;
		}

		public String getName() {
			return item_name;
		}

		public String getImageUrl() {
			return image_url;
		}
	}

	public static class TimeObject {
		public String id;
		public String name;
		public String startTime;
		public String endTime;

		public TimeObject() {
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		/**
		 * Both strings are parsed onto the same epoch day, so only the clock time counts. For
		 * example, start "08:30" and now "09:00" differ by 1,800,000 ms, giving true. Equal times
		 * give false, and start "23:50" with now "00:10" also gives false. Text that does not
		 * match HH:mm throws ParseException.
		 */
		public boolean isPassStartTime(String nowHHmm) throws ParseException {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			Date d1 = format.parse(startTime);
			Date d2 = format.parse(nowHHmm);

			// in milliseconds
			Long ut1 = d1.getTime();
			Long ut2 = d2.getTime();
			Long diff = ut2 - ut1;

			return diff > 0;
		}

		/**
		 * Works like isPassStartTime, but compares against endTime.
		 */
		public boolean isPassEndTime(String nowHHmm) throws ParseException {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			Date d1 = format.parse(endTime);
			Date d2 = format.parse(nowHHmm);

			// in milliseconds
			Long ut1 = d1.getTime();
			Long ut2 = d2.getTime();
			Long diff = ut2 - ut1;

			return diff > 0;
		}

	}

}
