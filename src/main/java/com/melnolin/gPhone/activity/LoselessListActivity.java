package com.melnolin.gPhone.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.LoselessListFragment;

/**
 * The lossless (HQ) menu of the side menu: LoselessListFragment lists the hq_playlist menu, and a
 * row opens its song or album list.
 */
public class LoselessListActivity extends MenuFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_view_list);
		titleText.setText(R.string.title_loseless_zone);
		findViewById(R.id.footer).setVisibility(android.view.View.GONE);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.list, new LoselessListFragment()).commit();
		}
	}

	/**
	 * One entry of the lossless menu: its title, and the kind and type that pick the list it opens.
	 */
	public static class Item implements Parcelable {
		public String kind;
		public String title;
		public String type;

		public Item() {
		}

		protected Item(Parcel in) {
			kind = in.readString();
			title = in.readString();
			type = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(kind);
			dest.writeString(title);
			dest.writeString(type);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Item> CREATOR = new Creator<Item>() {
			@Override
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};

		/**
		 * The list row shows the title.
		 */
		@Override
		public String toString() {
			return title;
		}
	}
}
