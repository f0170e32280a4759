package com.melnolin.gPhone.research;

import com.daimajia.slider.library.Tricks.ViewPagerEx;

/**
 * Every page callback is empty, so page changes are ignored.
 */
class TestFragment$4 implements ViewPagerEx.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    TestFragment fragment;
}
