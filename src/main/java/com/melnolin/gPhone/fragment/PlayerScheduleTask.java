/*
 * Holds a fragment, an index and two timing values; run does nothing.
 */
package com.melnolin.gPhone.fragment;

class PlayerScheduleTask implements Runnable {
    EXOPlayerMultiViewFragment fragment;
    int index;
    int sleepTime;
    int delayTime;

    @Override
    public void run() {
    }
}
