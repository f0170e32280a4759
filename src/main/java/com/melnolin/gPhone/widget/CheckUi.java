/*
 * Gates menu and download actions: each check either shows an alert saying why the action is
 * blocked and returns false, or returns true so the caller may go on. isRedayOnDownload builds on
 * isRedayOnClick, so its download checks run only after the click, offline and network checks have
 * passed.
 */
package com.melnolin.gPhone.widget;

import com.melnolin.gPhone.utility.ActionGate;
import android.app.AlertDialog;
import android.content.Context;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;

public class CheckUi {

	/**
	 * A rapid repeat click, as reported by ActionGate, returns false with no dialog. Offline mode
	 * is checked before connectivity, so an offline account gets its own alert even when there is
	 * also no network.
	 */
	public static boolean isRedayOnClick(Context ctx) {
		boolean isReday = false;
		if (!ActionGate.isRapidClick()) {
			if (MelnolinAccountManager.getInstance().isOffline()) {
				MelnolinAlert melnolinAlert = new MelnolinAlert();
				AlertDialog melnolinAlertDialog = melnolinAlert.create(
						ctx, 9107);
				melnolinAlertDialog.show();
			} else if (!Utils.networkIsConnected(ctx)) {
				showNetworkErrorAlert(ctx);
			} else {
				isReday = true;
			}
		}
		return isReday;
	}

	public static boolean isRedayOnDownload(Context ctx) {
		boolean isReday = false;
		if (isRedayOnClick(ctx)) {
			if (MelnolinAccountManager.getInstance().allowDownload()) {
				isReday = true;
			} else if (!MelnolinAccountManager.getInstance().isValidUser()) {
				AlertDialog melnolinAlertDialog = new MelnolinAlert().create(ctx,
						9112);
				melnolinAlertDialog.show();
			} else if (!MelnolinAccountManager.getInstance().isPaidUser()) {
				AlertDialog melnolinAlertDialog = new MelnolinAlert().create(ctx,
						2, ctx
								.getString((R.string.m9_4_1)));
				melnolinAlertDialog.show();
			}
		}
		return isReday;
	}

	public static void showNetworkErrorAlert(Context ctx) {
		MelnolinAlert melnolinAlert = new MelnolinAlert();
		AlertDialog melnolinAlertDialog = melnolinAlert.create(ctx,
				9109);
		melnolinAlertDialog.show();
	}
}
