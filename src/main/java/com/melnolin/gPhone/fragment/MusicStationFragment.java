/*
 * Music station screen: on first view creation it fetches the station kinds from MusicStationApi,
 * shows the first kind as a featured row and the rest as titled horizontal rows, and auto-plays a
 * channel whose code matches the channelId argument. Tapping a channel runs loadChannel, which
 * fetches the channel's songs from ChannelApi and, depending on whether
 * MediaPlayerService.resetPlayerPlayMode reports a player change, either starts the player service
 * or queues the station songs and shows the player. A failed channel load opens a non-cancelable
 * retry dialog that can call loadChannel again or, for accounts with a pay type, switch to offline
 * listening.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiError;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.MusicStationToasterRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Channel;
import com.melnolin.model.ChannelKind;
import com.melnolin.restapi.ChannelApi;
import com.melnolin.restapi.MusicStationApi;
import com.melnolin.service.MediaPlayerService;
import permission.AppPermissionHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import java.util.ArrayList;

public class MusicStationFragment extends MelnolinFragment
{
    private static final String TAG = MusicStationFragment.class.getName();
    private LinearLayout kindsLayout;
    private LinearLayout featuredLayout;
    /**
     * Spacing and item width computed once in initFragmentView from the column count and used for
     * every row built afterwards.
     */
    private LayoutMetrics dimens;
    private int columnCount;
    /**
     * Station kinds from the last response minus the first one, which becomes the featured row
     * instead.
     */
    private ArrayList<ChannelKind> channelKinds;

    private MusicStationToasterRVLAdapter featuredAdapter = null;
    /**
     * Adapters for the kind rows, recreated by each addKindRows call that receives kinds.
     */
    private ArrayList<MusicStationToasterRVLAdapter> kindAdapters = null;
    /**
     * Code of the channel to auto-play, taken from the channelId argument; null when there are no
     * arguments or no such key.
     */
    private String initialChannelId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_station;
    }

    @Override
    protected void initFragmentView(ViewGroup fragmentRootView, LayoutInflater inflater,
                                    ViewGroup container, Bundle saveInstanceState) {
        kindsLayout = fragmentRootView.findViewById(R.id.mMusicStationLinearLayout);
        featuredLayout = fragmentRootView.findViewById(R.id.mMusicStationRecommendLinearLayout);
        columnCount = getResources().getInteger(R.integer.default_grid_columns);
        // ColumnLayoutHelper turns the resource-defined column count into the dimens used by
        // addChannelRow.
        dimens = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

        initialChannelId = null;
        if (getArguments() != null) {
            initialChannelId = getArguments().getString("channelId", null);
        }
        // Without all permissions no request is made and the station rows stay empty.
        if (!AppPermissionHelper.isGrantAllPermission(getContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            return;
        }

        // The request runs only for accounts whose hasNoPayTypeId is false and while the network
        // is available; otherwise an alert built from code 9109 is shown instead.
        if (AccountManager2.getInstance().hasNoPayTypeId() == false && DeviceUtility2.isNetworkAvailable(getActivity())) {
            SimulateAsyncTask<String, Void, ApiResponse> task = new MusicStationApi(getActivity()) {
                @Override
                public void onResult(Result result, ApiResponse response) {
                    // The response may arrive after the fragment has been removed, in which case
                    // it is dropped.
                    if (!isFragmentAlive()) {
                        return;
                    }

                    ApiError error = response.getError();
                    if (error != null) {
                        Toast.makeText(getActivity(), "電台資訊有錯誤產生", Toast.LENGTH_SHORT).show();
                    } else {
                        int i;
                        Channel autoPlayChannel = null;
                        channelKinds = new ArrayList<>();
                        if (result.resultList != null) {
                            // Shallow copy of the response list, so removing the featured kind
                            // below leaves result.resultList intact for addFeaturedRow and the
                            // channel scan.
                            channelKinds.addAll((ArrayList) result.resultList.clone());
                        }

                        // the first kind is shown as the featured row
                        if (channelKinds.size() > 0) {
                            // Example: kinds [A, B, C] leave [B, C] here; A goes to addFeaturedRow
                            // and B and C become kind rows.
                            channelKinds.remove(0);
                        }

                        if (result.resultList != null && result.resultList.size() > 0) {
                            addFeaturedRow(result.resultList.get(0));
                            addKindRows(channelKinds);

                            // Scans the channels of every kind, featured included, for a code
                            // equal to initialChannelId; the last match wins, and a null
                            // initialChannelId matches nothing.
                            for (i = 0; i < result.resultList.size(); i++) {
                                ArrayList<Channel> tempChannels = result.resultList.get(i).getChannels();
                                if (tempChannels == null) {
                                    continue;
                                }
                                for (Channel c : tempChannels) {
                                    if (c.getCode().equals(initialChannelId)) {
                                        autoPlayChannel = c;
                                    }
                                }
                            }
                            // contentLayout is hidden only once rows have been built; an error or
                            // empty response leaves it as it was.
                            hideContentLayout();
                            if (autoPlayChannel != null) {
                                Log.e(TAG, "autoPlayChannel play" + autoPlayChannel.getCode());
                                // Auto-play is tracked with the general-station label even when
                                // the channel sits in the featured row.
                                playChannel(autoPlayChannel, TrackEvents.generalStation);
                            }
                        }
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            };
            String query = AccountManager2.getInstance().buildAuthQuery();
            if (AccountManager2.getInstance().hasNoPayTypeId()) {
                query = AccountManager2.getInstance().buildUidQuery();
            }
            Log.e(TAG, "Param: " + query);
            // Starts the asynchronous station request; its outcome arrives in onResult above.
            task.execute(query);
        } else {
            new MelnolinAlert().createDialogForCode(getActivity(), 9109).show();
        }
    }

    /**
     * Requests the channel's song list; the alive check first keeps a detached fragment from
     * starting a request.
     */
    private void loadChannel(String channelId, String channelTitle, TrackItem gaLabel) {
        Log.e(TAG, "callChannelApi");
        if (!isFragmentAlive())
            return;

        new ChannelApi(getActivity()) {
            @Override
            public void onResponseParsed(ApiResponse response) {
                Log.e(TAG, "onBackgroundCompleted");
                super.onResponseParsed(response);

            }

            @Override
            public void onResult(Result result, ApiResponse response) {
                if (!isFragmentAlive())
                    return;

                // This boolean picks the path: false only starts the player service, true lets the
                // response be checked and played.
                boolean isChangePlayer = MediaPlayerService.resetPlayerPlayMode(
                        getActivity(),
                        getMediaPlayerService());

                // Posts the loading-dialog toggle on every response, before branching, so the
                // dialog opened by showDefaultLoading is handled whichever path follows.
                showNonCancelableLoading();

                if (!isChangePlayer) {
                    MediaPlayerHelper.startPlayerService(getActivity());
                } else {
                    if (response.getError() != null) {
                        // A failed response offers a retry with the same channel id, title and
                        // tracking label.
                        showRetryDialog(getActivity(), channelId, channelTitle, gaLabel);
                    } else {
                        if (result.channelSongArrayList != null &&
                                result.channelSongArrayList.size() > 0) {
                            // Only a non-empty song list is queued and played, after which an
                            // addToPlayQueue analytics event records the radio-station category,
                            // the label passed in and the channel id.
                            MediaPlayerHelper.playStation(getActivity(), result.channelSongArrayList, channelTitle);
                            MediaPlayerHelper.showPlayer(getActivity());
                            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.radioStation, gaLabel, TrackEvents.forStation(channelId), null);
                        } else {
                            Toast.makeText(getActivity(), "播放失敗，請稍後再試", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

        }.execute(AccountManager2.getInstance().buildAuthQuery() + "channelid=" + channelId + "&" + AccountManager2.getInstance().getMobileFreeQuery() + "&");

        // Opens a cancelable loading dialog while the request runs; it is posted to the main
        // looper after execute returns.
        showDefaultLoading();
    }

    /**
     * Appends a title row and then a horizontal RecyclerView to layoutContainer, so each call adds
     * two children in that order, and returns the new row's adapter.
     */
    private MusicStationToasterRVLAdapter addChannelRow(LinearLayout layoutContainer, String title, ArrayList<Channel> titlePics, View.OnClickListener mClickListener) {
        layoutContainer.addView(UIRowFactory.createTitledRow(getContext(), layoutContainer, title, null, null, (int) dimens.spacing));
        RecyclerView rowRVL = new RecyclerView(getContext());
            rowRVL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The row does not take part in nested scrolling, leaving vertical scrolling to its
            // parent.
            rowRVL.setNestedScrollingEnabled(false);
            rowRVL.setFocusableInTouchMode(false);
        RecyclerViewUtility.setupLinearLayout(getActivity(), rowRVL, RecyclerView.HORIZONTAL, new MarginDecoration(getContext(), dimens.spacing), false);

        // Each item is sized to dimens.itemWidth, with the same dimens.spacing used by the title
        // row and the margin decoration.
        MusicStationToasterRVLAdapter currentAdapter = new MusicStationToasterRVLAdapter(getContext(), titlePics, mClickListener, (int) dimens.itemWidth);

        rowRVL.setAdapter(currentAdapter);
        layoutContainer.addView(rowRVL);

        return currentAdapter;
    }

    private void addKindRows(ArrayList<ChannelKind> allKinds) {
        ArrayList<Channel> titlePics;
        ChannelKind currentKind;
        // Kinds that are null, unnamed or without channels get no row and no adapter, so
        // kindAdapters can be shorter than allKinds.
        if (allKinds != null && allKinds.size() > 0) {
            kindAdapters = new ArrayList<>();
            for (int n = 0; n < allKinds.size(); n++) {
                currentKind = allKinds.get(n);
                if (currentKind != null &&
                        !TextUtils.isEmpty(currentKind.getName()) &&
                        currentKind.getChannels() != null &&
                        currentKind.getChannels().size() > 0) {
                    titlePics = currentKind.getChannels();
                    MusicStationToasterRVLAdapter currentAdapter = addChannelRow(kindsLayout, currentKind.getName(), titlePics, channelClickListener);
                    kindAdapters.add(currentAdapter);
                }
            }
        }
    }

    private void addFeaturedRow(ChannelKind featuredChannels) {
        // A featured kind with no channels adds nothing and leaves featuredAdapter unchanged.
        if (featuredChannels.getChannels() != null && featuredChannels.getChannels().size() > 0) {
            featuredAdapter = addChannelRow(featuredLayout, getString(R.string.Music_Station_Featured), featuredChannels.getChannels(), featuredClickListener);
        }
    }

    private View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFragmentAlive())
                return;

            // Channel views carry their Channel as the tag; a view without one is ignored.
            Channel channel = (Channel) v.getTag();
            if (channel == null)
                return;

            playChannel(channel, TrackEvents.generalStation);
        }
    };

    private View.OnClickListener featuredClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFragmentAlive())
                return;

            Channel channel = (Channel) v.getTag();
            if (channel == null)
                return;

            // Same as channelClickListener except the play is tracked with the recommended-station
            // label.
            playChannel(channel, TrackEvents.recommendedStation);
        }
    };

    private void playChannel(Channel channel, TrackItem gaLabel) {
        loadChannel(channel.getCode(), channel.getName(), gaLabel);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");

    }

    /**
     * Retry calls loadChannel again with the same channel id, title and tracking label, which
     * opens a new loading dialog and request.
     */
    private void showRetryDialog(final Context c, String channelId, String channelTitle, TrackItem gaLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(c.getString(R.string.m9_1_9));
        builder.setPositiveButton("重試", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadChannel(channelId, channelTitle, gaLabel);
            }
        });

        // The offline option is offered only when hasNoPayTypeId is false.
        if (!AccountManager2.getInstance().hasNoPayTypeId()) {
            builder.setNegativeButton("離線聽歌", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e(TAG, "showNetworkExceptionDialog off");
                    AccountManager2.getInstance().goOffline(c);
                    // c is cast to MenuDrawerActivity, so the dialog must be given that activity;
                    // the page switch is skipped when the fragment is no longer added.
                    if (c != null && isAdded()) {
                        ((MenuDrawerActivity) c).goToDefaultPage();
                    }
                    // The player service is started even when the page switch was skipped.
                    MediaPlayerHelper.startPlayerService(c);
                }
            });
        }
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);
        AlertDialog networkExceptionDialog = builder.create();
        networkExceptionDialog.show();
    }
}
