package com.melnolin.gPhone.view.SilderView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class TextSliderView extends BaseSliderView
{

    public TextSliderView(Context context)
    {
        super(context);
    }

    @Override
    public View getView()
    {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(getContext()).inflate(2131558767, null);
        ((TextView)view.findViewById(2131362960)).setText(getDescription());
        // Passes null where SizedImageSliderView passes its ImageView.
        bindEventAndShow(view, null);
        return view;
    }
}
