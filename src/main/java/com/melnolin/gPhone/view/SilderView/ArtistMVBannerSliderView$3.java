/*
 * A third copy of the click forwarding, calling this$0.h.a with the slider and view only when h is
 * set.
 */
package com.melnolin.gPhone.view.SilderView;

import android.view.View;

class ArtistMVBannerSliderView$3
    implements View.OnClickListener
{

    ArtistMVBannerSliderView slider;
    ArtistMVBannerSliderView this$0;

    @Override
    public void onClick(View view)
    {
        if(this$0.h != null)
            this$0.h.a(slider, view);
    }
}
