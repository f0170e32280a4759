/*
 * Slider page that inflates slider_sized_image and, when it has a nonzero width and height, gives
 * the image a fixed size with equal left and right margins. The view is then handed to the base
 * class's bindEventAndShow.
 */
package com.melnolin.gPhone.view.SilderView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnolin.gPhone.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class SizedImageSliderView extends BaseSliderView
{

    private int height;
    private int margin;
    private int width;

    public SizedImageSliderView(Context context, int i, int j, int k)
    {
        super(context);
        width = i;
        height = j;
        margin = k;
    }

    @Override
    public View getView()
    {
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.slider_sized_image, null);
        ImageView imageview = (ImageView)view2.findViewById(R.id.daimajia_slider_image);
        // A zero width or height leaves the layout file's own sizing on the image.
        if(width != 0 && height != 0)
        {
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(width, height);
            layoutparams.setMargins(margin, 0, margin, 0);
            imageview.setLayoutParams(layoutparams);
            layoutparams.addRule(13);
        }
        bindEventAndShow(view2, imageview);
        return view2;
    }
}
