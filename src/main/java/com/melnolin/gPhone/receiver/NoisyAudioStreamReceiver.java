package com.melnolin.gPhone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.melnolin.gPhone.service.MediaPlayerHelper;

/**
 * Pauses the older player service when the audio is about to come out of the speaker, e.g. when
 * headphones are unplugged. The service registers it while it holds audio focus.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            MediaPlayerHelper.pause(context);
        }
    }
}
