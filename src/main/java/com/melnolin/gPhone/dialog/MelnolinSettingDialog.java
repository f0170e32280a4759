/*
 * Builds the player's single-choice setting dialogs (sleep timer, equalizer style, streaming
 * quality and playback speed) as static helpers over AlertDialog. Each dialog fills its list from
 * a string array resource or the stored style list and preselects the current value. On a choice
 * it applies the value to prefs, the bound media service or the countdown timer, then tells the
 * caller through onChoiceItemsListener. The timer and speed dialogs turn a clicked index back into
 * its label with getTimerLabel and getSpeedLabel and parse a number from that text, so those array
 * resources must keep their label format. The system-built dialogs go through applyDialogTheme
 * after show() to recolor the title, the divider and the cancel button.
 */
package com.melnolin.gPhone.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.equalizer.StyleStore;

import com.tordenia.AudioEffectUtility.Model.AllStyleInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.RandomUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.cache.DiskCacheProxy;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BindPlayerServiceActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.EqualizerStyleSelectRVLAdapter;
import com.melnolin.gPhone.service.CountdownHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.widget.MelnolinCountdownTimer;
import com.melnolin.service.MediaPlayerService;

public class MelnolinSettingDialog {
    private static final String TAG = MelnolinSettingDialog.class.getSimpleName();
    /**
     * Callbacks shared by all four dialogs. onItemSelected gets the clicked index, plus the
     * StyleInfo for the equalizer and null everywhere else. onCancel comes only from the
     * equalizer's close button and the quality dialog's cancel button. onDismiss fires on every
     * dismissal, including the one after a selection or a cancel.
     */
    public interface onChoiceItemsListener {
        void onItemSelected(int which, Object data);
        void onDismiss();
        void onCancel();
    }

    /**
     * Finds the current speed's position in the change_speed labels by building label text from
     * the float. 2.0f gives "2.0", then "2", then "2x"; 1.5f gives "1.5x". Returns -1 when no
     * label matches, and the speed dialog passes that on so no row starts checked.
     */
    public static int findSpeedIndex(BindPlayerServiceActivity activity, float fSpeed){
        int iIndex = -1;
        String strArr[] = activity.getResources().getStringArray(R.array.change_speed);
        String strMatch;
        // When RandomUtility.isOne accepts the speed, the literal "1x" is searched instead of
        // formatting the float. This loop has no break, so the last matching label wins.
        if(RandomUtility.isOne(fSpeed)){
            strMatch = "1x";
            for (int i = 0; i < strArr.length; i++) {
                if (strArr[i].equals(strMatch)) {
                    iIndex = i;
                }
            }

            Log.e(TAG, "findSpeedIndex:"+iIndex+", fSpeed:"+fSpeed);
            return iIndex;
        }

        for (int i = 0; i < strArr.length; i++) {
            strMatch = String.valueOf(fSpeed);
            strMatch = strMatch.replace(".0","") + "x";
            if (strArr[i].equals(strMatch)) {
                iIndex = i;
                break;
            }
        }

        Log.e(TAG, "findSpeedIndex:"+iIndex+", fSpeed:"+fSpeed);
        return iIndex;
    }

    /**
     * Must run after show(), since the buttons and the title view exist only then. Each lookup is
     * null-checked because a given theme or platform may lack that view.
     */
    public static void applyDialogTheme(final Context context, AlertDialog dialog) {
        Button btnDialogNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(btnDialogNegative != null) {
            btnDialogNegative.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The title id is resolved at runtime by name in the android package, not through a
        // compile-time R constant.
        int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
        TextView tv = (TextView) dialog.getWindow().getDecorView().findViewById(textViewId);
        if(tv != null) {
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setTextSize(17f);
        }

        //手動變更分隔線
        String divierId = "android:id/titleDivider";
        // The full "package:type/name" form is given, so getIdentifier takes null type and
        // package. An unknown name yields 0, and the null check then skips the recolor.
        View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier(divierId, null, null));
        if(divider != null){
            divider.setBackgroundColor(context.getResources().getColor(R.color.library_background_color));
        }
    }

    /**
     * Opens the sleep timer list with no row preselected (checked item -1). A click starts or
     * cancels the countdown first, then notifies the listener, then dismisses, which fires
     * onDismiss. The cancel button has no handler, so it only dismisses and onCancel is never
     * called.
     */
    public static void showTimerDialog(final BindPlayerServiceActivity activity, final onChoiceItemsListener choiceListener, final MelnolinCountdownTimer.OnCountDownListener onCountDownListener) {
        // The getView override casts the whole inflated row, so the root of
        // popup_dialog_single_choice must be a CheckedTextView or the cast throws.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_dialog_single_choice, android.R.id.text1, activity.getResources().getStringArray(R.array.popup_menu_sleep_array)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView ctv = (CheckedTextView) super.getView(position, convertView, parent);
                return ctv;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder = builder.setTitle(activity.getString(R.string.menu_sleep))
                .setSingleChoiceItems(adapter, -1, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setSleepTimer(activity, which, onCountDownListener);
                        if (choiceListener != null) {
                            choiceListener.onItemSelected(which, null);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        if (choiceListener != null) {
                            choiceListener.onDismiss();
                        }
                    }
                });

