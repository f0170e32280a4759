/*
 * Binds Album items to list rows, choosing the row layout from a theme value and loading each
 * album picture through a shared ImageFetcher. Both constructors fix the layout and size the
 * fetcher's images to the thumbnail dimension before any row is drawn. getView reuses a recycled
 * row by reading the ViewHolder stored in its tag, then fills the picture, tag icon, title, singer
 * and sales date from the album at that position.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class AlbumListAdapter extends MelnolinListAdapter<Album>{
    /**
     * Only this theme value selects the black layout; the constructor maps every other value to
     * the default layout.
     */
    public static final int BLACK_THEME = 0;

    private static final int black_layout = R.layout.adapter_album_list_black;
    private static final int default_layout = R.layout.adapter_album_list;
    private int layout;
    private ImageFetcher mImageFetcher;

    public AlbumListAdapter(Context context, ArrayList<Album> list, ImageFetcher im, int theme) {
        super(context, list);

        switch (theme) {
            case BLACK_THEME:
                layout = black_layout;
                break;
            default:
                layout = default_layout;
                break;
        }

        initImageFetcher(im);
    }

    public AlbumListAdapter(Context context, ArrayList<Album> list, ImageFetcher im) {
        super(context, list);
        layout = default_layout;
        initImageFetcher(im);
    }

    private void initImageFetcher(ImageFetcher im) {
        mImageFetcher = im;
        // The size is read in pixels from the thumbnail dimension and applied once, so the fetcher
        // is already sized when getView first calls loadImage.
        int longest = context.getResources().getDimensionPixelSize(R.dimen.image_list_thumbnail_size);
        mImageFetcher.setImageSize(longest);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        // With a null list no row is built and getView returns null.
        if(dataList != null) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(layout, null, true);
                holder = new ViewHolder();
                holder.albumImg = (ImageView)rowView.findViewById(R.id.albumImg);
                holder.albumImgTag = (ImageView)rowView.findViewById(R.id.albumImgTag);
                holder.albumNameText = (TextView)rowView.findViewById(R.id.albumNameText);
                holder.singerNameText = (TextView)rowView.findViewById(R.id.singerNameText);
                holder.salesDateText = (TextView)rowView.findViewById(R.id.salesDateText);
                
            } else {
            	rowView = convertView;
                // A recycled row carries the holder stored at the end of an earlier call, so its
                // child views are not looked up again.
                holder = (ViewHolder)rowView.getTag();
            }

            Album album = dataList.get(position);
            mImageFetcher.loadImage(album.getPicUrl(), holder.albumImg);

            // A filetype of 2 shows the tag icon; any other value hides it, which also clears an
            // icon left visible on a recycled row.
            if (album.getFiletype() == 2) {
                holder.albumImgTag.setVisibility(View.VISIBLE);
            } else {
                holder.albumImgTag.setVisibility(View.GONE);
            }
            holder.albumNameText.setText(album.getAlbumTitle());
            holder.singerNameText.setText(album.getSinger());
            holder.salesDateText.setText(album.getSalesDate());
            rowView.setTag(holder);
        }
        return rowView;
    }

    class ViewHolder{
    	ImageView albumImg;
    	ImageView albumImgTag;
    	TextView  albumNameText;
    	TextView  singerNameText;
    	TextView  salesDateText;
    }
    
}
