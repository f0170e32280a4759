/*
 * When the animation it listens to ends, removes the stored system splash screen view and logs it.
 * splashScreenView must be set before the animation ends.
 */
package com.melnolin.gPhone.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.window.SplashScreenView;

class SplashScreenRemoveListener extends AnimatorListenerAdapter {

    LauncherActivity launcherActivity;
    SplashScreenView splashScreenView;

    @Override
    public void onAnimationEnd(Animator animation) {
        splashScreenView.remove();
        Log.e(LauncherActivity.TAG, "splashScreenView.remove()");
    }

}
