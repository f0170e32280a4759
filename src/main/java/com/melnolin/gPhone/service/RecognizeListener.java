/*
 * Callbacks the recognition service sends its client: results by mode, countdown ticks and end,
 * and incoming calls.
 */
package com.melnolin.gPhone.service;

import com.melnolin.ACRCloud.ResultParser;

public interface RecognizeListener {
    boolean isActive();
    void onIncomingCall();
    void onManualResult(ResultParser result);
    void onAutoResult(ResultParser result);
    void onCountdownTick(String minute, String second);
    void onCountdownFinished();
}
