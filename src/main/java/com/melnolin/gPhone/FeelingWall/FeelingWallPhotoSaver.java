/*
 * Renders a list of feeling-wall photos into finished JPEG files. For each photo,
 * saveSelectFeelingWallPhotos loads items into the one DrawView it is given, using either the
 * photo's saved edit XML (initGarnishFromFile) or its raw image (initGarnishFromEditPhoto). It
 * then applies the chosen GPUImage filter to the image item and exports the DrawView to a
 * width×height bitmap. Next it draws a snapshot of the TextView and a banner over that bitmap and
 * writes it out. The same DrawView and TextView are reused for every photo in turn.
 */
package com.melnolin.gPhone.FeelingWall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;
import com.tordenia.GPUImage.FilterType;
import com.tordenia.GPUImage.GPUImageFilterTools;
import com.tordenia.ui.drawview.DrawView;
import com.tordenia.utility.FileUtility;
import com.melnolin.account.AccountPrefs;
import drawing.DrawItem;
import garnish.GarnishReader;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.io.BufferedInputStream;
import java.util.ArrayList;

public class FeelingWallPhotoSaver {

	final private static String LOG_TAG = "c";

	/**
	 * Creates a width×height ARGB bitmap filled with the given color resource and draws the
	 * DrawView into it around the view's center, then releases the bitmap. It returns false if the
	 * bitmap can't be allocated or if drawToBitmap reports zero or less.
	 */
	private static boolean fillBackground( final Context context, final DrawView drawView, final int width, final int height, final int colorRes){
		final BitmapResult bitmapResult = BitmapDecoder.createBitmap( width, height, Bitmap.Config.ARGB_8888);
		if ( !bitmapResult.isSuccess()) return false;
		bitmapResult.getBitmap().eraseColor( context.getResources().getColor( colorRes));
		if ( drawView.drawToBitmap( bitmapResult.getBitmap(), new PointF( drawView.getCenterX(), drawView.getCenterY()), 0, null, 0) <= 0L) return false;
		bitmapResult.getBitmap().recycle();
		return true;
	}

	/**
	 * Loads the photo's saved edit (the XML DrawView.saveToFile wrote). Any error while opening,
	 * parsing or decoding returns false.
	 */
	private static boolean initGarnishFromFile( final Context context, final DrawView drawView, final int width, final int height, final String imagePath){
		Log.e( LOG_TAG, "Fack_InitGarnish_ByLastEdit: " + imagePath);
		try {
			final Uri uri = Uri.parse( "file://" + imagePath);
			// The try-with-resources block closes the stream even when parsing throws, and the
			// outer catch turns that exception into a false result.
			try ( final BufferedInputStream in = new BufferedInputStream( context.getContentResolver().openInputStream( uri))) {
				final ArrayList<DrawItem> items = GarnishReader.read( in, context, width, height);
				drawView.addItems( items, false);
			}
		} catch ( final Exception e){
			e.printStackTrace();
			return false;
		}
		drawView.invalidate();
		return true;
	}

	/**
	 * Checks that the path is an image and decodes it bounded by width and height. It then wraps
	 * the result in a DrawItem placed at the DrawView's center and scaled by mContourScale. A
	 * non-zero result from setImage counts as failure.
	 */
	private static boolean initGarnishFromEditPhoto( final Context context, final DrawView drawView, final float mContourScale, final int width, final int height, final String imagePath){
		Log.e( LOG_TAG, "Fack_InitGarnish_EditPhoto: " + imagePath);
		if ( !BitmapDecoder.isImage( context, imagePath)) return false;
		BitmapResult bitmapResult = BitmapDecoder.decode( context, Uri.parse( "file://" + imagePath), width, height);
		if ( !bitmapResult.isSuccess()) return false;
		final Bitmap gearBmp = bitmapResult.getBitmap();
		final DrawItem item = new DrawItem( context, 1);
		if ( item.setImage( gearBmp, new PointF( drawView.getCenterX(), drawView.getCenterY()), mContourScale, "file://" + imagePath, 2) != 0) return false;
		drawView.addItem( item);
		gearBmp.recycle();
		drawView.invalidate();
		return true;
	}

