/*
 * Static builders for list rows in a multi-column layout. Column rows of buttons, singer cards or
 * album cards always hold the requested number of cells. Each cell gets equal weight through the
 * column params helpers, and missing items become invisible placeholders so the other cells keep
 * their width. Click data travels through view tags: models are tagged on clickable views and
 * holders on row roots. Single rows cover titled headers, a song row decoded from JSON and a
 * category row. updateSongNameIconLayout fits an icon strip beside a song name.
 */
package com.melnolin.gPhone.view;

import com.google.gson.reflect.TypeToken;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;

import com.google.gson.Gson;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.AlbumToasterViewHolder;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.SingerToasterViewHolder;
import com.melnolin.model.Category;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.model.SingerOverViewKindItem;
import com.melnolin.model.Song;

import app.ui.holder.ButtonHolder;
import app.ui.holder.ButtonRowHolder;
import app.ui.holder.ClickableHolder;
import app.ui.holder.SongViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class UIRowFactory {

	/**
	 * Width 0 with weight 1 gives each column an equal share of the row's weightSum. Outer edges
	 * get the full offset and inner edges half, so the gap between columns matches the outer
	 * gutter. With 3 columns and offset 20 the left/right margins are 20/10, 10/10 and 10/20. A
	 * single column gets the full offset on both sides.
	 */
	public static LinearLayout.LayoutParams createColumnParams(int columnIndex, int totalColumns, int offset, int margin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		params.leftMargin = (columnIndex == 0 ? offset : (offset/2));
		params.rightMargin = (columnIndex == totalColumns - 1 ? offset : (offset/2));
		params.topMargin = margin;
        return params;
	}

    /**
     * Uses the same horizontal margins, but splits margin into top and bottom halves so stacked
     * rows are about one margin apart. An odd value such as 11 gives 5 and 5.
     */
    public static LinearLayout.LayoutParams createColumnParamsWithVerticalMargin(int columnIndex, int totalColumns, int offset, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.leftMargin = (columnIndex == 0 ? offset : (offset/2));
        params.rightMargin = (columnIndex == totalColumns - 1 ? offset : (offset/2));
        params.topMargin = margin/2;
        params.bottomMargin = margin/2;
        return params;
    }

    /**
     * Always adds exactly NoColumns buttons. Items past NoColumns are ignored, and missing or null
     * items become INVISIBLE buttons that still hold their slot. With NoColumns 4 and two items,
     * two tagged buttons and two placeholders are added. Each real button carries its item as its
     * tag so the shared listener can get it back.
     */
    public static View createButtonRow(Context ctx, ArrayList<? extends Parcelable> column_items, OnClickListener onItemClickListener, int NoColumns, int offset, int margin) {
		LinearLayout renderedRow = new LinearLayout(ctx);
		renderedRow.setWeightSum(NoColumns);

		for (int i = 0; i < NoColumns; i++) {
			LinearLayout.LayoutParams params = createColumnParams(i, NoColumns, offset, margin);

			Parcelable model = null;
			Button button = null;

			if ((i < column_items.size()) && (column_items.get(i) != null)) {
				button = new Button(ctx);
				button.setVisibility(View.VISIBLE);
				model = column_items.get(i);

                if (model instanceof Category) {
                    button.setText(((Category)model).name);
                } else if (model instanceof SingerOverViewKindItem) {
                    button.setText(((SingerOverViewKindItem)model).imageUrl);
                }
                
				button.setTag(column_items.get(i));
				if (onItemClickListener != null)
					button.setOnClickListener(onItemClickListener);
			} else {
				button = new Button(ctx);
				button.setVisibility(View.INVISIBLE);
			}

			// Applied to placeholders too, so every cell is styled alike.
			button.setTextSize(14);
			button.setBackgroundResource(R.drawable.bg_category_button);
			renderedRow.addView(button, params);
		}

		return renderedRow;
	}

	/**
	 * Binds an existing row view. The top margin is three times the others, so margin 8 gives 8,
	 * 24, 8, 8. The holder is stored as rowLayout's tag. The play button is visible and enabled
	 * only when a listener is given.
	 */
	public static ButtonHolder bindTitledRow(Context ctx, View view, String title, OnClickListener onInfoClickListener,String playId,int margin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin * 3, margin, margin);
		ButtonHolder viewHolder = new ButtonHolder(view);
		viewHolder.rowLayout.setLayoutParams(params);
		viewHolder.titleView.setText(title);
		viewHolder.rowLayout.setTag(viewHolder);

		if (onInfoClickListener != null) {
			viewHolder.playButton.setOnClickListener(onInfoClickListener);
			viewHolder.getPlayButton().setVisibility(View.VISIBLE);
			viewHolder.getPlayButton().setEnabled(true);
		} else {
			viewHolder.getPlayButton().setVisibility(View.INVISIBLE);
			viewHolder.getPlayButton().setEnabled(false);
		}
		// Clearing the text first keeps a reused view from showing an earlier playId when the new
		// one is null or empty.
		viewHolder.playButton.setText("");
		if(!TextUtils.isEmpty(playId)){
			viewHolder.playButton.setText(playId);
		}
		return viewHolder;
	}

    /**
     * Inflates a new titled row with the same margins and play-button handling as bindTitledRow,
     * but stores the holder on the inflated root's tag and returns the view.
     */
    public static View createTitledRow(Context ctx, ViewGroup viewGroup, String title, OnClickListener onInfoClickListener,String playId,int margin) {
        LayoutInflater inflater = LayoutInflater.from(ctx);

        View view = inflater.inflate(R.layout.row_titled_button, viewGroup, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin*3, margin, margin);
        view.setLayoutParams(params);

        ButtonHolder viewHolder = new ButtonHolder(view);
        viewHolder.titleView.setText(title);
        view.setTag(viewHolder);

        if (onInfoClickListener != null) {
            viewHolder.playButton.setOnClickListener(onInfoClickListener);
            viewHolder.getPlayButton().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getPlayButton().setVisibility(View.INVISIBLE);
            viewHolder.getPlayButton().setEnabled(false);
        }
        viewHolder.playButton.setText("");
        if(!TextUtils.isEmpty(playId)){
            viewHolder.playButton.setText(playId);
        }
        return view;
    }
    
	/**
	 * Throws a NumberFormatException if the model's list position is not an integer string.
	 */
	public static View createSongRow(Context ctx, ViewGroup viewGroup, MultiColumnListModel model, OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.row_song, viewGroup, false);

		// The play id holds the song serialized as JSON
		Type songType = new TypeToken<Song>() {}.getType();
		Song song = (Song) new Gson().fromJson(model.getPlayId(), songType);
		ArrayList<Song> songs = new ArrayList<Song>();
		songs.add(song);

		// Binding
		SongViewHolder.bind(view, songs, Integer.parseInt(model.getListPosition()), onClickListener);
		// bindSong reads the holder from the view's tag, which this code expects bind to have set,
		// so the two calls must stay in this order.
		SongViewHolder.bindSong(ctx, (SongViewHolder) view.getTag(), song);
		
		return view;
	}
	
	/**
	 * Uses equal margins on all sides. The ButtonRowHolder is both the item tag and the view tag,
	 * and the listener is passed on even when it is null.
	 */
	public static View createTitleRow(Context ctx, ViewGroup viewGroup, String title, OnClickListener onInfoClickListener,int margin) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);

		View view = inflater.inflate(R.layout.row_title_buttons, viewGroup, false);
		view.setLayoutParams(params);

		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title);

		ButtonRowHolder viewHolder = new ButtonRowHolder(view);
		viewHolder.setItemTag(viewHolder);
		view.setTag(viewHolder);
		viewHolder.setViewOnClickListener(onInfoClickListener);
		return view;
	}

	/**
	 * The listener is attached only when it is non-null. No margins are set, so the inflated
	 * layout's own params apply.
	 */
	public static View createCategoryRow(Context ctx, ViewGroup viewGroup, MultiColumnListModel model, OnClickListener onInfoClickListener) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.row_clickable_category, viewGroup, false);

		ClickableHolder viewHolder = new ClickableHolder(view);
		if (onInfoClickListener != null) {
			viewHolder.setViewOnClickListener(onInfoClickListener);
		}
		viewHolder.titleView.setText(model.getName());

		view.setTag(viewHolder);
		return view;
	}
	

	/**
	 * Inflates with the given parent only to get layout params and does not attach; the caller
	 * adds the container. A null model gives an empty name and the placeholder image, with no
	 * listener or tag. A non-null model must be a MultiColumnListModel; any exception while
	 * binding is printed and leaves the holder partly bound.
	 */
	private static SingerToasterViewHolder createSingerToaster(Context ctx, Parcelable model, ViewGroup viewGroup, OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.view_holder_toaster_singer, viewGroup, false);

		SingerToasterViewHolder viewHolder = new SingerToasterViewHolder(view);

		if(model != null) {
			try {
	            MultiColumnListModel multiColumnListModel = (MultiColumnListModel) model;
				
				String name = multiColumnListModel.getName();
				// An empty name keeps whatever text the layout already has.
				if (!TextUtils.isEmpty(name)) {
					viewHolder.nameText.setText(name);
				}
				
				ImageUtility.loadUrlCentered(ctx, multiColumnListModel.getImageUrl(), viewHolder.coverImage, R.drawable.placeholder_singer, R.drawable.placeholder_singer);
				
				viewHolder.containerLayout.setOnClickListener(onClickListener);
				viewHolder.iconImage.setOnClickListener(onClickListener);
				
				// The card and its icon both carry the model as their tag, so the shared listener
				// gets the same data from either click.
				viewHolder.containerLayout.setTag(model);
				viewHolder.iconImage.setTag(model);
			}
            catch (Exception e) {
                e.printStackTrace();
            }
		} else {
			viewHolder.nameText.setText("");
			viewHolder.coverImage.setImageResource(R.drawable.placeholder_singer);
		}
		
		
		return viewHolder;
	}
    
	/**
	 * renderedRow only serves as the inflation parent. Every column gets a card and short lists
	 * are padded with invisible placeholders: 3 columns with one item give one visible card and
	 * two invisible ones of equal width.
	 */
	public static View createSingerToasterRow(Context ctx, LinearLayout renderedRow, ArrayList<Parcelable> column_items, int NoColumns, int offset, int margin, OnClickListener onInfoClickListener) {
		LinearLayout columnsRow = new LinearLayout(ctx);
		columnsRow.setWeightSum(NoColumns);

		SingerToasterViewHolder viewHolder = null;
		for (int i = 0; i < NoColumns; i++) {
			LinearLayout.LayoutParams params = createColumnParamsWithVerticalMargin(i, NoColumns, offset, margin);
			if (i < column_items.size()) {
				viewHolder = UIRowFactory.createSingerToaster(ctx, column_items.get(i), renderedRow, onInfoClickListener);
				viewHolder.containerLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder = UIRowFactory.createSingerToaster(ctx, null, renderedRow, onInfoClickListener);
				viewHolder.containerLayout.setVisibility(View.INVISIBLE);
			}
			
			columnsRow.addView(viewHolder.containerLayout, params);
		}

		return columnsRow;
	}
	
	/**
	 * Follows the same steps as createSingerToaster, taking title and subtitle from the model's
	 * name and sub name and using a square cover placeholder.
	 */
	private static AlbumToasterViewHolder createAlbumToaster(Context ctx, Parcelable model, ViewGroup viewGroup, OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.item_album_toaster, viewGroup, false);

		AlbumToasterViewHolder viewHolder = new AlbumToasterViewHolder(view);

		if(model != null) {
			try {
				MultiColumnListModel multiColumnListModel = (MultiColumnListModel) model;
				String name = multiColumnListModel.getName();
				String singer = multiColumnListModel.getSubName();
				if (!TextUtils.isEmpty(name)) {
					viewHolder.titleText.setText(name);
				}
				if (!TextUtils.isEmpty(singer)) {
					viewHolder.subtitleText.setText(singer);
				}
				
				ImageUtility.loadUrlCentered(ctx, multiColumnListModel.getImageUrl(), viewHolder.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
				
				viewHolder.containerLayout.setOnClickListener(onClickListener);
				viewHolder.iconImage.setOnClickListener(onClickListener);
				
				viewHolder.containerLayout.setTag(model);
				viewHolder.iconImage.setTag(model);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			viewHolder.titleText.setText("");
			viewHolder.subtitleText.setText("");
			viewHolder.coverImage.setImageResource(R.drawable.placeholder_cover_square);
		}
		
		
		return viewHolder;
	}
	
	/**
	 * Mirrors createSingerToasterRow with album cards. The index check is inverted but pads the
	 * row the same way.
	 */
	public static View createAlbumToasterRow(Context ctx, LinearLayout renderedRow, ArrayList<Parcelable> column_items, int NoColumns, int offset, int margin, OnClickListener onInfoClickListener) {
		LinearLayout columnsRow = new LinearLayout(ctx);
		columnsRow.setWeightSum(NoColumns);

		AlbumToasterViewHolder viewHolder = null;
		for (int i = 0; i < NoColumns; i++) {
			LinearLayout.LayoutParams params = createColumnParamsWithVerticalMargin(i, NoColumns, offset, margin);
			if (i >= column_items.size()) {
				viewHolder = UIRowFactory.createAlbumToaster(ctx, null, renderedRow, onInfoClickListener);
				viewHolder.containerLayout.setVisibility(View.INVISIBLE);
			} else {
				viewHolder = UIRowFactory.createAlbumToaster(ctx, column_items.get(i), renderedRow, onInfoClickListener);
				viewHolder.containerLayout.setVisibility(View.VISIBLE);
			}
			
			columnsRow.addView(viewHolder.containerLayout, params);
		}
		
		return columnsRow;
	}

    private final static String logTag = "UIRowFactory";
    /**
     * Reserves room at the end of the song name for the icon strip. The name gets a right margin
     * of needSize, and the strip is pulled left by the same amount so it sits over that margin.
     * Each icon is listPreferredItemHeight/5 wide plus a 5 dp gap. For a 160 px item height and a
     * 15 px gap, two icons give needSize 2 × (32 + 15) = 94. Both views' layout params must be
     * RelativeLayout.LayoutParams or null, or the casts throw.
     */
    public static void updateSongNameIconLayout(Context ctx, TextView tvSongName, LinearLayout llSongNameIcon) {
        Log.e(logTag, "newUiListSongNameIcon");
        if ((tvSongName == null) || (llSongNameIcon == null)) {
            Log.e(logTag, "newUiListSongNameIcon == null");
            return;
        }
        float iconSize = DisplayUtils.getAttrDimensionPixelSize(ctx, android.R.attr.listPreferredItemHeight)/5.0F;
        float tvGapSize = DisplayUtils.dpToPx(ctx,5);
        int childCount = llSongNameIcon.getChildCount();
        int needSize = (int) (childCount*(iconSize + tvGapSize));
        RelativeLayout.LayoutParams songNameLayoutParams = (RelativeLayout.LayoutParams) tvSongName.getLayoutParams();
        if (songNameLayoutParams == null) {
            songNameLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        songNameLayoutParams.rightMargin = needSize;
        tvSongName.setLayoutParams(songNameLayoutParams);

        RelativeLayout.LayoutParams snilLayoutParams = (RelativeLayout.LayoutParams) llSongNameIcon.getLayoutParams();
        if (snilLayoutParams == null) {
            snilLayoutParams = new RelativeLayout.LayoutParams(
                    needSize,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        // Setting the width even on existing params keeps the strip exactly as wide as the margin
        // reserved on the name.
        snilLayoutParams.width = needSize;
        snilLayoutParams.leftMargin = -needSize;
        llSongNameIcon.setLayoutParams(snilLayoutParams);
        // Children get the same icon width and gap used for needSize, so the strip's content fits
        // its width. Null children are skipped but were still counted, and with no children
        // needSize is 0, which clears both margins.
        for (int i = 0; i < childCount; i++) {
            View view = llSongNameIcon.getChildAt(i);
            if (view == null) {
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(
                    (int) iconSize,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.leftMargin = (int) tvGapSize;
            view.setLayoutParams(params);
        }
    };
}
