/*
 * Requests and releases media audio focus through the system AudioManager, choosing the API by
 * platform level. Below Oreo, as DeviceUtility.isAtLeastOreo reports it, the stream-and-listener
 * calls are used. From Oreo on, an AudioFocusRequest is built with AUDIOFOCUS_GAIN, media/music
 * attributes and the given listener. Both public methods resolve the AudioManager from the context
 * and return AUDIOFOCUS_REQUEST_FAILED when it is unavailable. Abandoning builds a new request
 * object from the same listener on each call.
 */
package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.tordenia.utility.DeviceUtility;

public class AudioFocusHelper {

    /**
     * Returns null below Oreo, since AudioFocusRequest is only available from that level; the
     * callers treat null as a failed request.
     */
    private static AudioFocusRequest buildAudioFocusRequest(AudioManager.OnAudioFocusChangeListener listener) {
        if (!DeviceUtility.isAtLeastOreo())
            return null;
        AudioAttributes mediaAttributes = AudioFocusHelper.createMediaAttributes();
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(mediaAttributes).setOnAudioFocusChangeListener(listener).build();
    }

    /**
     * Shared media/music attributes for playback; returns null below Oreo, so callers must check
     * for null before using the result.
     */
    public static AudioAttributes createMediaAttributes() {
        if (!DeviceUtility.isAtLeastOreo())
            return null;
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    public static int requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        // The pre-Oreo path passes the listener with STREAM_MUSIC directly, so no request object
        // is needed there.
        if (!DeviceUtility.isAtLeastOreo()) {
            return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            AudioFocusRequest audioFocusRequest = AudioFocusHelper.buildAudioFocusRequest(listener);
            if (audioFocusRequest == null)
                return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            return audioManager.requestAudioFocus(audioFocusRequest);
        }
    }

    public static int abandonAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        if (!DeviceUtility.isAtLeastOreo()) {
            return audioManager.abandonAudioFocus(listener);
        } else {
            AudioFocusRequest audioFocusRequest = AudioFocusHelper.buildAudioFocusRequest(listener);
            if (audioFocusRequest == null)
                return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            return audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }
}
