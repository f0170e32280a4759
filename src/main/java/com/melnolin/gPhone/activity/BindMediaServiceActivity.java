/*
 * Keeps a subclass bound to an already running MediaPlayerService from onStart to onStop, and
 * closes the screen when that service is not running or stops. onStart calls doBindService, which
 * lets the subclass prepare through onbindService and then binds with flags 0, so binding never
 * starts the service. The connection callback passes the service to the subclass through
 * onServiceConnected. onStop calls doUnbindService, which calls onUnbindService while the service
 * reference is still set and then unbinds. A local broadcast receiver is registered in onCreate
 * and removed in onDestroy, and it finishes the activity on the service-stop action.
 */
package com.melnolin.gPhone.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnolin.gPhone.service.MediaPlayerService;

/**
 * 
 * 
 * Activity that bind to MediaPlayerService
 * 
 * 
 */
public abstract class BindMediaServiceActivity extends SingleFragmentActivity {

  /**
   * True from a successful bindService call until doUnbindService; it stops doBindService and
   * doUnbindService from binding or unbinding twice.
   */
  private boolean mIsBound = false;
  private MediaPlayerService mBoundService;
  /**
   * Raw binder from the latest connection; unlike mBoundService it is not cleared on disconnect.
   */
  protected IBinder ib;
  private ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      mIsBound = true;
      ib = service;
      mBoundService = ((MediaPlayerService.LocalBinder) service).getService();
      BindMediaServiceActivity.this.onServiceConnected(mBoundService);
    }

    public void onServiceDisconnected(ComponentName className) {
      // Clearing the reference makes doUnbindService skip onUnbindService, and the activity closes
      // because it cannot work without the service.
      mBoundService = null;
      finish();
    }
  };

  private BroadcastReceiver serviceStopReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (MediaPlayerService.MEDIA_PLAYER_SERVICE_STOP.equals(intent
          .getAction())) {
        finish();
      }
    }
  };

  public abstract void onbindService();


  public abstract void onServiceConnected(MediaPlayerService mediaService);

  public abstract void onUnbindService(MediaPlayerService mediaService);

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocalBroadcastManager.getInstance(this).registerReceiver(
        serviceStopReceiver,
        new IntentFilter(
            MediaPlayerService.MEDIA_PLAYER_SERVICE_STOP));
  }

  public void onStart() {
    super.onStart();
    doBindService();
  }

  protected void onResume() {
    super.onResume();
  }

  public void onPause() {
    super.onPause();
  }

  public void onStop() {
    super.onStop();
    doUnbindService();
  }

  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this)
        .unregisterReceiver(serviceStopReceiver);
  }

  public MediaPlayerService getMediaService() {
    return mBoundService;
  }

  public void doBindService() {
    if (!mIsBound) {
      if (MediaPlayerService.isServiceRunning(this)) {
        onbindService();
        // The bind result sets mIsBound, so a failed bind leaves it false and doUnbindService will
        // not try to unbind.
        mIsBound = bindService(new Intent(this, MediaPlayerService.class), mConnection, 0);
      } else
        finish();
    }
  }

  public void doUnbindService() {
    if (mIsBound) {
      if (mBoundService != null)
        onUnbindService(mBoundService);
      unbindService(mConnection);
      mIsBound = false;
    }
  }
}
