package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import com.melnolin.gPhone.R;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SearchLyricViewHolder;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchLyricRVLAdapter extends RecyclerViewListAdapter<Song> {

    private View.OnClickListener clickListener = null;
    /**
     * Holds the last span built by highlightMatches; each call replaces it, so every bound row
     * gets its own new SpannableString.
     */
    private SpannableString highlightSpan = null;

    public SearchLyricRVLAdapter(Context context, ArrayList<Song> items) {
        super(context, items);
    }

    // First stored keyword, or an empty string when nothing is stored
    private String loadKeyword() {
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // The TypeToken supplies the generic ArrayList<String> type that getObject needs to
        // rebuild the history stored under the search_history key.
        ArrayList<String> keywordHistory = (ArrayList<String>) AccountPrefs.getInstance().getObject(context, context.getString(R.string.search_history), type);
        return keywordHistory == null || keywordHistory.isEmpty() ? "" : keywordHistory.get(0);
    }

    // Colors every case-insensitive occurrence of the keyword in the input
    private SpannableString highlightMatches(String input) {
        String keyword = loadKeyword();

        highlightSpan = new SpannableString(input);
        // Empty input, an empty keyword, or a keyword longer than the input returns the text with
        // no spans.
        if (input.length() <= 0 || keyword.length() <= 0)
            return highlightSpan;
        if(input.length() < keyword.length())
            return highlightSpan;

        int indexOf = 0;
        // Each pass resumes just past the previous match, so matches never overlap: for
        // "...abcab..." and keyword "ab", indexOf finds 3, then finds 6 searching from 5, then
        // finds none from 8 and the loop stops.
        for (int i = 0; i < input.length(); i = indexOf + keyword.length()) {
            indexOf = input.toUpperCase().indexOf(keyword.toUpperCase(), i);
            if (indexOf == -1)
                break;
            // Each match gets two spans over the same range: white text on a material_purple
            // background.
            highlightSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), indexOf, keyword.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightSpan.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.material_purple)), indexOf, keyword.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return highlightSpan;
    }

    public void loadCover(Song item, ImageView imageView) {
        Cursor cursor = null;
        try {
            // Looks up a local row for the song by its podcast id; if a row exists, the cover is
            // read from the file at that row's lyric path, otherwise the song's image URL is
            // loaded.
            cursor = MelnolinContentManager.queryLocalSongCursor(context.getContentResolver(), item.getPodcastId());
            if (cursor != null && cursor.moveToFirst()) {
                final LocalSong song = LocalSongContract.fromCursor(cursor);
                File coverFile = new File(song.getLyricPath());
                ImageUtility.loadFile(context, coverFile, imageView,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            } else {
                ImageUtility.loadUrlCentered(context, item.getImageUrl(), imageView,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            }
        } catch (Exception e) {
            // Any exception from the query or the loaders falls back to the square placeholder,
            // and the finally block closes the cursor on every path.
            imageView.setImageResource(R.drawable.placeholder_cover_square);
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        if(getItems() == null)
            return;

        SearchLyricViewHolder vh = (SearchLyricViewHolder) holder;
        // The row layout's tag is reset to the position on each bind, so it matches the item now
        // shown after recycling.
        vh.itemLayout.setTag(position);
        Song item = getItem(position);

        loadCover(item, vh.coverImage);

        vh.titleTextView.setText(item.getTitle());
        vh.artistTextView.setText(item.getAlbum());
        vh.albumTextView.setText(item.getAuthor());
        String copyright = item.getCopyright();
        copyright = "..." + copyright + "...";
        vh.durationTextView.setText(highlightMatches(copyright));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder =  getFixedViewHolder(viewType);
        if(fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_search_lyric, parent, false);
        SearchLyricViewHolder vh = new SearchLyricViewHolder(v);
        vh.itemLayout.setOnClickListener(clickListener);
        return vh;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
