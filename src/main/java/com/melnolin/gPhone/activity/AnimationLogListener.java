/*
 * Animator listener that writes one error-level log line under the launcher's tag for each
 * animation event it receives (start, end, cancel and repeat), and changes no state.
 */
package com.melnolin.gPhone.activity;

import android.animation.Animator;
import android.util.Log;

class AnimationLogListener implements Animator.AnimatorListener {

    LauncherActivity launcherActivity;

    @Override
    public void onAnimationStart(Animator animation) {
        Log.e(LauncherActivity.TAG, "onAnimationStart: ");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.e(LauncherActivity.TAG, "onAnimationEnd: ");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.e(LauncherActivity.TAG, "onAnimationCancel: ");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Log.e(LauncherActivity.TAG, "onAnimationRepeat: ");
    }
}