	/**
	 * Renders each photo with the chosen filter, its text overlay and banner, then saves it as a
	 * JPEG to its save path. Stops at the first failure, so earlier photos stay saved and later ones are not
	 * processed. An empty list returns true.
	 */
	public static boolean saveSelectFeelingWallPhotos( 
			final Context	context,
			final DrawView	drawView,
			final TextView	textView,
			float       mContourScale,
			final int       width,
			final int       height,
			ArrayList<FeelingWallPhoto> fwphotos,
			int colorRes,
			String filterName,
			int loaderResId ){
		Log.e(LOG_TAG, "saveSelectFeelingWallPhoto save");

		// Runs once, before any photo is processed; a false result does not stop the loop.
		fillBackground(context, drawView, width, height, colorRes);
		boolean result = true;
		int index=0;
		while(index<fwphotos.size()){

			FeelingWallPhoto fwphoto = fwphotos.get(index);
			// A photo with no saved edit starts from its original image. Otherwise its edit is
			// loaded.
			if(TextUtils.isEmpty(fwphoto.getDrawViewXMLPath())) result = initGarnishFromEditPhoto(context, drawView, mContourScale, width, height, fwphoto.getPhotoPath());
			else result = initGarnishFromFile(context, drawView, width, height, fwphoto.getDrawViewXMLPath());

			// Here result is false, so the whole batch ends at this photo.
			if(!result) return result;

			final String saveTo = fwphoto.getSavePhotoPath();
			if ( TextUtils.isEmpty( saveTo)) return false;
			drawView.finishEditing();
			// The old output is removed before rendering, so a later failure leaves no file at
			// saveTo.
			FileUtility.deleteFile( saveTo);
			final DrawItem photoItem = drawView.getImageItem();
			if (photoItem == null) return false;
			// filterName must exactly match a FilterType constant name, such as the stored
			// "NON_FILTER". Any other name makes valueOf throw IllegalArgumentException, which
			// this method does not catch.
			final GPUImageFilter filter = GPUImageFilterTools.createFilter( context, FilterType.valueOf( filterName));
			// A null filter removes any filter already on the image item.
			if ( filter == null) photoItem.clearFilter();
			else {
				final GPUImage gpuImage = new GPUImage( context);
				gpuImage.setImage( photoItem.getSourceBitmap());
				gpuImage.setFilter( filter);
				// The filter is applied to the item's source bitmap, and the result replaces the
				// item's displayed bitmap; a non-zero return aborts.
				if ( photoItem.setFilterBitmap( gpuImage.getBitmapWithFilterApplied(), filterName) != 0) return false;
			}

			BitmapDecoder.freeMemory();
			// txtBitmap is the canvas that both overlays are drawn onto and that is finally saved.
			final BitmapResult txtBitmapResult = drawView.exportBitmap( width, height, false);
			if ( !txtBitmapResult.isSuccess()) return false;
			Bitmap txtBitmap = txtBitmapResult.getBitmap();


			BitmapResult bitmapResult;
			if ( textView != null){
				// The TextView is captured at its current on-screen size, with the photo's mask
				// color as its background, and then scaled to width×height.
				bitmapResult = BitmapDecoder.createBitmap( textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
				if ( !bitmapResult.isSuccess()) return false;
				final Bitmap tempBitmap = bitmapResult.getBitmap();
				final Canvas canvas = new Canvas( tempBitmap);

				textView.setBackgroundColor(fwphoto.getMaskColor());
				textView.draw(canvas);
				bitmapResult = BitmapDecoder.scaleBitmap( tempBitmap, width, height, true);
				tempBitmap.recycle();
				// If scaling fails, only the text overlay is skipped; saving continues, unlike the
				// other failures, which return false.
				if ( !bitmapResult.isSuccess()) bitmapResult = null;
			} else
				bitmapResult = null;

			if ( bitmapResult != null && bitmapResult.isSuccess()){
				// txtBitmapResult.getBitmap() is the same bitmap as txtBitmap, so the overlay is
				// drawn straight into the image being saved.
				final Canvas canvas = new Canvas( txtBitmapResult.getBitmap());
				final Paint paint = new Paint();
				paint.setAntiAlias( true);
				paint.setFilterBitmap( true);
				canvas.drawBitmap( bitmapResult.getBitmap(), 0, 0, paint);
				bitmapResult.getBitmap().recycle();
			}

			// A custom banner image takes precedence over the bundled resource
			final String bannerPath = AccountPrefs.getInstance().getString(context, "FEELING_WALL_BANNER_PHOTO_PATH");
			// The stored banner path is used only when it is non-empty and the file still exists.
			// Otherwise the resource loaderResId is decoded.
			if ( !TextUtils.isEmpty( bannerPath) && FileUtility.exists(bannerPath)) bitmapResult = BitmapDecoder.decodeFile( context, bannerPath, true);
			else bitmapResult = BitmapDecoder.decodeResource( context, loaderResId);
			if ( bitmapResult != null && bitmapResult.isSuccess()){
				final Canvas canvas = new Canvas( txtBitmap);
				// The banner's bottom edge is aligned with the image's bottom edge at x = 0. For
				// example, a 1080-high image with a 200-high banner draws it at y = 880.
				canvas.drawBitmap( bitmapResult.getBitmap(), 0, txtBitmap.getHeight() - bitmapResult.getBitmap().getHeight(), null);
				bitmapResult.getBitmap().recycle();
			}

			final boolean saved = FileUtility.saveBitmap( saveTo, txtBitmap, Bitmap.CompressFormat.JPEG);
			// txtBitmap is recycled before the save result is checked, so it is released whether
			// or not the save worked.
			txtBitmap.recycle();
			if ( !saved) return false;
			BitmapDecoder.freeMemory();

			// The loop advances only after a photo has been saved, so any failure returns before
			// the next photo.
			index++;
			Log.e(LOG_TAG, "saveSelectFeelingWallPhoto save end");
		}
		return true;
	}

}
