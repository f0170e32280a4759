/*
 * Gates the cast device chooser on account state before the user can pick a route. When the
 * chooser starts, an offline account, an account with no pay type id, or a non-paid account each
 * dismiss the chooser and open an alert activity that carries one message string. Otherwise a
 * loading dialog replaces the chooser while a delayed ConfirmApi call refreshes the account. The
 * outcome of that call decides whether the chooser is shown again or dismissed.
 */
package com.melnolin.ChromeCast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.R;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.restapi.ConfirmApi;

import dialog.DialogHelper;
import login.LoginNotifier;
import lookup.ClassLookup;

public class ChromeCastMediaRouterChooserDialogFragment extends MediaRouteChooserDialogFragment {

	private static final String logTag = ChromeCastMediaRouterChooserDialogFragment.class.getSimpleName();
	/**
	 * Loading dialog returned by DialogHelper.toggleLoading, kept so that each toggle acts on the
	 * same instance; it is separate from the chooser's own dialog from getDialog().
	 */
	private AlertDialog dialog = null;
	
	@Override
	public void onStart(){
		super.onStart();
		// The checks run in order, so an offline account gets the offline message even if it also
		// lacks a paid type.
		if (AccountManager2.getInstance().isOffline()) {
			if(this.getDialog().isShowing()){
				this.getDialog().dismiss();
			}
			Intent offlineListen = new Intent(this.getContext(), ClassLookup.findClass("com.melnolin.gPhone.activity.SimpleAlertDialogActivity"));
			// The alert is launched with FLAG_ACTIVITY_NEW_TASK, so it starts as its own task from
			// the fragment's context.
			offlineListen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			offlineListen.putExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_OFFLINE_LISTEN", this.getContext().getString(R.string.m9_1_7));
			this.getContext().startActivity(offlineListen);
		}
		else if (AccountManager2.getInstance().hasNoPayTypeId()) {
			if(this.getDialog().isShowing()){
				this.getDialog().dismiss();
			}
			Intent hasnopaytypeid = new Intent(this.getContext(), ClassLookup.findClass("com.melnolin.gPhone.activity.SimpleAlertDialogActivity"));
			hasnopaytypeid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			hasnopaytypeid.putExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_FREE_USER_SONG_LIMIT", this.getContext().getString(R.string.m9_1_3_4));
			this.getContext().startActivity(hasnopaytypeid);
		} else if(!AccountManager2.getInstance().isPaidType()) {
			if(this.getDialog().isShowing()){
				this.getDialog().dismiss();
			}
			Intent nonfullmemberpst = new Intent(this.getContext(), ClassLookup.findClass("com.melnolin.gPhone.activity.SimpleAlertDialogActivity"));
			nonfullmemberpst.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nonfullmemberpst.putExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_REQUIRE_FULL_MEMBER", this.getContext().getString(R.string.require_full_member));
			this.getContext().startActivity(nonfullmemberpst);
		} else {
			showProgressDialog(true);
			// getRemainingDelay is scaled by 1000 for postDelayed; for example, 2 gives a 2000 ms
			// wait before the confirm request is built and sent.
			long delay = ConfirmApi.getRemainingDelay() * 1000;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					PrepareMelnolinAccount user = new PrepareMelnolinAccount(AccountManager2.getInstance());
					String sQuery = ConfirmApi.buildParams(getContext(), user);
					
					new ConfirmApi(getContext()) {
						@Override
						public void onResult(Result result, ApiResponse response) {
							try {
								showProgressDialog(false);
								
								// A response error ends the flow with the chooser dismissed and a
								// login notification with true.
								if (response.getError() != null) {
									if (getDialog() != null) {
										getDialog().dismiss();
									}
									LoginNotifier.notifyLoginResult(getContext(), true);
									return;
								}
								
								Log.e(logTag, "ConfirmApi: " + response.getBody());
								// A non-numeric status throws here and is caught below, which
								// dismisses the chooser.
								int status = Integer.valueOf(result.status);
								// Any nonzero status, such as "3", dismisses the chooser and
								// notifies with false; only 0 applies the result and shows the
								// hidden chooser again.
								if (status != 0) {
									
									if (ChromeCastMediaRouterChooserDialogFragment.this.getDialog() != null) {
										ChromeCastMediaRouterChooserDialogFragment.this.getDialog().dismiss();
									}
									
									LoginNotifier.notifyLoginResult(getContext(), false);
									return;
									
								} else if (status == 0) {
									handleLoginSuccess(result);
									
									if (ChromeCastMediaRouterChooserDialogFragment.this.getDialog() != null) {
										ChromeCastMediaRouterChooserDialogFragment.this.getDialog().show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (ChromeCastMediaRouterChooserDialogFragment.this.getDialog() != null) {
									ChromeCastMediaRouterChooserDialogFragment.this.getDialog().dismiss();
								}
							}
						}
						
						@Override
						public void onDuplicateLogin(Context context) {
						}
					}.execute(sQuery);
				}
			}, delay);
			
			// The hide runs right after posting, so the chooser stays out of view during the delay
			// and the request; only the success path calls show() to bring it back.
			if (this.getDialog() != null) {
				this.getDialog().hide();
			}
		}	
	}
	
	private void showProgressDialog(boolean show) {
		// new Handler() binds to the calling thread's Looper, so the toggle runs on a later pass
		// of that loop rather than inline.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog = DialogHelper.toggleLoading(getActivity(), dialog, show);
			}
		});
	}
	
	private void handleLoginSuccess(ConfirmApi.Result result) {
		Log.e(logTag, "loginSuccess");
		// A fresh PrepareMelnolinAccount is built from the account state as it is now.
		PrepareMelnolinAccount user = new PrepareMelnolinAccount(AccountManager2.getInstance());
		AccountManager2.getInstance().applyConfirmResult(getContext(), result, user);
	}
}
