/*
 * Builds the app's modal alert dialogs from integer codes and wires each button to its follow-up
 * action. The three dispatchers map a code to a builder method and return the dialog unshown, or
 * null for a code they do not handle, so callers must check for null and call show() themselves.
 * Every dialog is made non-cancelable, so the user leaves only through a button. The connect,
 * retry and download-connect dialogs share doConnection, which either reports no network through
 * another notice from this class or hands off to LoginActivity for an automatic login. The retry
 * dialog also offers an offline path that switches the account offline and restarts on the
 * downloaded tab.
 */
package com.melnolin.gPhone.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.EditText;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.activity.DownloadedTabActivity;
import com.melnolin.gPhone.activity.LoginActivity;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.util.GPhoneIntroWebView;

/**
 * Alert dialog manager
 */

public class MelnolinAlert {
    /**
     * Codes 1 to 4 pick dialogs that show a caller-given message and go through the three-argument
     * create or createJS; the four-digit codes pick dialogs with a fixed resource message and go
     * through the two-argument create.
     */
    public static final int NOTICE_WITH_AWARE = 1;
    public static final int PAYMENT_DIALOG = 2;
    public static final int NOTICE_WITH_CLOSE = 3;
    public static final int NOTICE_WITH_PAYMENT_AWARE = 4;
    public static final int DO_CONNECTION = 9107;
    public static final int RETRY_OR_OFFLINE = 9109;
    public static final int REQUIRE_LOGIN = 9112;
    public static final int CONNECT_FOR_DOWNLOAD = 9301;
    public static final int CHECK_EXTERNAL_STORAGE = 9521;

    /**
     * Handles only the five fixed-message codes; any other code, including 1 to 4, leaves the
     * result null.
     */
    public AlertDialog create(Context context, int code) {
        AlertDialog alertDialog = null;
        switch (code) {
            case DO_CONNECTION:
                alertDialog = mDoConnectinDialog(context);
                break;
            case RETRY_OR_OFFLINE:
                alertDialog = mRetryOrOffineDialog(context);
                break;
            case REQUIRE_LOGIN:
                alertDialog = mRequireLoginDialog(context);
                break;
            case CONNECT_FOR_DOWNLOAD:
                alertDialog = connectForDownloadDialog(context);
                break;
            case CHECK_EXTERNAL_STORAGE:
                alertDialog = StorageDialog(context);
                break;
            default:
                break;
        }
        return alertDialog;
    }

    /**
     * Only NOTICE_WITH_PAYMENT_AWARE is handled here, giving a notice whose button confirms the
     * WebView's JsResult; every other code returns null.
     */
    public AlertDialog createJS(Context context, int code, String msg, final android.webkit.JsResult result) {
        AlertDialog alertDialog = null;

        switch (code) {
            case NOTICE_WITH_PAYMENT_AWARE:
                alertDialog = noticeDialog(context, msg, result);
                break;
            default:
                break;
        }
        return alertDialog;
    }

    /**
     * NOTICE_WITH_PAYMENT_AWARE gives the same plain notice as NOTICE_WITH_AWARE here; a code with
     * no case, such as 9107, returns null.
     */
    public AlertDialog create(Context context, int code, String msg) {
        AlertDialog alertDialog = null;
        switch (code) {
            case NOTICE_WITH_AWARE:
                alertDialog = noticeDialog(context, msg);
                break;
            case PAYMENT_DIALOG:
                alertDialog = paymentDialog(context, msg);
                break;
            case NOTICE_WITH_CLOSE:
                alertDialog = noticeCloseDialog(context, msg);
                break;
            case NOTICE_WITH_PAYMENT_AWARE:
                alertDialog = noticeDialog(context, msg);
                break;
        }
        return alertDialog;
    }

