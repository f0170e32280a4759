/*
 * Turns media-button broadcasts into MediaPlayerHelper calls. Headset-hook presses are counted and
 * handled together once 600 ms pass with no further press: one press toggles play/pause, two skip
 * to next, three go to previous, and more are dropped. Play, pause, play/pause, next and previous
 * keys act at once on key down, and stop does nothing. The press count is static, while the
 * handler and runnable belong to each receiver instance.
 */
package com.melnolin.gPhone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.melnolin.gPhone.service.MediaPlayerHelper;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Context from the latest hook press, used later by the delayed runnable.
     */
    Context mContext;
    /**
     * Every case in the runnable, including more than three presses, resets the count to 0 so the
     * next burst starts fresh.
     */
    static int mClickCount = 0;
    
    private Handler handler = new Handler();
    
    /**
     * Example: presses at 0 ms and 300 ms. The second press cancels the pending run, so this runs
     * at 900 ms with a count of 2 and calls next.
     */
    private Runnable hookRunnable=new Runnable() {
        
        @Override
        public void run() {
            switch (mClickCount) {
            case 1:
                mClickCount=0;
                //play or pause
                MediaPlayerHelper.playPause(mContext);
                break;
                
            case 2:
                mClickCount=0;
                //next
                MediaPlayerHelper.next(mContext);
                break;
                
            case 3:
                mClickCount=0;
                //previous
                MediaPlayerHelper.previous(mContext);
                break;
                
            default:
                mClickCount=0;
                break;
            }          
        }
    };
    
    /**
     * Quiet window in milliseconds that ends a burst of hook presses.
     */
    static final int MAX_DURATION = 600; 

    @Override
    public void onReceive(final Context context, Intent intent) {

        if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN is counted, so each physical press adds one even though a release
            // event also arrives.
            if(KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                mClickCount ++;
                mContext = context;
                // Removing the runnable before posting it again restarts the 600 ms window on each
                // press.
                handler.removeCallbacks(hookRunnable);
                handler.postDelayed(hookRunnable, MAX_DURATION);

            } else if(KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                //play
                MediaPlayerHelper.play(context);
            } else if(KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                //pause
                MediaPlayerHelper.pause(context);
            } else if(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                //play or pause
                MediaPlayerHelper.playPause(context);
                
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                
            } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                
                //next
                MediaPlayerHelper.next(context);
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                //pre
                MediaPlayerHelper.previous(context);
                
            }
        }
    }
}
