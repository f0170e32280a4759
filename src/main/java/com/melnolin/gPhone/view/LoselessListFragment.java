/*
 * Loads a menu of lossless categories from the fixed "hq_playlist" request and shows each entry's
 * title in a simple ArrayAdapter. The nested loader parses each XML entry into an Item with title,
 * kind and type. onLoadFinished replaces the contents of the list backing the adapter. A tap
 * routes on type and kind to SongListActivity or AlbumListActivity with a request bundle and a
 * screen label built by getGAScreenWording.
 */
package com.melnolin.gPhone.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.AlbumListActivity;
import com.melnolin.gPhone.activity.LoselessListActivity;
import com.melnolin.gPhone.activity.LoselessListActivity.Item;
import com.melnolin.gPhone.activity.SongListActivity;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.gPhone.service.BaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoselessListFragment extends ListFragment implements LoaderCallbacks<RESTResponse>{
	private static final int LOADER_ID = 1;
	
	private ArrayAdapter<Item> adapter;
	/**
	 * This is the adapter's backing list: onLoadFinished changes it in place and then notifies the
	 * adapter, and adapter.clear() empties it too.
	 */
	private List<Item> array = new ArrayList<Item>();

	public LoselessListFragment(){};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ArrayAdapter<LoselessListActivity.Item>(
				getActivity(), R.layout.list_item_simple,
				R.id.text1,array);
		setListAdapter(adapter);
		// An empty string means no message is shown while the list is loading or empty.
		setEmptyText("");
		setListShown(false);
		// onCreateLoader ignores both the id and the args, so passing null is enough.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		  Item item = (Item) l.getAdapter().getItem(position);
		  Resources res = getActivity().getResources();
		  // Routing: type "0" with kind "99" opens a song rank list, any other type "0" opens an
		  // album rank list for its kind, and type "1" opens hot playlist albums. Items of any
		  // other type are ignored.
		  if("0".equals(item.type)&&"99".equals(item.kind))
		  {
				Bundle b = new Bundle();

				b.putString("REQUEST_TAG", "hq_rank_list");
				// For example, kind "99" produces the parameter "kind=99&".
				b.putString("REQUEST_PARAM", "kind="+item.kind+"&");
				b.putString("PARSER_TAG", "song");
				b.putString(res
						.getString(R.string.TITLE_KEY), item.title);
				b.putString(MelnolinTracker.Screen_key,
						getGAScreenWording(Integer.parseInt(item.kind), item.title));
				b.putInt("ARG_FILE_TYPE", 2);
				BaseService.switchUI(getActivity(), SongListActivity.class, b);
		  }else if("0".equals(item.type))
		  {
				Bundle b = new Bundle();

				b.putString("REQUEST_TAG", "hq_rank_list");
				// For example, kind "3" produces "kind=3&type=album&".
				b.putString("REQUEST_PARAM", "kind="+item.kind+"&type=album&");
				b.putString("PARSER_TAG", "album");
				b.putString(res
						.getString(R.string.TITLE_KEY), item.title);
				b.putString(MelnolinTracker.Screen_key,
						getGAScreenWording(Integer.parseInt(item.kind), item.title));
				b.putBoolean(MelnolinTracker.Screen_key_isFromLoseless, true);
				b.putInt("ARG_FILE_TYPE", 2);
				BaseService.switchUI(getActivity(), AlbumListActivity.class, b);
		  }else if("1".equals(item.type))
		   {
				Bundle b = new Bundle();

				b.putString("REQUEST_TAG", "hq_playlist");
				// The parameter is fixed for type "1"; kind only affects the screen label.
				b.putString("REQUEST_PARAM", "type=1&");
				b.putString("PARSER_TAG", "album");
				b.putString(res
						.getString(R.string.TITLE_KEY), item.title);
				b.putString(MelnolinTracker.Screen_key,
						getGAScreenWording(Integer.parseInt(item.kind), item.title));
				b.putBoolean(MelnolinTracker.Screen_key_isFromLoselessHot, true);
				b.putInt("ARG_FILE_TYPE", 2);
				BaseService.switchUI(getActivity(), AlbumListActivity.class,
						b);
		   }
	  }

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		return new LeselessListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse response) {
		if (response.getCode() == 200 && response.getData()!=null) {
			// The whole list is replaced rather than merged, so repeated loads do not duplicate
			// entries.
			array.clear();
			array.addAll(response.getData());
			adapter.notifyDataSetChanged();
			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		} else {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.m9_1_6),
					Toast.LENGTH_SHORT).show();
		}
	
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {
		adapter.clear();
	}
	
	//===================================================//
	//================ helper functions =================//
	//===================================================//
	private String getGAScreenWording(int EventKey,String  subTitle)
	{
		String name = "";
		// Kinds 1 to 4 produce "3.7.<kind> <subTitle>", so kind 2 with title "X" gives "3.7.2 X".
		// Kinds 0 and 99 map to fixed labels, and any other kind returns an empty string.
		switch(EventKey)
		{
			case 0:	name = "3.7.5 發燒友專區"; break;
			case 1:	
			case 2:	
			case 3:	
			case 4:	name = String.format("3.7.%s %s", EventKey, subTitle); break;
			case 99: name = "3.7.1 新歌推薦"; break;
		}		
		return name;
	}
	
	private static class LeselessListLoader extends
			MelnolinRESTLoader<Item> {
		/**
		 * A null namespace makes parser.require match the tag name in any namespace.
		 */
		private final String ns = null;


		public LeselessListLoader(Context context) {
			super(context,"hq_playlist","type=0","menu");
		}

		@Override
		public Item readEntry(XmlPullParser parser,String tag)
				throws XmlPullParserException, IOException {
			  // The parser must be positioned on the start tag of tag. Each child element fills
			  // the field that matches its name, and unknown children are skipped. The loop relies
			  // on readText and skip leaving the parser past each child's end tag, so the first
			  // END_TAG it sees is the entry's own.
			  parser.require(XmlPullParser.START_TAG, ns, tag);
			  Item item = new Item();			  
			  	   while (parser.next() != XmlPullParser.END_TAG) {
				            if (parser.getEventType() != XmlPullParser.START_TAG) {
				                continue; 
				            }
				            String name = parser.getName();		            
				            if (name.equals("title")) {
				            	item.title = readText(parser,"title");
				            } else if (name.equals("kind")) {
				            	item.kind = readText(parser,"kind");
				            } else if (name.equals("type")) {
				            	item.type = readText(parser,"type");
				            } else {
				                skip(parser);
				            }		 
				        }   	
			  	   // A missing child element leaves that Item field untouched.
			  	   return item;
			}
	}
}
