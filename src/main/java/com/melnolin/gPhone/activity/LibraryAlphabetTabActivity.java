/*
 * Lets the user pick a starting symbol within a library category, then opens
 * LibraryResultTabActivity filtered by that symbol. The activity reads the category id and name
 * from its launch extras, titles the screen with the name, and builds two tabs on a
 * FragmentTabHost: a phonetic-symbol grid and a Latin-letter grid. Both tabs receive a copy of the
 * launch extras plus a TYPE value, so each AlphabetFragment can pass the category on. Tapping a
 * cell sends the category with that cell's phonetic or alphabet id, while the all button sends
 * both ids empty.
 */
package com.melnolin.gPhone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.melnolin.gPhone.R;

public class LibraryAlphabetTabActivity extends SingleFragmentActivity {
	public static final String ARGS_CAT_ID = "ARGS_CAT_ID";
	public static final String ARGS_CAT_NAME = "ARGS_CAT_NAME";

	private String mCatName;

	private FragmentTabHost mTabHost;

	/**
	 * Entry point. It puts the category id and name into the extras that onCreate requires, then
	 * plays the slide transition; context must be an Activity for the cast.
	 */
	public static void switchUI(Context context, String catId, String catName) {
		Intent intent = new Intent(context, LibraryAlphabetTabActivity.class);
		intent.putExtra(ARGS_CAT_ID, catId);
		intent.putExtra(ARGS_CAT_NAME, catName);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.slide_in,
				R.drawable.slide_out);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_single);

		Bundle args = getIntent().getExtras();
		// Both extras are required, so a launch without them fails here at once rather than later
		// in the fragments.
		if (args == null || !args.containsKey(ARGS_CAT_ID)
				|| !args.containsKey(ARGS_CAT_NAME)) {
			throw new IllegalArgumentException();
		}

		mCatName = args.getString(ARGS_CAT_NAME);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(mCatName);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab. realtabcontent is the container that shows the selected
		// tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// setDividerPadding exists only from API 14, which is why the NewApi lint warning is
		// suppressed on this method.
		if (Build.VERSION.SDK_INT >= 14) {
			mTabHost.getTabWidget().setDividerPadding(0);
		}

		/* PUT TABs */
		View tabItem = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView textView = (TextView) tabItem.findViewById(R.id.tabNameText);
		textView.setText(R.string.title_library_phoneic);

		// Copying the launch extras keeps ARGS_CAT_ID and ARGS_CAT_NAME available to the fragment
		// alongside its TYPE.
		Bundle args0 = new Bundle(args);
		args0.putInt("TYPE", AlphabetFragment.TYPE_PHONEIC);
		mTabHost.addTab(mTabHost.newTabSpec("phoneic").setIndicator(tabItem),
				AlphabetFragment.class, args0);

		tabItem = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		textView = (TextView) tabItem.findViewById(R.id.tabNameText);
		textView.setText(R.string.title_library_alphabet);
		Bundle args1 = new Bundle(args);
		args1.putInt("TYPE", AlphabetFragment.TYPE_ALPHABET);
		mTabHost.addTab(
				mTabHost.newTabSpec("alphabet").setIndicator(tabItem),
				AlphabetFragment.class, args1);
		
		// The screen opens on the phonetic tab, the first one added.
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * One grid cell. Each entry in the two arrays fills exactly one of the two ids, and name is
	 * both the text the cell shows and the part appended to the result title.
	 */
	public static class Item {
		public String phoneicId;
		public String alphabetId;
		public String name;
		
		public Item(String phoneicId, String alphabetId, String name) {
			super();
			this.phoneicId = phoneicId;
			this.alphabetId = alphabetId;
			this.name = name;
		}
	}



	public static class AlphabetFragment extends Fragment {
		/**
		 * Adapts a fixed array of Item cells, null entries included, to the grid. It keeps the
		 * GridView so it can size cells from the grid's height.
		 */
		public class AlphabetAdapter extends BaseAdapter {
			private Context mContext;
			private Item[]  mItems;
			private GridView gridview;
			
			public AlphabetAdapter(Context c, Item[] items, GridView gv) {
				mContext = c;
				mItems = items;
				gridview = gv;
			}

			public int getCount() {
				return mItems.length;
			}

			public Object getItem(int position) {
				return mItems[position];
			}

			/**
			 * Ids are not used here, so every position reports 0.
			 */
			public long getItemId(int position) {
				return 0;
			}

			// each cell takes a tenth of the grid's height
			public View getView(int position, View convertView, ViewGroup parent) {

				// The height is read on every call, so cell height follows the grid's current
				// height. With integer division, a 605-pixel grid gives 60-pixel cells.
				int pHight= gridview.getHeight();
				
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						pHight/10);


				TextView textView;
				// Reuses a recycled cell when the grid offers one and inflates a new one only
				// otherwise. Layout params are set on both paths.
				if (convertView == null) {
					LayoutInflater inflater = ((Activity) mContext)
							.getLayoutInflater();
					textView = (TextView) inflater.inflate(
							R.layout.textview_alphabet, null);
				} else {
					textView = (TextView) convertView;
				}
				textView.setLayoutParams(params);

				Item item = mItems[position];
				
				// empty placeholder cells are made clickable so they swallow grid clicks
				if(item!=null){
					textView.setText(item.name);
					textView.setClickable(false);
				}
				else{
					textView.setText("");
					textView.setClickable(true);
				}
				
				return textView;
			}
		}

		/**
		 * Phonetic cells in display order. The nulls at positions 11, 15 and 23 are blank spacer
		 * cells. The ids need not follow array order; for example, the last three cells carry ids
		 * 22 to 24.
		 */
		private final Item[] PHONEICS = { 
				new Item("1", "", "ㄅ"), new Item("2", "", "ㄆ"),
				new Item("3", "", "ㄇ"), new Item("4", "", "ㄈ"), 
				new Item("5", "", "ㄉ"),
				new Item("6", "", "ㄊ"), new Item("7", "", "ㄋ"),
				new Item("8", "", "ㄌ"), new Item("9", "", "ㄍ"), 
				new Item("10", "", "ㄎ"),
				new Item("11", "", "ㄏ"), null, 
				new Item("12", "", "ㄐ"), new Item("13", "", "ㄑ"),
				new Item("14", "", "ㄒ"), null, 
				new Item("15", "", "ㄓ"), new Item("16", "", "ㄔ"),
				new Item("17", "", "ㄕ"), new Item("18", "", "ㄖ"), 
				new Item("19", "", "ㄗ"),
				new Item("20", "", "ㄘ"), new Item("21", "", "ㄙ"), 
				null, 
				new Item("25", "", "ㄚ"), new Item("26", "", "ㄛ"),
				new Item("27", "", "ㄜ"), new Item("28", "", "ㄝ"), 
				new Item("29", "", "ㄞ"),
				new Item("30", "", "ㄟ"), new Item("31", "", "ㄠ"), 
				new Item("32", "", "ㄡ"), new Item("33", "", "ㄢ"), 
				new Item("34", "", "ㄣ"),
				new Item("35", "", "ㄤ"), new Item("36", "", "ㄥ"), 
				new Item("37", "", "ㄦ"), new Item("22", "", "ㄧ"), 
				new Item("23", "", "ㄨ"),
				new Item("24", "", "ㄩ") };

		/**
		 * Letters A to Z carry ids 1 to 26 in alphabetId. The final digits/symbols cell instead
		 * carries id 38 in phoneicId.
		 */
		private final Item[] ALPHABETS = { new Item("", "1", "A"), new Item("", "2", "B"),
				new Item("", "3", "C"), new Item("", "4", "D"), 
				new Item("", "5", "E"),
				new Item("", "6", "F"), new Item("", "7", "G"),
				new Item("", "8", "H"), new Item("", "9", "I"), 
				new Item("", "10", "J"),
				new Item("", "11", "K"), new Item("", "12", "L"), 
				new Item("", "13", "M"), new Item("", "14", "N"), 
				new Item("", "15", "O"),
				new Item("", "16", "P"), new Item("", "17", "Q"), 
				new Item("", "18", "R"), new Item("", "19", "S"), 
				new Item("", "20", "T"),
				new Item("", "21", "U"), new Item("", "22", "V"), 
				new Item("", "23", "W"), new Item("", "24", "X"), 
				new Item("", "25", "Y"),
				new Item("", "26", "Z"), new Item("38", "", "數字/符號") };

		/**
		 * Values of the TYPE argument that the activity sets for each tab.
		 */
		public static int TYPE_PHONEIC = 0;
		public static int TYPE_ALPHABET = 1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View root = inflater.inflate(R.layout.tab_library_phoneic,
					container, false);

			final Bundle extras = getArguments();

			GridView gridview = (GridView) root.findViewById(R.id.gridview);
			// Any TYPE other than TYPE_PHONEIC shows the alphabet grid.
			if (extras.getInt("TYPE") == TYPE_PHONEIC) {
				gridview.setAdapter(new AlphabetAdapter(getActivity(),
						PHONEICS,gridview));
			} else {
				gridview.setAdapter(new AlphabetAdapter(getActivity(),
						ALPHABETS,gridview));
			}

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// The item is fetched from the adapter by position. The new screen's title is
					// the category name, a dash and the cell's name, for example "Pop - A".
					Item item = (Item) ((Adapter) parent.getAdapter())
							.getItem(position);

					LibraryResultTabActivity.switchUI(getActivity(),
							extras.getString(ARGS_CAT_NAME) + " - "
									+ item.name,
							extras.getString(ARGS_CAT_ID), item.phoneicId,
							item.alphabetId);
				}
			});

			// Shows the whole category: both filter ids are passed empty, and the title gets a
			// fixed suffix.
			Button btn = (Button) root.findViewById(R.id.library_all_btn);
			btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					LibraryResultTabActivity.switchUI(getActivity(), extras.getString(ARGS_CAT_NAME) + " - "
							+ "全部", extras.getString(ARGS_CAT_ID), "", "");
				}
			});

			return root;
		}

	}
}
