package com.melnolin.gPhone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the pager in the given container; the dot of the page shown is lit and
 * follows the pager as it turns.
 */
public class PageIndicator implements ViewPager.OnPageChangeListener {
	private final LinearLayout container;

	public PageIndicator(Context context, ViewPager pager, LinearLayout container, int currentPage) {
		this.container = container;
		container.removeAllViews();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			container.addView(dot, params);
		}
		pager.addOnPageChangeListener(this);
		onPageSelected(currentPage);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < container.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			container.getChildAt(i).setBackground(dot);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
