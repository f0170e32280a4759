/*
 * Adapter that shows OLife items as image-and-name cells. It reuses recycled cells through a
 * ViewHolder stored in each view's tag. The constructor sizes the supplied ImageFetcher to
 * image_olife_size, and each cell then asks the fetcher to load the item's image into its
 * ImageView.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.OLife;
import com.melnolin.gPhone.widget.ImageFetcher;

import java.util.ArrayList;

public class OLifeAdapter extends BaseAdapter{
	private ArrayList<OLife.ItemObject> dataList;
	private Context mContext;
	public ImageFetcher mImageFetcher;
	

	public OLifeAdapter(Context c,ArrayList<OLife.ItemObject> list,ImageFetcher im){
		mContext = c;
		dataList = list;
		initImageFetcher(im);
	}
	
	private void initImageFetcher(ImageFetcher im) {
		mImageFetcher = im;
		// Runs in the constructor, so every loadImage call that follows uses the image_olife_size
		// dimension.
		mImageFetcher.setImageSize(mContext.getResources().getDimensionPixelSize(R.dimen.image_olife_size));
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item gets a different id after the list is reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// If dataList is null, nothing is inflated and null is returned.
		if(dataList!=null){
			ViewHolder holder = null;
			// Only a new view gets its holder filled from findViewById. A recycled view gets back
			// the holder stored in its tag at the end of an earlier call.
			if(convertView==null){
				LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adapter_olife_item, null, true);
				holder = new ViewHolder();
				holder.olifeItemBtn = (ImageView)convertView.findViewById(R.id.olifeItemBtn);
				holder.olifeItemText = (TextView)convertView.findViewById(R.id.olifeItemText);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// A recycled cell still shows its previous item's image until the fetcher replaces it,
			// and the text is overwritten right away.
			OLife.ItemObject item = dataList.get(position);
			/* Use ImageFetcher to show image */
			mImageFetcher.loadImage(item.getImageUrl(), holder.olifeItemBtn);
			holder.olifeItemText.setText(item.getName());

			// The holder is stored on every call, and this matters for new views: without it, the
			// next recycle of this view would read a null holder.
			convertView.setTag(holder);
			v = convertView;
		}	
		
		return v;
	}
	
	/**
	 * Make imageView and textView in ViewHolder
	 */
	class ViewHolder{
		ImageView olifeItemBtn;
		TextView olifeItemText;	
	}
	
}