        AlertDialog dialog = builder.show();
        applyDialogTheme(activity, dialog);
    }

    /**
     * Shows the stored equalizer styles in a RecyclerView inside the dialog, and returns without
     * any dialog when no style list loads. A selection does not dismiss: each click saves the
     * style under "equalizer_prefs", moves the highlight, applies the style to the media service
     * if one is bound and notifies the listener. Only the close button, back or a touch outside
     * closes it.
     */
    public static void showEqualizerDialog(final BindPlayerServiceActivity activity, onChoiceItemsListener choiceListener) {
        final AllStyleInfo allStyleInfo = StyleStore.loadStyles(activity);
        StyleInfo target = StyleStore.loadStyle(activity, "equalizer_prefs");
        if(allStyleInfo == null){
            return;
        }

        final EqualizerStyleSelectRVLAdapter adapter = new EqualizerStyleSelectRVLAdapter(activity, allStyleInfo.getStyles());
        RecyclerView rvStyle;
        rvStyle = new RecyclerView(activity);
        RecyclerViewUtility.setupLinearLayout(activity, rvStyle, RecyclerView.VERTICAL, null, false);
        rvStyle.setAdapter(adapter);

        // With no saved style, the first style becomes current and is saved at once, so the
        // highlight and the stored preference agree from the first showing.
        if(target == null && allStyleInfo.getStyleCount() > 0){
            target = allStyleInfo.getStyle(0);
            StyleStore.saveStyle(activity, "equalizer_prefs", target);
        }

        // 目前選起來的
        if(adapter.getItems().size() > 0){
            // The highlighted row is found by matching the saved style's id, not by a stored
            // position.
            int curIndex = allStyleInfo.indexOfStyleId(target.mID);
            adapter.setSelectedPosition(curIndex);
        }

        // 手動設定title
        TextView titleTV = new TextView(activity);
        titleTV.setText(activity.getString(R.string.equalizer));
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // setPadding takes raw pixels, not dp, so the title inset varies with screen density.
        titleTV.setPadding(80,50,0, 50);
        titleTV.setTextColor(activity.getResources().getColor(R.color.white));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder = builder.setCustomTitle(titleTV)
                .setView(rvStyle)
                .setNegativeButton(activity.getString(R.string.close), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (choiceListener != null) {
                            choiceListener.onCancel();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        if (choiceListener != null) {
                            choiceListener.onDismiss();
                        }
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click is dropped whenever ActionGate.isRapidClick returns true, before
                // anything is saved or applied.
                if(ActionGate.isRapidClick()){
                    return;
                }

                // The row position is read from the clicked view's tag as an Integer; a negative
                // tag is ignored.
                int position = (Integer)view.getTag();
                if(position < 0){
                    return;
                }

                if(allStyleInfo == null || allStyleInfo.getStyleCount() <= 0){
                    return;
                }

                StyleInfo styleInfo = allStyleInfo.getStyle(position);
                if(styleInfo == null){
                    return;
                }

                // Saving comes before applying, so the stored choice is kept even when no media
                // service is bound yet.
                StyleStore.saveStyle(activity, "equalizer_prefs", styleInfo);
                adapter.setSelectedPosition(position);
                if(activity.getMediaService() != null){
                    activity.getMediaService().setEqualizer(styleInfo);
                }

                if (choiceListener != null) {
                    choiceListener.onItemSelected(position, styleInfo);
                }
            }
        });
        alertDialog.show();
        // getButton returns the button only once the dialog has been shown, which is why this
        // recolor comes after show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * Reads the stored quality, defaulting to the account's pay flag, and checks that row. Index 0
     * is always stored. Index 1 is stored only when the account has a pay type id; otherwise a
     * toast appears and the dialog stays open without notifying the listener.
     */
    public static void showQualityDialog(final Activity activity, final MediaPlayerService mediaPlayerService, final onChoiceItemsListener choiceListener) {
        final int quality = AccountPrefs.getInstance().getInt(activity, "SETTINGS_QUALITY", AccountManager2.getInstance().getPayFlag());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_dialog_single_choice, android.R.id.text1, activity.getResources().getStringArray(R.array.qualities)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                CheckedTextView ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
                // Row 1 gets a second line, grey and small, appended to its current text and
                // rendered through Html.fromHtml.
                if(position == 1) {
                    String newTxt = ctv.getText() +
                            "<br><font color='#757575'><small>"
                            + activity.getString(R.string.quality_only_ecg) +
                            "</small></font>";
                    ctv.setText(Html.fromHtml(newTxt));
                }

                // The checked state is reset on every bind from the quality read when the dialog
                // opened, so a recycled row never carries another row's check.
                ctv.setChecked(position == quality);
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder = builder.setTitle(activity.getString(R.string.player_popup_menu_quality))
                .setSingleChoiceItems(adapter, quality, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a different row prepares the next player when the playlist is
                        // non-empty and clears the disk cache asynchronously. Both run before the
                        // pay check below, so they happen even when row 1 is then refused.
                        if(quality != which) {
                            if (mediaPlayerService != null && mediaPlayerService.getPlayList() != null && mediaPlayerService.getPlayList().size() > 0) {
                                mediaPlayerService.prepareNextPlayer();
                            }

                            DiskCacheProxy.clearAndCloseAsync(activity);
                        }

                        switch (which) {
                            case 0:
                                AccountPrefs.getInstance().putInt(activity, "SETTINGS_QUALITY", 0);
                                break;
                            case 1:
                                if(AccountManager2.getInstance().hasNoPayTypeId()){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.settings_quality_nopay), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                AccountPrefs.getInstance().putInt(activity, "SETTINGS_QUALITY", 1);
                                break;
                            // Any other index is not stored, but the listener is still notified
                            // and the dialog dismissed.
                            default:
                                break;
                        }

                        if(choiceListener != null) {
                            choiceListener.onItemSelected(which, null);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (choiceListener != null) {
                            choiceListener.onCancel();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        if(choiceListener != null) {
                            choiceListener.onDismiss();
                        }
                    }
                });

        AlertDialog dialog = builder.show();
        applyDialogTheme(activity, dialog);
    }

    /**
     * Does nothing when the activity is null, is finishing or has no media service. Otherwise it
     * preselects the current playback speed through findSpeedIndex, where -1 leaves no row
     * checked.
     */
    public static void showSpeedDialog(final BindPlayerServiceActivity activity, final onChoiceItemsListener choiceListener){
        if(activity == null || activity.isFinishing() || activity.getMediaService() == null){
            return;
        }

        float fSpeed = activity.getMediaService().getPlaybackSpeed();
        int iIndex = findSpeedIndex(activity, fSpeed);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_dialog_single_choice, android.R.id.text1, activity.getResources().getStringArray(R.array.change_speed)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                CheckedTextView ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder = builder.setTitle(activity.getString(R.string.change_speed))
                .setSingleChoiceItems(adapter, iIndex, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is notified before the speed actually changes.
                        if (choiceListener != null) {
                            choiceListener.onItemSelected(which, null);
                        }

                        // The clicked label with its "x" stripped is parsed as the new speed, so
                        // "1.5x" sets 1.5f. A label that is not a number after the strip makes
                        // Float.valueOf throw.
                        String strSpeed = getSpeedLabel(activity, which).replace("x", "");
                        if(activity.getMediaService() != null){
                            activity.getMediaService().setSpeed(Float.valueOf(strSpeed));
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        if (choiceListener != null) {
                            choiceListener.onDismiss();
                        }
                    }
                });

        AlertDialog dialog = builder.show();
        applyDialogTheme(activity, dialog);
    }

    /**
     * Index 0 cancels any running countdown. Every other index takes the number before "分鐘" in its
     * label, so a label such as "30分鐘" passes 30 to startCountDownTimer.
     */
    private static void setSleepTimer(BindPlayerServiceActivity activity, int which, MelnolinCountdownTimer.OnCountDownListener onCountDownListener) {
        if(which == 0){
            CountdownHelper.cancelCountdown();
        } else {
            String strTime = MelnolinSettingDialog.getTimerLabel(activity, which);
            int iEndIndex = strTime.indexOf("分鐘");
            activity.startCountDownTimer(Integer.valueOf(strTime.substring(0, iEndIndex)), onCountDownListener);
        }
    }

    /**
     * Returns the label at the given index of popup_menu_sleep_array; an index outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getTimerLabel(BindPlayerServiceActivity activity, int which){
        String[] aLabel = activity.getResources().getStringArray(R.array.popup_menu_sleep_array);
        return aLabel[which];
    }

    /**
     * The same lookup in change_speed, used to turn a clicked speed row back into its text.
     */
    public static String getSpeedLabel(BindPlayerServiceActivity activity, int which){
        String[] aLabel = activity.getResources().getStringArray(R.array.change_speed);
        return aLabel[which];
    }
}
