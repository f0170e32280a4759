/*
 * Fills an image slider with one slide per banner, sized from the screen width, and sends each tap
 * to a destination chosen by the banner's id. setupBanners computes the slide size and builds
 * every slide with its banner stored in the slide's bundle. It then refreshes the pager adapter
 * and sets transition, indicator and timing. The shared click handler reads the banner back and
 * may send an analytics event. It then opens an album, a performer page, a playlist, a web view or
 * scheme handler, or an external browser.
 */
package com.melnolin.gPhone.utility;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.tordenia.utility.AesCipher;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.gPhone.fragment.PlaylistInfoFragment;
import com.melnolin.gPhone.fragment.SingerInfoFragment;
import com.melnolin.gPhone.fragment.WebViewFragment;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.SilderView.SizedImageSliderView;
import com.melnolin.model.Banner;
import layout.LayoutMetrics;

import java.util.ArrayList;

public class BannerUtility {

	public static void setupBanners(
			final MelnolinFragment melnolinFragment,
			final SliderLayout sliderLayout,
			ArrayList<Banner> banners,
			int ratioResourceId,
			LayoutMetrics layoutMetrics,
			final TrackItem melnolinTrackerEventAction) {
		float bannerWidthRatio = DisplayUtils.getIntegerRatio(melnolinFragment.getActivity().getResources(),
				ratioResourceId,
				R.integer.banner_ratio_base);
		// Width is the screen width times the ratio, minus a margin on each side. Height is a
		// fixed fraction of the width. For example, a 1080 px screen, ratio 1.0 and margin 16 give
		// 1048 px wide, and 1048 × 0.44583333 ≈ 467.2, cut to 467 px high.
		int bannerWidthPx = (int) ((DisplayUtils.getScreenWidth(melnolinFragment.getActivity()) * bannerWidthRatio)
				- (layoutMetrics.margin * 2.0));
		// Banner size
		int bannerHeightPx = (int) (bannerWidthPx * (0.44583333f));
		// A single banner does not loop.
		if (banners.size() == 1) {
			// With zero or several banners, auto-cycling is left as it was.
			sliderLayout.stopAutoCycle();
		}
		for (Banner banner : banners) {
			BaseSliderView sliderView = new SizedImageSliderView(
					melnolinFragment.getActivity(), bannerWidthPx, bannerHeightPx, 0
			);
			// Empty and failed images show the same placeholder. Each slide gets its own Bundle,
			// so banners never overwrite one another.
			sliderView
					.description(banner.getTitle())
					.image(banner.getSubtitle())
					.empty(R.drawable.placeholder_live_stream_photo)
					.error(R.drawable.placeholder_live_stream_photo)
					.bundle(new Bundle())
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(createSliderClickListener(melnolinFragment, melnolinTrackerEventAction))
					.setOnImageLoadListener(createImageLoadListener());
			// The click listener reads the banner back from the slider's bundle.
			sliderView.getBundle().putParcelable("banner", banner);

			//add your extra information
			sliderView.getBundle().putString("extra", banner.getTitle());

			sliderLayout.addSlider(sliderView);
		}
		// The pager's adapter must be the infinite wrapper. Notifying the adapter inside it makes
		// the pager show the slides added above.
		ViewPagerEx viewPager = (ViewPagerEx) sliderLayout.findViewById(R.id.daimajia_slider_viewpager);
		InfinitePagerAdapter infinitePagerAdapter = (InfinitePagerAdapter) viewPager.getAdapter();
		infinitePagerAdapter.getRealAdapter().notifyDataSetChanged();

		sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		sliderLayout.setCustomAnimation(new DescriptionAnimation());
		// Slides advance every 5000 ms unless cycling was stopped for a single banner.
		sliderLayout.setDuration(5000);
		sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
			public void onPageScrolled(int i, float v, int i1) {
			}

			public void onPageSelected(int i) {
			}

			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	private static BaseSliderView.ImageLoadListener createImageLoadListener() {
		return new BaseSliderView.ImageLoadListener() {

			@Override
			public void onStart(BaseSliderView slider) {
			}

			@Override
			public void onEnd(boolean b, BaseSliderView slider) {
			}
		};
	}

	/**
	 * One handler is built per slide, but each reads the banner from the clicked slide's bundle,
	 * so they all behave the same.
	 */
	private static BaseSliderView.OnSliderClickListener createSliderClickListener(
			final MelnolinFragment melnolinFragment,
			final TrackItem melnolinTrackerEventAction) {

		return new BaseSliderView.OnSliderClickListener() {
			@Override
			public void onSliderClick(BaseSliderView slider) {
				// Taps that arrive after the fragment is no longer alive are ignored, so no
				// activity calls run against a detached fragment.
				if (melnolinFragment != null && melnolinFragment.isFragmentAlive()) {

					// A slide with no stored banner does nothing, not even tracking.
					Banner banner = (Banner) slider.getBundle().getParcelable("banner");
					if (banner == null) {
						return;
					}

					// Tracking is sent only when an action was given, with the banner's title and
					// image URL as its two values.
					if (melnolinTrackerEventAction != null) {
						AnalyticsTracker.sendEvent(
								melnolinFragment.getActivity(),
								TrackEvents.banner,
								melnolinTrackerEventAction,
								null,
								TrackEvents.create(banner.getTitle(), "BannerID"),
								TrackEvents.create(banner.getImageUrl(), "BannerTitle"));
					}
					// The banner id picks the destination. Ids other than 1 to 5 do nothing beyond
					// tracking.
					switch (banner.getBannerId()) {
						case 1: {
							// 1 => 專輯
							if (AccountManager2.getInstance().isOffline() || !DeviceUtility2.isNetworkAvailable(melnolinFragment.getActivity())) {
								// Album and performer pages need the network. When the account is
								// offline or no network is found, alert code 9109 appears instead
								// of navigation.
								new MelnolinAlert().createDialogForCode(melnolinFragment.getActivity(), 9109).show();
							} else {
								// The album is opened by the banner's target URL.
								AlbumInfoFragment.openAlbumInfo(melnolinFragment.getActivity(), banner.getTargetUrl());
							}
						}
						break;
						case 2: {
							// 2 => 表演者
							if (AccountManager2.getInstance().isOffline() || !DeviceUtility2.isNetworkAvailable(melnolinFragment.getActivity())) {
								new MelnolinAlert().createDialogForCode(melnolinFragment.getActivity(), 9109).show();
							} else {
								// The performer page is keyed by the banner's thumbnail value.
								SingerInfoFragment.show(melnolinFragment.getActivity(), banner.getThumbnail());
							}
						}
						break;
						case 3: {
							// 3 => 歌單
							AnalyticsTracker.sendEvent(
									melnolinFragment.getActivity(),
									TrackEvents.screenView,
									TrackEvents.playlistKey,
									null,
									TrackEvents.forPlaylist(
											banner.getDescription()),
									null);
							// The playlist case has no offline or network check. It logs a screen
							// view, builds a query named after the banner's description and pushes
							// the playlist page onto the fragment's stack.
							QueryInfoPlaylist queryInfoPlaylist = new QueryInfoPlaylist();
							queryInfoPlaylist.setName(banner.getDescription());
							queryInfoPlaylist.setLabel("PIC_TYPE_STRING");
							Bundle playlistInfoFrgArgs = PlaylistInfoFragment.createArguments(
									melnolinFragment.getActivity(),
									queryInfoPlaylist,
									false);
							Fragment playlistInfoFragment = new PlaylistInfoFragment();
							playlistInfoFragment.setArguments(playlistInfoFrgArgs);
							melnolinFragment.pushFragment(playlistInfoFragment, "歌單");
						}
						break;
						case 4: {
							//4=>開啟 WEB METADATA URL

							String bannerUrl = banner.getLinkType();
							Log.e("BannerURL", String.valueOf(bannerUrl));
							// URLs with the app's own scheme go to the in-app scheme handler.
							// Anything else, null included, opens in a web view whose title is the
							// banner's image URL value.
							if (bannerUrl != null && bannerUrl.startsWith("melnolin://")) {
								MelnolinFragmentController.handleSchemeUrl(melnolinFragment.getMenuDrawerActivity(), bannerUrl);
							} else {
								Bundle webviewArgs = new Bundle();
								webviewArgs.putString("webViewUrl", bannerUrl);
								webviewArgs.putBoolean("isOpass", false);
								Fragment webViewFragment = new WebViewFragment();
								webViewFragment.setArguments(webviewArgs);
								melnolinFragment.pushFragment(webViewFragment, banner.getImageUrl());
							}
						}
						break;
						case 5:
							//metadataURL => 要給會員資訊
							String bannerUrl = banner.getLinkType();
							Log.e("0.BannerURL: ", String.valueOf(bannerUrl));

							// When the URL contains "userid=", the encrypted uid plus "&" is
							// appended at the very end. So "…?userid=" becomes "…?userid=<cipher
							// text>", and the parameter works only when the URL ends right after
							// "userid=".
							if (!TextUtils.isEmpty(bannerUrl)) {
								if (bannerUrl.contains("userid=")) {
									String key = "AES/CBC/PKCS5Padding";
									String userId = AccountManager2.getInstance().getUid() + "&";
									userId = AesCipher.encryptWithRand(key, userId);
									bannerUrl = bannerUrl + userId;
								}
							}
							// A null URL opens nothing, but an empty one is still passed to the
							// browser.
							if (bannerUrl != null) {
								MelnolinFragmentController.openBrowsable(melnolinFragment.getActivity(), Uri.parse(bannerUrl));
							}
							break;
						default:
							break;
					}
				}
			}
		};
	}


}
