package com.melnolin.gPhone.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.model.Category;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The music library of the side menu: the singer categories of index_list_menu. A category opens
 * its singers by phonetic symbol and letter in LibraryAlphabetTabActivity.
 */
public class LibraryCatActivity extends MenuFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_view_list);
		titleText.setText(R.string.title_music_library);
		findViewById(R.id.footer).setVisibility(View.GONE);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.list, new CatListFragment()).commit();
		}
	}

	public static class CatListFragment extends ListFragment implements LoaderCallbacks<RESTResponse> {
		private final ArrayList<Category> categories = new ArrayList<Category>();
		private ArrayAdapter<String> adapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_simple, R.id.text1);
			setListAdapter(adapter);
			setEmptyText("");
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Category category = categories.get(position);
			LibraryAlphabetTabActivity.switchUI(getActivity(), category.catId, category.name);
		}

		@Override
		public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
			return new CatListLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse response) {
			if (response.getCode() == 200 && response.getData() != null) {
				categories.clear();
				categories.addAll(response.getData());
				adapter.clear();
				for (Category category : categories) {
					adapter.add(category.name);
				}
				setListShown(true);
			} else {
				Toast.makeText(getActivity(), R.string.m9_1_6, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<RESTResponse> loader) {
			adapter.clear();
		}
	}

	private static class CatListLoader extends MelnolinRESTLoader<Category> {

		public CatListLoader(Context context) {
			super(context, "index_list_menu", "", "singer_idx_item");
		}

		@Override
		public Category readEntry(XmlPullParser parser, String tag)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, tag);
			Category category = new Category();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("song_type_id")) {
					category.catId = readText(parser, "song_type_id");
				} else if (name.equals("song_type_name")) {
					category.name = readText(parser, "song_type_name");
				} else {
					skip(parser);
				}
			}
			return category;
		}
	}
}
