/*
 * Bare BaseSliderView subclass whose only code is a constructor passing a null context.
 */
package com.melnolin.gPhone.view.SilderView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class ArtistMVBannerSliderView extends BaseSliderView
{

    protected ArtistMVBannerSliderView()
    {
        super(null);
    }
}
