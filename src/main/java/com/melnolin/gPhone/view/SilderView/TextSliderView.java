/*
 * Slider page that inflates slider_text, puts the slider's description in its text view and binds
 * it through bindEventAndShow without an image view.
 */
package com.melnolin.gPhone.view.SilderView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnolin.gPhone.R;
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
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slider_text, null);
        ((TextView)view.findViewById(R.id.mTextView)).setText(getDescription());
        // This layout's image view is not looked up, so null is passed.
        bindEventAndShow(view, null);
        return view;
    }
}
