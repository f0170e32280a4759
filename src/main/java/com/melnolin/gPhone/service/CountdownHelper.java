/*
 * Keeps one static countdown timer shared by every caller: createCountdown cancels any previous
 * timer and builds a new one, startCountdownWithListener attaches a listener and starts it, and
 * cancelCountdown cancels and drops it. The create, set-listener and start calls do nothing unless
 * MediaPlayerService.isServiceRunning reports true. The listener and start calls also do nothing
 * until createCountdown has stored a timer.
 */
package com.melnolin.gPhone.service;

import android.content.Context;

import com.melnolin.gPhone.widget.MelnolinCountdownTimer;
import com.melnolin.service.MediaPlayerService;

public class CountdownHelper {


    private static MelnolinCountdownTimer countdownTimer;

    public static void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public static void setCountdownListener(Context context,
                                            MelnolinCountdownTimer.OnCountDownListener listener) {
        if (!MediaPlayerService.isServiceRunning(context)) {
            return;
        }

        if (countdownTimer == null) {
            return;
        }

        countdownTimer.setMelnolinCountDownlistener(listener);
    }

    public static void createCountdown(Context context, int totalMinutes) {
        if (!MediaPlayerService.isServiceRunning(context)) {
            return;
        }

        // Cancelling first keeps at most one timer alive, since the field is overwritten on the
        // next line.
        cancelCountdown();
        countdownTimer = new MelnolinCountdownTimer(totalMinutes);

    }

    public static void startCountdownWithListener(Context context,
                                                  MelnolinCountdownTimer.OnCountDownListener listener) {
        if (!MediaPlayerService.isServiceRunning(context)) {
            return;
        }

        if (countdownTimer == null) {
            return;
        }

        countdownTimer.setMelnolinCountDownlistener(listener);
        countdownTimer.start();
    }

}
