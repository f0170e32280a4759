/*
 * Builds an explore screen of podcast channels for one podcast kind taken from the fragment
 * arguments. When all permissions are granted, the account is online and a network is reachable,
 * it loads a category list. It prefers a cached copy keyed by the kind's id, and otherwise
 * requests fresh data by the kind's name and caches it. Each usable category becomes a header row
 * followed by a RecyclerView of its podcasts, both appended to one vertical LinearLayout. The kind
 * stored during view setup is shared by caching, screen tracking and header click handling.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastToasterRVLAdapter;
import com.melnolin.gPhone.listener.PodcastClickListener;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.PodcastCategory;
import com.melnolin.model.PodcastKind;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.PodcastExploreChannelApi;
import permission.AppPermissionHelper;
import app.screens.TrackerLabels;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import app.ui.holder.ButtonHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PodcastExploreChannelFragment extends MelnolinFragment
{

	private static final String logTag = PodcastExploreChannelFragment.class.getSimpleName();


	/**
	 * Set only on the online path; stays null when permissions are missing or the device is
	 * offline, which updateFragmentView and the click listener check for.
	 */
	private PodcastKind podcastKind;
	/**
	 * Read from an integer resource, so the number of items per row can differ by configuration.
	 */
	private int columnCount;
	/**
	 * Computed once and shared by every row, so headers, cards and decorations use the same margin
	 * and item width.
	 */
	private LayoutMetrics layoutSpec;
	/**
	 * Receives views in the order bindCategories visits categories, two children per category.
	 */
	private LinearLayout container;

	@Override
	protected void initFragmentView(ViewGroup rootView, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{

		// Needed so onPrepareOptionsMenu is called and the search action is shown.
		setHasOptionsMenu(true);

		container = (LinearLayout)rootView.findViewById(R.id.fragment_podcast_explore_channel_list);

		this.columnCount = getResources().getInteger(R.integer.podcast_has_cover_category_row_items);
		// Computed before any early return, so layoutSpec is set whenever rows are later built.
		this.layoutSpec = ColumnLayoutHelper.calculate(this.getContext(), this.columnCount, 0.05, 0.33);

		// Without all permissions the fragment stops here with an empty list, no request and no
		// alert.
		if (AppPermissionHelper.isGrantAllPermission(getContext()) == false)
		{
			Log.e(logTag, "!AppPermissionManager.isGrantAllPermission()");
			return;
		}

		// Both an offline account and a missing network fall through to the alert dialog instead
		// of loading.
		if (!AccountManager2.getInstance().isOffline() && DeviceUtility2.isNetworkAvailable(getActivity()))
		{

			Bundle arguments = getArguments();

			podcastKind = (PodcastKind)arguments.getParcelable("ARG_SELECT_PODCAST_KIND");

			// The id is the cache group and the name is the request parameter, so both must be
			// non-empty; otherwise the screen stays empty without any message.
			if (podcastKind != null && !TextUtils.isEmpty(podcastKind.getId()) && !TextUtils.isEmpty(podcastKind.getName()))
			{

				PodcastExploreChannelApi.Result result = getCachedResult();

				// A fresh enough cache hit skips the network request and is not saved again.
				if (result != null)
				{

					Log.e(logTag, "resultCache getPodcastExploreChannelApiCache");

					PodcastExploreChannelApi.ignoreResult(result);
					bindCategories(result.podcastCategoryArrayList);
					hideContentLayout();

				}
				else
				{

					new PodcastExploreChannelApi(getActivity())
					{

						@Override
						public void onResult(PodcastExploreChannelApi.Result result, ApiResponse response)
						{

							// The callback can arrive after the fragment is gone, when its views
							// and activity must not be touched.
							if (isFragmentAlive() == false) { return; }

							if (response.getError() != null)
							{
								Toast.makeText(PodcastExploreChannelFragment.this.getActivity(), "Podcast 排行榜有錯誤產生", Toast.LENGTH_SHORT).show();
								return;
							}

							// A null or empty list is neither shown nor cached, so the next visit
							// requests again.
							if (result.podcastCategoryArrayList != null && result.podcastCategoryArrayList.size() > 0)
							{

								PodcastExploreChannelApi.ignoreResult(result);
								PodcastExploreChannelFragment.this.bindCategories(result.podcastCategoryArrayList);

								// Saved after binding, under the same key that getCachedResult
								// reads.
								PodcastExploreChannelFragment.this.cacheResult(result);

								hideContentLayout();

							}

						}


						// Left empty, so a duplicate-login notice causes no reaction on this
						// screen.
						@Override
						public void onDuplicateLogin(Context context)
						{
						}

					}.requestUrl(podcastKind.getName());

				}

			}

		}
		else
		{

			MelnolinAlert alert = new MelnolinAlert();
			alert.createDialogForCode(getActivity(), 9109).show();

		}

	}


	/**
	 * Returns the stored result for the current kind if one exists within the age limit below,
	 * otherwise null. The key is the API class's simple name plus the kind id, and the TypeToken
	 * tells the cache how to rebuild a Result. Requires podcastKind to be non-null.
	 */
	private PodcastExploreChannelApi.Result getCachedResult()
	{

		String apiCode = PodcastExploreChannelApi.class.getSimpleName();
		String group = podcastKind.getId();
		Type type = new TypeToken<PodcastExploreChannelApi.Result>()
		{
		}.getType();

		// cached data expires after one hour
		int dueMil = 3600000;

		PodcastExploreChannelApi.Result result = (PodcastExploreChannelApi.Result)ApiCacheContract.getResponseDataWithOverdueCheck(
				getActivity(), apiCode, group, type, dueMil);

		return result;
	}


	/**
	 * Must use the same API code, group and type as getCachedResult, or later reads would miss.
	 */
	private void cacheResult(PodcastExploreChannelApi.Result result)
	{

		String apiCode = PodcastExploreChannelApi.class.getSimpleName();
		String group = podcastKind.getId();
		Type type = new TypeToken<PodcastExploreChannelApi.Result>()
		{
		}.getType();

		ApiCacheContract.saveResponseData(getActivity(), apiCode, group, result, type);

	}


	private void bindCategories(ArrayList<PodcastCategory> podcastCategoryArrayList)
	{

		// List order decides row order on screen.
		for (int i = 0; i < podcastCategoryArrayList.size(); i++)
		{

			PodcastCategory podcastCategory = podcastCategoryArrayList.get(i);
			String style = podcastCategory.getDescription();
			// A null description is skipped here, and values other than "0", "1" and "2" are
			// skipped by the switch.
			if (style == null) { continue; }

			switch (style)
			{

				// Example: description "1" goes to addTitledCategory and gets a header with the
				// left title text and channelClickListener.
				case "0":

					addFeaturedCategory(podcastCategory);
					break;

				case "1":

					addTitledCategory(podcastCategory);
					break;

				case "2":

					addUntitledCategory(podcastCategory);
					break;

			}

		}

	}


	/**
	 * Gets an empty title and no click listener, so its header cannot open a channel.
	 */
	private void addUntitledCategory(PodcastCategory podcastCategory)
	{

		if (!isValidCategory(podcastCategory)) { return; }

		addCategoryRow(container, "", null, podcastCategory);

	}


	private void addTitledCategory(PodcastCategory podcastCategory)
	{

		if (!isValidCategory(podcastCategory)) { return; }

		addCategoryRow(container, getString(R.string.podcast_home_explore_channel_left), channelClickListener, podcastCategory);

	}


	/**
	 * Builds the same header as addTitledCategory; the "0" description matters later, when the
	 * click listener reports it as the newest channel.
	 */
	private void addFeaturedCategory(PodcastCategory podcastCategory)
	{

		if (!isValidCategory(podcastCategory)) { return; }


		addCategoryRow(container, getString(R.string.podcast_home_explore_channel_left), channelClickListener, podcastCategory);

	}


	private void addCategoryRow(LinearLayout linearLayout, String title, View.OnClickListener listener, PodcastCategory podcastCategory)
	{

		View view = UIRowFactory.createTitledRow(this.getContext(), linearLayout, podcastCategory.getId(), listener, title, (int)this.layoutSpec.margin);

		// The row factory's tag is cast to ButtonHolder; the category is stored on its play button
		// so a click can recover it.
		ButtonHolder buttonHolder = (ButtonHolder)view.getTag();

		buttonHolder.playButton.setTag(podcastCategory);

		linearLayout.addView(view);

		RecyclerView recyclerView = new RecyclerView(getContext());
		recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Stops the list from taking part in nested scrolling with its parent.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setFocusableInTouchMode(false);

		PodcastToasterRVLAdapter adapter = new PodcastToasterRVLAdapter(
				getContext(),
				podcastCategory.getPodcasts(),
				new PodcastClickListener(this),
				(int)this.layoutSpec.itemWidth);

		recyclerView.setAdapter(adapter);

		// Item spacing uses the same margin as the header row.
		RecyclerViewUtility.setupLinearLayout(
				getActivity(),
				recyclerView,
				0,
				new MarginDecoration(getContext(), layoutSpec.margin),
				false);

		linearLayout.addView(recyclerView);

	}


	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_podcast_explore_channel;
	}


	@Override
	protected void updateFragmentView(Bundle savedInstanceState)
	{

		Log.e(logTag, "updateFragmentView");

		// Nothing to track when loading was skipped and the kind was never read.
		if (podcastKind == null) { return; }

		TrackItem trackItem = TrackerLabels.podcastChannelLabel(podcastKind.getName(), podcastKind.getId());
		AnalyticsTracker.sendScreenName(getActivity(), trackItem);

	}


	private View.OnClickListener channelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View channelView)
		{

			if (isFragmentAlive() == false) { return; }
			// Without a network the new fragment could not load, so the click is ignored.
			if (!ActionGate.checkNetwork(PodcastExploreChannelFragment.this.getActivity())) { return; }

			// Expects the clicked view's tag to be the PodcastCategory, as set on the play button
			// in addCategoryRow; any other tag fails the cast.
			PodcastCategory podcastCategory = (PodcastCategory)channelView.getTag();

			Bundle args = new Bundle();
			args.putParcelable("Podcast_Kind", podcastKind);
			args.putString("Podcast_Which_Channel ", podcastCategory.getDescription());

			Fragment fragment = new PodcastRecommendFragment();
			fragment.setArguments(args);

			pushFragment(fragment, podcastCategory.getId());

			if (podcastKind != null)
			{


				// Default label; description "0" switches it to the newest-channel label, while
				// "1" keeps the popular one.
				TrackItem lastPage = TrackEvents.popularChannel;

				if ("0".equals(podcastCategory.getDescription()))
				{
					lastPage = TrackEvents.newestChannel;
				}

				// Both arguments are the kind id.
				TrackItem category = TrackEvents.create(podcastKind.getId(), podcastKind.getId());

				AnalyticsTracker.sendEvent(PodcastExploreChannelFragment.this.getActivity(),
						TrackEvents.screenView, lastPage, null, category, null);

			}

		}
	};


	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		Log.e(logTag, "onPrepareOptionsMenu");
		AppBarUtility.setMenuItemVisible(menu, R.id.action_search, true);
	}


	/**
	 * Rejects null categories, an empty id or description, and a null or empty podcast list, which
	 * would otherwise leave a header above an empty list.
	 */
	private boolean isValidCategory(PodcastCategory podcastCategory)
	{

		if (podcastCategory == null) { return false; }

		if (TextUtils.isEmpty(podcastCategory.getId())) { return false; }

		if (TextUtils.isEmpty(podcastCategory.getDescription())) { return false; }

		if (podcastCategory.getPodcasts() == null || podcastCategory.getPodcasts().size() <= 0) { return false; }

		return true;

	}

}
