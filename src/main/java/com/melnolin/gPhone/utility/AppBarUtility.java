/*
 * Static helpers that set up a toolbar and its app bar: they find and toggle menu items, build a
 * black back arrow, read the theme's action bar height, and switch scroll behaviour on or off.
 * setupToolbar combines these. It sets the title and back arrow, then adds an offset listener that
 * changes background and title as the app bar collapses or expands. It then attaches the menu
 * listener and inflates the menu. Back navigation casts the given Context to Activity, so callers
 * must pass an Activity.
 */
package com.melnolin.gPhone.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.airbnb.lottie.R;
import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.utility.DeviceUtility;

public class AppBarUtility {

	private static String logTag = AppBarUtility.class.getSimpleName();

	/**
	 * A null or empty menu returns null without a lookup, so callers such as setMenuItemVisible
	 * need only one null check.
	 */
	public static MenuItem findMenuItem(Menu menu, int id) {
		if (menu == null) {
			return null;
		}
		if (menu.size() <= 0) {
			return null;
		}
		return menu.findItem(id);
	}

	public static Drawable getBackArrowDrawable(Context context) {
		// SRC_ATOP tints the arrow's opaque pixels black and keeps its shape and transparency.
		Drawable drawable = context.getResources().getDrawable(R.drawable.abc_ic_ab_back_material, null);
		drawable.setColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	public static int getActionBarHeight(Context context) {
		// Calculate ActionBar height
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				new int[]{android.R.attr.actionBarSize});
		// The theme's actionBarSize is turned into pixels, with 0 if the attribute is missing, and
		// the cast drops the fraction. The TypedArray must be recycled after the read.
		int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return actionBarHeight;
	}

	/**
	 * The click listener casts context to Activity, so a non-Activity context throws
	 * ClassCastException on tap.
	 */
	public static void setBackNavigation(final Context context, Toolbar toolbar) {
		toolbar.setNavigationIcon(AppBarUtility.getBackArrowDrawable(context));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
	}

	/**
	 * Pass -1 for toolBarBackgroundResourceId or menuReourceId to mean none. A null appBarLayout
	 * or listener skips that step.
	 */
	public static void setupToolbar(
			final Context context,
			final String titleText,
			final String titleTextForExpanded,
			final Toolbar toolbar,
			AppBarLayout appBarLayout,
			final int toolBarBackgroundResourceId,
			int menuReourceId,
			Toolbar.OnMenuItemClickListener onMenuItemClickListener) {

		toolbar.setTitle(titleText);
		toolbar.setNavigationIcon(AppBarUtility.getBackArrowDrawable(context));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});

		if (appBarLayout != null) {
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					try {
						// verticalOffset runs from 0 (fully expanded) down to minus the total
						// scroll range (fully collapsed), so the sum is the collapsible height
						// still shown. For example, range 300 and offset -300 give 0, which means
						// collapsed.
						int appBarHeight = appBarLayout.getTotalScrollRange() + verticalOffset;
						// A layout with nothing to scroll reports range 0 and offset 0, which
						// would otherwise count as collapsed. This case keeps the toolbar
						// transparent instead.
						if (appBarLayout.getTotalScrollRange() == 0 && verticalOffset == 0) {
							Log.e(logTag, "onOffsetChanged 1");
							toolbar.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						} else if (appBarHeight == 0) {
							Log.e(logTag, "onOffsetChanged 2");
							// When collapsed with a background resource given, the app bar turns
							// white and the toolbar takes that resource. Otherwise the app bar
							// turns transparent and the toolbar uses the app bar colour.
							if (toolBarBackgroundResourceId != -1) {
								appBarLayout.setBackgroundResource(R.color.white);
								toolbar.setBackgroundResource(toolBarBackgroundResourceId);
							} else {
								appBarLayout.setBackgroundResource(R.color.transparent);
								toolbar.setBackgroundColor(context.getResources().getColor(R.color.app_bar_background));
							}
							// The equality check stops the same title from being set again on
							// every offset event while collapsed.
							if (DeviceUtility.shouldSwitchToolbarTitle()) {
								if (toolbar.getTitle() != null && !toolbar.getTitle().equals(titleText)) {
									Log.e(logTag, "onOffsetChanged 2-1");
									toolbar.setTitle(titleText);
								}
							}
						} else {
							// Any partly or fully expanded position gives a transparent toolbar
							// and the expanded title.
							toolbar.setBackgroundColor(context.getResources().getColor(R.color.transparent));
							if (DeviceUtility.shouldSwitchToolbarTitle()) {
								if (toolbar.getTitle() != null && !toolbar.getTitle().equals(titleTextForExpanded)) {
									toolbar.setTitle(titleTextForExpanded);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		if (onMenuItemClickListener != null) {
			toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
		}

		// Inflating adds items to the toolbar's current menu, so calling this twice on one toolbar
		// adds them twice.
		if (menuReourceId != -1) {
			// Inflate menu resource.
			toolbar.inflateMenu(menuReourceId);
		}
	}

	/**
	 * Returns the updated item, or null when the menu is null or empty, the id is absent, or the
	 * update throws.
	 */
	public static MenuItem setMenuItemVisible(Menu menu, int menuId, boolean visible) {
		try {

			MenuItem item = findMenuItem(menu, menuId);
			if (item == null) {
				return null;
			} else {
				item.setVisible(visible);
				return item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setScrollingViewBehavior(RelativeLayout relativeLayout, boolean enable) {
		if (relativeLayout == null) {
			return;
		}
		if (relativeLayout.getLayoutParams() == null) {
			return;
		}
		// The cast requires a direct child of a CoordinatorLayout, and any other parent's params
		// throw ClassCastException. Setting the params back makes the layout request a relayout
		// with the new behaviour.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) relativeLayout.getLayoutParams();
		if (enable) {
			params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
		} else {
			params.setBehavior(null);
		}
		relativeLayout.setLayoutParams(params);
	}

	public static void setToolbarScrollFlags(Toolbar toolbar, boolean enable) {
		if (toolbar == null) {
			return;
		}
		if (toolbar.getLayoutParams() == null) {
			return;
		}
		// The cast requires a direct child of an AppBarLayout.
		AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		if (enable) {
			// scroll | enterAlways | snap
			layoutParams.setScrollFlags(21);
		} else {
			// With flags 0 the toolbar no longer scrolls with content and stays pinned.
			layoutParams.setScrollFlags(0);
		}
		toolbar.setLayoutParams(layoutParams);
	}
}
