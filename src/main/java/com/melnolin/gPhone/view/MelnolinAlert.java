/*
 * Builds Android AlertDialogs for the player's account, payment, connectivity and playlist
 * prompts, returned unshown for the caller to show, except in connect and showConfirmDialog.
 * createDialog picks a dialog by a type number and a message from a Bundle, while
 * createDialogForCode maps a numeric code to a dialog with a fixed resource message; both return
 * null for values they don't handle. Button listeners share helpers: stopPlayback runs before
 * leaving for login, registration or payment, and connect either opens login or, without a
 * network, shows an OK dialog built through createDialog. Every dialog except showConfirmDialog's
 * is non-cancelable, so a button press is the only way to close it.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.LoginActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.activity.PayActivity;
import com.melnolin.gPhone.fragment.PlaylistScope;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.service.MediaPlayerService;

public class MelnolinAlert {
    public static final String TAG = MelnolinAlert.class.getSimpleName();

    /**
     * Runs before each button action that leaves for login, registration or payment. When the
     * media player service is running it calls MediaPlayerHelper.startPlayerService; only when the
     * service is not running and a cast device is available does it stop casting, so at most one
     * branch runs.
     */
    private void stopPlayback(Context context) {
        if (MediaPlayerService.isServiceRunning(context)) {
            MediaPlayerHelper.startPlayerService(context);
        } else if (ChromeCast.isCastAvailable(context)) {
            ChromeCast.stopCasting(context);
        }
    }

    /**
     * Shared by the retry, connect and account-not-synced dialogs. Without a network it shows an
     * OK dialog with the no-internet message straight away; with one it starts LoginActivity with
     * ACTION_AUTO.
     */
    private void connect(Context context) {
        if (!DeviceUtility2.isNetworkAvailable(context)) {
            Log.e(TAG, "doConnection");
            // A fresh instance is enough because createDialog reads no instance state; the message
            // goes under the key createDialog checks first, and type 1 selects the OK dialog.
            MelnolinAlert dialogHelper = new MelnolinAlert();
            Bundle params = new Bundle();
            params.putString("KEY_ALERT_DIALOG_MESSAGE", context.getString(R.string.error_no_internet_connect));
            AlertDialog dialog = dialogHelper.createDialog(context, 1, params);
            dialog.show();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setAction("ACTION_AUTO");
            context.startActivity(intent);
        }

    }

    /**
     * Wraps a message under KEY_ALERT_DIALOG_MESSAGE, the key createDialog reads before its
     * ERROR_BUNDLE_KEY_MESSAGE fallback, so the result can be passed straight to createDialog.
     */
    public static Bundle createMessageBundle(String message) {
        Bundle params = new Bundle();
        params.putString("KEY_ALERT_DIALOG_MESSAGE", message);
        return params;
    }

    /**
     * Reached only through createDialog type 9112, which supplies the message; unlike
     * createAccountDialog the text comes from the caller rather than a string resource.
     */
    private AlertDialog createLoginDialog(Context context, String message) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Sign in and sign up both stop playback and open LoginActivity with different
                // actions; the negative button falls to default and only dismisses, as the builder
                // does after any click.
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        stopPlayback(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setAction("ACTION_SELECT_LOGIN");
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        stopPlayback(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        i.setAction("ACTION_SELECT_REGISTER");
                        context.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) blocks back-press and outside-touch dismissal, so one of the three
        // buttons must be chosen.
        builder.setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.sign_in), listener)
                .setNeutralButton(context.getResources().getString(R.string.sign_up), listener)
                .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
                .setCancelable(false);
        return builder.create();
    }

    /**
     * Creates the dialog from the caller's builder and keeps its positive button enabled only
     * while the EditText holds non-blank text: "  " trims to length 0 and disables it, " a "
     * enables it. The state changes only on edits, and getButton has a button to return only once
     * the dialog has been shown, so edits should come after show().
     */
    public AlertDialog watchTextForDialog(final AlertDialog.Builder builder, EditText editText) {
        final AlertDialog dialog = builder.create();
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // disable save button if no text
                Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (s.toString().trim().length() == 0) {
                    saveButton.setEnabled(false);
                }
                else {
                    saveButton.setEnabled(true);
                }
            }

            // The other two TextWatcher callbacks are required by the interface and do nothing.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        return dialog;
    }

    /**
     * Selected by code 9301: Retry goes through connect, while Cancel only dismisses because the
     * listener ignores the negative button.
     */
    public AlertDialog createConnectDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    connect(context);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.prompt_connect))
               .setPositiveButton(context.getString(R.string.retry), listener)
               .setNegativeButton(context.getResources().getString(R.string.cancel), listener)
               .setCancelable(false);
        return builder.create();
    }

    /**
     * Maps a numeric code to a dialog whose message is a fixed string resource, ignoring any
     * message the caller has; any unlisted code returns null, so callers must check before show().
     * Code 11 uses the no-argument createPayDialog with the pay_season text, and 9112 here gives
     * createAccountDialog, whereas createDialog's 9112 gives createLoginDialog with a caller
     * message.
     */
    public AlertDialog createDialogForCode(final Context context, int code) {
        switch (code) {
            case 11 :
                return createPayDialog(context);
            case 9521 :
                return createNoticeDialog(context);
            case 9112 :
                return createAccountDialog(context);
            case 9111 :
                return createAccountPromptDialog(context);
            case 9302 :
                return createAccountChoiceDialog(context);
            case 9109 :
                return createLogoutDialog(context);
            case 9114 :
                return createPurchaseDialog(context);
            case 9107 :
                return createRetryDialog(context);
            case 9301 :
                return createConnectDialog(context);
            default :
                return null;
        }
    }

    /**
     * Chooses a dialog by type, taking the message from param: KEY_ALERT_DIALOG_MESSAGE first,
     * then ERROR_BUNDLE_KEY_MESSAGE when the first is absent or empty, else an empty string. For
     * example a bundle holding only ERROR_BUNDLE_KEY_MESSAGE = "x" yields "x". param must not be
     * null.
     */
    public AlertDialog createDialog(Context context,int type, Bundle param) {
        AlertDialog dialog = null;
        String dialogMessage = param.getString("KEY_ALERT_DIALOG_MESSAGE", "");
        if (TextUtils.isEmpty(dialogMessage)) {
            dialogMessage = param.getString("ERROR_BUNDLE_KEY_MESSAGE", "");
        }
        // Types 1, 4 and 12 all give the same OK dialog, type 10 gets the whole bundle because it
        // needs more keys, and any other type leaves dialog null.
        switch (type) {
            case 1 :
                dialog = createOkDialog(context, dialogMessage);
                break;
            case 2 :
                dialog = createPayDialog(context, dialogMessage);
                break;
            case 3 :
                dialog = createMessageDialog(context, dialogMessage);
                break;
            case 10:
                dialog = createRemoveSongDialog(context, param);
                break;
            case 4 :
                dialog = createOkDialog(context, dialogMessage);
                break;
            case 12 :
                dialog = createOkDialog(context, dialogMessage);
                break;
            case 9112 :
                dialog = createLoginDialog(context, dialogMessage);
                break;
            default :
                break;
        }
        return dialog;
    }

    /**
     * Same buttons and behaviour as createConnectDialog but with the trouble_no_connect message;
     * selected by code 9107.
     */
    public AlertDialog createRetryDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    connect(context);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.trouble_no_connect))
                .setPositiveButton(context.getString(R.string.retry), listener)
                .setNegativeButton(context.getResources().getString(R.string.cancel), listener)
                .setCancelable(false);
        return builder.create();
    }


    /**
     * Reads its message only from ERROR_BUNDLE_KEY_MESSAGE, so a bundle from createMessageBundle
     * shows an empty message here even though createDialog resolved one. The playlist scope,
     * playlist id and song id are captured when the dialog is built and used when the positive
     * button is pressed.
     */
    public AlertDialog createRemoveSongDialog(final Context context, Bundle param) {
        String message = param.getString("ERROR_BUNDLE_KEY_MESSAGE", "");
        final PlaylistScope playlistType = (PlaylistScope) param.getSerializable("ERROR_BUNDLE_KEY_PLAYLIST_TYPE");
        final String playlistId = param.getString("ERROR_BUNDLE_KEY_PLAYLIST_ID");
        final String songId = param.getString("ERROR_BUNDLE_KEY_SONG_ID");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    // A null scope removes the song through removeSong by id alone; MY_EDIT and
                    // MY_RECENTLY remove it from the given playlist only; any other scope makes
                    // the positive button do nothing beyond dismissing.
                    if (playlistType == null) {
                        MelnolinContentManager.removeSong(context, songId);
                    } else if (playlistType == PlaylistScope.MY_EDIT || playlistType == PlaylistScope.MY_RECENTLY) {
                        MelnolinContentManager.removeSongFromPlaylist(context.getContentResolver(), playlistId, songId);
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Both labels are literal strings rather than resources, so they are not localized; the
        // negative button only dismisses.
        builder.setPositiveButton("刪除該首歌曲", listener);
        builder.setNegativeButton("我願意癡癡地等!", listener);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * A single button labelled with the cancel string and a null listener, so pressing it just
     * dismisses; selected by createDialog type 3.
     */
    public AlertDialog createMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.cancel), null)
                .setCancelable(false);
        return builder.create();

    }

	/**
	 * Like createMessageDialog but labelled OK; used by createDialog types 1, 4 and 12 and by
	 * connect for the no-internet message.
	 */
	public AlertDialog createOkDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
           .setPositiveButton(context.getString(R.string.ok), null)
           .setCancelable(false);
		return builder.create();
	}

    /**
     * Used by createDialog type 2 with the caller's message; paying stops playback and then opens
     * PayActivity, while the negative button only dismisses.
     */
    public AlertDialog createPayDialog(final Context context, String message) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    stopPlayback(context);
                    PayActivity.start(context);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.pay), listener)
                .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
                .setCancelable(false);
        return builder.create();
    }

    /**
     * Selected by code 9112; createAccountPromptDialog (9111) and createAccountChoiceDialog (9302)
     * build the same dialog with the same str_login_invalidate message and the same actions, so a
     * change meant for all three must be made in each.
     */
    public AlertDialog createAccountDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        stopPlayback(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setAction("ACTION_SELECT_LOGIN");
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        stopPlayback(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        i.setAction("ACTION_SELECT_REGISTER");
                        context.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.str_login_invalidate))
                .setPositiveButton(context.getResources().getString(R.string.sign_in), listener)
                .setNeutralButton(context.getResources().getString(R.string.sign_up), listener)
                .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
                .setCancelable(false);
        return builder.create();
    }

    /**
     * Selected by code 9109, with the account_not_synced message. Try again goes through connect;
     * the negative button takes the account offline, calls MediaPlayerHelper.startPlayerService,
     * and sends a MenuDrawerActivity context to its default page.
     */
    public AlertDialog createLogoutDialog(final Context context) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    connect(context);
                } else if(whichButton == DialogInterface.BUTTON_NEGATIVE) {
                    AccountManager2.getInstance().goOffline(context);
                    MediaPlayerHelper.startPlayerService(context);
                    if (context instanceof MenuDrawerActivity) {
                        ((MenuDrawerActivity) context).goToDefaultPage();
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.account_not_synced));

        builder.setPositiveButton(context.getString(R.string.try_connect_again), listener);
        // The negative button exists only when the account has a pay type id; without one the
        // non-cancelable dialog offers Try again as its only exit.
        if(!AccountManager2.getInstance().hasNoPayTypeId()) {
            builder.setNegativeButton(context.getString(R.string.stop_season_pass), listener);
        }

        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Code 9111; identical in message and actions to createAccountDialog.
     */
    public AlertDialog createAccountPromptDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        stopPlayback(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setAction("ACTION_SELECT_LOGIN");
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        stopPlayback(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        i.setAction("ACTION_SELECT_REGISTER");
                        context.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.str_login_invalidate))
                .setPositiveButton(context.getResources().getString(R.string.sign_in), listener)
                .setNeutralButton(context.getResources().getString(R.string.sign_up), listener)
                .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
                .setCancelable(false);
        return builder.create();
    }

    /**
     * Code 9302; identical in message and actions to createAccountDialog.
     */
    public AlertDialog createAccountChoiceDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        stopPlayback(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setAction("ACTION_SELECT_LOGIN");
                        context.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        stopPlayback(context);
                        Intent i = new Intent(context, LoginActivity.class);
                        i.setAction("ACTION_SELECT_REGISTER");
                        context.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.str_login_invalidate))
                .setPositiveButton(context.getResources().getString(R.string.sign_in), listener)
                .setNeutralButton(context.getResources().getString(R.string.sign_up), listener)
                .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
                .setCancelable(false);
        return builder.create();
    }

    /**
     * Code 9114: like the no-argument createPayDialog but with the prompt_purchase message.
     */
    public AlertDialog createPurchaseDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    stopPlayback(context);
                    PayActivity.start(context);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.prompt_purchase))
               .setPositiveButton(context.getResources().getString(R.string.pay), listener)
               .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
               .setCancelable(false);
        return builder.create();
    }

    /**
     * Code 9521: a maintenance notice whose OK button has no listener and only dismisses.
     */
    public AlertDialog createNoticeDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.error_maintance))
                .setPositiveButton(context.getString(R.string.ok), null)
                .setCancelable(false);

        return builder.create();
    }

    /**
     * Code 11: fixed pay_season message; pay stops playback and opens PayActivity, the other
     * button only dismisses.
     */
    public AlertDialog createPayDialog(final Context context) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    stopPlayback(context);
                    PayActivity.start(context);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.pay_season))
                .setPositiveButton(context.getResources().getString(R.string.pay), listener)
                .setNegativeButton(context.getResources().getString(R.string.access_message), listener)
                .setCancelable(false);

        return builder.create();
    }

    /**
     * Static and shown immediately, unlike the factory methods. The builder's default cancelable
     * setting is left in place, so a back press can dismiss it without calling listener, which is
     * attached only to OK.
     */
    static public void showConfirmDialog(Context context, String title,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(title).setPositiveButton(
                R.string.ok, listener).show();
    }
}
