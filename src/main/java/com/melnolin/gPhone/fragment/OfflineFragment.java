/*
 * Screen shown for offline states, in one of two modes from the ARG_CHANGE_STATUS argument: mode
 * 1, the default, offers logout, and mode 2 swaps the texts for a log-in-again prompt. The confirm
 * button ignores rapid repeat taps and requires a network connection, then starts logout or, in
 * mode 2, adjusts playback and opens login selection through the host drawer activity.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.service.MediaPlayerService;

public class OfflineFragment extends MelnolinFragment implements View.OnClickListener{
    private static final String TAG = OfflineFragment.class.getSimpleName();

    /**
     * Mode from ARG_CHANGE_STATUS; values other than 1 or 2 keep the default texts and make the
     * button do nothing after its checks.
     */
    private int changeStatus = 1;
    private TextView statusText = null;
    private Button actionButton = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline;
    }

    @Override
    protected void initFragmentView(ViewGroup fragmentRootView,
                                    LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle saveInstanceState) {
        Log.e(TAG,"initFragmentView");
        statusText = fragmentRootView.findViewById(R.id.mInfoTextView);
        actionButton = fragmentRootView.findViewById(R.id.mComfirmButton);
        actionButton.setOnClickListener(this);

        // Without arguments the mode stays 1 and the layout's own texts are kept.
        if(getArguments()==null){
            return;
        }
        Bundle bundle = getArguments();
        if(bundle!=null && bundle.containsKey("ARG_CHANGE_STATUS")){
            changeStatus = bundle.getInt("ARG_CHANGE_STATUS",
                    1);
        }
        if(changeStatus==2) {
            statusText.setText(getActivity().getResources().getString(R.string.m9_1_12));
            actionButton.setText(getActivity().getResources().getString(R.string.login_again));
        }
    }

    @Override
    protected void updateFragmentView(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mComfirmButton) {
            if (ActionGate.isRapidClick() == true) {
                return;
            }
            // With no network a confirm dialog is shown and neither logout nor login is started.
            if (DeviceUtility2.isNetworkAvailable(getActivity()) == false) {
                MelnolinAlert.showConfirmDialog(getActivity(),
                        getString(R.string.m9_1_6),
                        null);
                return;
            }

            // Both branches need a MenuDrawerActivity host; on any other host the tap has no
            // further effect.
            if(changeStatus== 1){
                if(getMenuDrawerActivity()!=null){
                    getMenuDrawerActivity().launchLogout();
                }
            }
            else if(changeStatus== 2){
                // If the player service is running, startPlayerService is called; otherwise an
                // available cast session is stopped, and login selection opens in either case.
                if (MediaPlayerService.isServiceRunning(getActivity()) == true) {
                    MediaPlayerHelper.startPlayerService(getActivity());
                } else if(ChromeCast.isCastAvailable(getActivity())){
                    ChromeCast.stopCasting(getActivity());
                }
                if(getMenuDrawerActivity()!=null){
                    getMenuDrawerActivity().launchSelectLogin();
                }
            }
        }
    }
}
