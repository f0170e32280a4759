/*
 * Shows the user's playlists as a list of titles, each marked by its type, inside
 * UpdatePlaylistFragment. The activity builds one PlaylistCursorAdapter with no cursor and passes
 * it to the fragment's constructor.
 */
package com.melnolin.gPhone.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.UpdatePlaylistFragment;

public class UpdateSongMenuListActivity extends SingleFragmentActivity
{

    private static final String TAG = UpdateSongMenuListActivity.class.getName();
    private UpdatePlaylistFragment listFragment;
    private PlaylistCursorAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_songmenu_list);
        // The adapter and fragment are set up only when the content view exists.
        if (findViewById(android.R.id.content) != null)
        {

            // Because it starts without a cursor, the adapter reports no rows until it is given
            // one.
            adapter = new PlaylistCursorAdapter(this, null);

            final FragmentManager fm = getSupportFragmentManager();
            listFragment = new UpdatePlaylistFragment(adapter);
            fm.beginTransaction().replace(R.id.list, listFragment).commit();
        }
    }

    /**
     * Binds rows from a cursor that must have title and type columns. getColumnIndexOrThrow throws
     * IllegalArgumentException if either column is missing.
     */
    public class PlaylistCursorAdapter extends CursorAdapter
    {

        public PlaylistCursorAdapter(final Context context, final Cursor cursor)
        {

            super(context, cursor, 0);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent)
        {

            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.adapter_update_songmenu_list, null);
            return view;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor)
        {

            // A null view or cursor leaves the row unchanged.
            if (view != null && cursor != null)
            {

                final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

                TextView songNameText = (TextView) view.findViewById(R.id.songNameText);
                songNameText.setText(title);

                ImageView markImg = (ImageView) view.findViewById(R.id.markImg);
                // Type 4 gets the tracking-list mark, and every other type gets the song-list
                // mark.
                markImg.setImageResource(((type == 4) ? R.drawable.markicon_trackinglist
                        : R.drawable.markicon_mysonglist));

            }
        }
    }
}