    /**
     * A null listener on the only button means a press just dismisses the dialog, and with cancel
     * disabled that button is the sole way out.
     */
    public AlertDialog StorageDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.m9_5_21))
        		  .setPositiveButton("確定", null)
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }

    public AlertDialog noticeDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
        		  .setPositiveButton("確定", null)
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Enables the positive button only while the field holds non-blank text, checked after each
     * edit: "  " trims to length 0 and disables it, while " a " enables it. The check runs on
     * edits only, so until the first change the button keeps whatever state the builder gave it.
     */
    public AlertDialog checkEditTextDialog(final android.app.AlertDialog.Builder builder, final EditText edit) {
        final AlertDialog dialog = builder.create();
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (s.toString().trim().length() == 0) {
                    b.setEnabled(false);
                } else {
                    b.setEnabled(true);
                }
            }
        });
        return dialog;
    }

    /**
     * The button calls confirm() on the JsResult so the page's JavaScript dialog call returns;
     * since the dialog cannot be cancelled, pressing that button is how it closes, and the result
     * is answered then.
     */
    public AlertDialog noticeDialog(Context context, String msg, final android.webkit.JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
        		  .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                          jsResult.confirm();
                      }
                  })
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }

    public AlertDialog noticeCloseDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
        		  .setPositiveButton("關閉", null)
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * The shared listener acts only on the positive button, which opens the top-up web page
     * through GoPayment; the negative button falls through the switch and just dismisses.
     */
    public AlertDialog paymentDialog(final Context context, String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        GoPayment(context);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
        		  .setPositiveButton("付費儲值", dialogClickListener)
                  .setNegativeButton("關閉", dialogClickListener)
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Positive runs doConnection; negative has no case and only dismisses. Same shape as
     * connectForDownloadDialog, differing only in the message resource.
     */
    public AlertDialog mDoConnectinDialog(final Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        doConnection(context);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.m9_1_7))
        		  .setPositiveButton("連線", dialogClickListener)
                  .setNegativeButton("關閉", dialogClickListener)
                .setCancelable(false);
        AlertDialog alert = builder.create();

        return alert;
    }

    /**
     * Positive retries through doConnection; negative is the offline path, which sets the account
     * offline and closes the player before opening the downloaded tab.
     */
    public AlertDialog mRetryOrOffineDialog(final Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        doConnection(context);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        MelnolinAccountManager.getInstance().doOffline(context);
                        MediaPlayerHelper.close(context);
                        Intent intent = new Intent(context, DownloadedTabActivity.class);
                        if(Utils.hasHoneycomb()){
                        	// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                        	// FLAG_ACTIVITY_NEW_TASK, and the pair makes DownloadedTabActivity the
                        	// root of a fresh task, dropping the activities behind it.
                        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        	context.startActivity(intent);
                        }else{
                        	// Pre-Honeycomb has no CLEAR_TASK flag; ask the open activities to finish instead
                        	Intent filterIntent = new Intent();
                        	// Only receivers registered for this exact action string with the same
                        	// LocalBroadcastManager get it; it is sent before the new activity is
                        	// started.
                        	filterIntent.setAction("FLAG_ACTIVITY_CLEAR_TASK");
                        	LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                        	broadcaster.sendBroadcast(filterIntent);
                        	// NEW_TASK is still needed here because the context may not be an
                        	// Activity, and starting an activity from a non-Activity context
                        	// without it fails.
                        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        	context.startActivity(intent);
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.m9_1_9))
        		  .setPositiveButton("重試", dialogClickListener)
                  .setNegativeButton("離線聽歌", dialogClickListener)
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }



    /**
     * Three buttons: neutral opens LoginActivity on the register action, positive opens it on the
     * login action, and negative does nothing beyond the default dismiss.
     */
    public AlertDialog mRequireLoginDialog(final Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        intent = new Intent(context, LoginActivity.class);
                        // SINGLE_TOP lets a LoginActivity already at the top of the stack receive
                        // the intent through onNewIntent instead of a second copy being created;
                        // the action tells it which screen to show.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction("ACTION_SELECT_REGISTER");
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
					// Playback is closed only when the service is running, and before the login
					// screen is started.
					if (MediaPlayerService.isServiceRunning(context)) {
						MediaPlayerHelper.close(context);
					}
                        intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction("ACTION_SELECT_LOGIN");
                        context.startActivity(intent);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.m9_1_12))
		          .setPositiveButton("會員登入", dialogClickListener)
                  .setNeutralButton("加入會員", dialogClickListener)
                  .setNegativeButton("關閉", dialogClickListener)
                .setCancelable(false);
        AlertDialog alert = builder.create();
        return alert;
    }
    
    /**
     * Same buttons as mDoConnectinDialog but with the download message m9_3_1; positive runs
     * doConnection and negative only dismisses.
     */
    public AlertDialog connectForDownloadDialog(final Context context) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						doConnection(context);
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.m9_3_1))
				  .setPositiveButton("連線", dialogClickListener)
				  .setNegativeButton("關閉", dialogClickListener)
				.setCancelable(false);
		AlertDialog alert = builder.create();

		return alert;
    }

    /**
     * Asks MelnolinApiHelper for the request URL under the key "pay" and opens GPhoneIntroWebView
     * with the page title and URL passed as the extras webViewTitle and webViewUrl.
     */
    private void GoPayment(Context context) {
        String payment = MelnolinApiHelper.getRequestUrl(context, "pay");
        Intent introIntent = new Intent(context, GPhoneIntroWebView.class);
        introIntent.putExtra("webViewTitle",
                "付費儲值");
        introIntent.putExtra("webViewUrl", payment);
        context.startActivity(introIntent);
    }

    private void doConnection(Context context) {
        // With no network it shows a notice with message m9_1_6 built by a fresh MelnolinAlert,
        // which holds no state, so this matches calling create on this instance; unlike the
        // dispatchers' results, this dialog is shown here.
        if (!Utils.networkIsConnected(context)) {
            MelnolinAlert melnolinAlert = new MelnolinAlert();
            AlertDialog NoWifiDownloadDialog = melnolinAlert.create(context, MelnolinAlert.NOTICE_WITH_AWARE,
                    context.getString(R.string.m9_1_6));
            NoWifiDownloadDialog.show();
        }else{
        	// With a network it starts LoginActivity with action ACTION_AUTO and the extra keyed
        	// by the isClean resource set to false, reusing a LoginActivity already on top because
        	// of SINGLE_TOP.
        	Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(context.getString(R.string.isClean), false);
			intent.setAction("ACTION_AUTO");
			context.startActivity(intent);
        }
    }
}
