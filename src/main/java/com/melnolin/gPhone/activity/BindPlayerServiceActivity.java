/*
 * Base activity that ties a connection to the media player service to its own lifecycle and passes
 * service and countdown events to subclass hooks. onCreate sets the subclass layout, lets the
 * subclass build its views, registers for the service's destroy and reset local broadcasts and
 * starts the service with its live action. Binding happens in onResume and unbinding in onStop. A
 * subclass therefore sees a service between onServiceBound and either onBeforeUnbind or
 * onServiceDestroyed. The countdown methods route the shared countdown through one internal
 * listener, which pauses playback when the timer ends and then notifies the caller's listener.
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
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnolin.gPhone.service.CountdownHelper;
import com.melnolin.gPhone.widget.MelnolinCountdownTimer;
import com.melnolin.service.MediaPlayerService;

public abstract class BindPlayerServiceActivity extends AppCompatActivity
{
	private static final String TAG = BindPlayerServiceActivity.class.getSimpleName();

	/**
	 * Set only in onServiceConnected and set to null by clearServiceState on disconnect or a
	 * destroy broadcast.
	 */
	private MediaPlayerService mediaService;
	/**
	 * True once the connection callback has fired. bindRequested instead tracks the bindService
	 * call itself, whose callback may still be pending.
	 */
	private boolean bound = false;
	/**
	 * Lets doUnbindService pair each unbindService with an earlier bindService, because unbinding
	 * a connection that was never bound throws.
	 */
	private boolean bindRequested = false;

	private MelnolinCountdownTimer.OnCountDownListener countDownListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.e(TAG, "onCreate");

		// The layout must be set before initViews so subclasses can find their views.
		this.setContentView(getLayoutResId());

		initViews(savedInstanceState);

		registerPlayerReceiver();

		try
		{
			Intent intent = new Intent(this, MediaPlayerService.class);
			intent.setAction(MediaPlayerService.ACTION_LIVE);
			// The service is started here because doBindService binds with flags 0, which does not
			// create the service, and binds only when the service is already running.
			this.startService(intent);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Start Background");
			e.printStackTrace();
		}
	}

	protected abstract int getLayoutResId();

	protected abstract void initViews(Bundle savedInstanceState);

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.e(TAG, "onServiceConnected()");
			setBound(true);
			// The binder is cast to the service's local binder. The service is stored before
			// onServiceBound runs, so getMediaService inside that hook already returns it.
			setMediaService(MediaPlayerService.LocalBinder.class.cast(service).getService());
			onServiceBound(getMediaService());
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			Log.e(TAG, "onServiceDisconnected()");
			clearServiceState();
		}
	};

	private BroadcastReceiver playerReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A destroy broadcast clears the same state as a lost connection; a reset only
			// notifies the subclass.
			if (MediaPlayerService.BROADCAST_ON_DESTROY.equals(intent.getAction()))
				clearServiceState();
			if (MediaPlayerService.BROADCAST_ON_RESET.equals(intent.getAction()))
				onServiceReset();
		}
	};

	private void clearServiceState()
	{
		setBound(false);
		setMediaService(null);
		onServiceDestroyed();
	}

	private void registerPlayerReceiver()
	{
		IntentFilter playerFilter = new IntentFilter();
		playerFilter.addAction(MediaPlayerService.BROADCAST_ON_DESTROY);
		playerFilter.addAction(MediaPlayerService.BROADCAST_ON_RESET);
		// Registered in onCreate and unregistered in onDestroy, so broadcasts still arrive while
		// the activity is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, playerFilter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.e(TAG, "onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume");
		// Each resume tries to bind again, pairing with the unbind in onStop.
		doBindService();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.e(TAG, "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.e(TAG, "onStop");
		doUnbindService();
	}

	public boolean hasSongInPlayList(Context context)
	{
		// Returns true only when the service is running, a service is held and its playlist is
		// non-null and non-empty. The three log lines only report which check failed.
		if (!MediaPlayerService.isServiceRunning(context))
			return false;

		Log.e(TAG, "isMediaPlayerServiceHasSong");

		if (getMediaService() == null)
			Log.e(TAG, "getMediaService() == null");
		if (getMediaService() != null && getMediaService().getPlayList() == null)
			Log.e(TAG, "getMediaService().getPlayList() == null");
		if (getMediaService() != null && getMediaService().getPlayList() != null && getMediaService().getPlayList().size() == 0)
			Log.e(TAG, "getMediaService().getPlayList().size() == 0");

		return (getMediaService() != null && getMediaService().getPlayList() != null && getMediaService().getPlayList().size() != 0);
	}

	public void startCountDownTimer(int timeIntervalInSeconds, MelnolinCountdownTimer.OnCountDownListener listener)
	{
		Log.e(TAG, "startMelnolinCountDownTimer");
		setMelnolinCountDownTimerListener(listener);
		// The countdown is created with the interval first, then started with the internal
		// timerListener rather than the caller's. Finishing therefore always goes through the
		// pause step below.
		CountdownHelper.createCountdown(this, timeIntervalInSeconds);
		CountdownHelper.startCountdownWithListener(this, timerListener);
	}
	
	private MelnolinCountdownTimer.OnCountDownListener timerListener = new MelnolinCountdownTimer.OnCountDownListener()
	{
		@Override
		public void onCountdownTick(String formattedString)
		{
			if (countDownListener != null)
				countDownListener.onCountdownTick(formattedString);
		}

		@Override
		public void onCountdownFinish()
		{
			Log.e(TAG, "onCountDownEnd");

			// Playback is paused and the countdown cancelled only when the service is running and
			// a service is held. The caller's listener is told the timer finished either way.
			if (MediaPlayerService.isServiceRunning(BindPlayerServiceActivity.this))
			{
				if (getMediaService() != null)
				{
					getMediaService().pausePlayback();
					CountdownHelper.cancelCountdown();
				}
			}

			if (countDownListener != null)
				countDownListener.onCountdownFinish();
		}
	};

	public void monitorMelnolinCountDownTimer(MelnolinCountdownTimer.OnCountDownListener listener)
	{
		try
		{
			Log.e(TAG, "monitorMelnolinCountDownTimer");
			setMelnolinCountDownTimerListener(listener);
			// Unlike startCountDownTimer, this creates no countdown; it only stores the caller's
			// listener and reattaches the internal one.
			CountdownHelper.setCountdownListener(this, timerListener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void cancelCountDownTimer()
	{
		try
		{
			Log.e(TAG, "cancelMelnolinCountDownTimer");
			CountdownHelper.cancelCountdown();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void doBindService()
	{
		try
		{
			Log.e(TAG, "=== doBindService() ===");

			boolean isServiceRunning = MediaPlayerService.isServiceRunning(this);
			Log.e(TAG, "isServiceRunning: " + String.valueOf(isServiceRunning));
			Log.e(TAG, "getIsBound(): " + String.valueOf(isBound()));
			// Binds only when the service runs and no connection is live yet, so repeated resumes
			// while bound do nothing.
			if (isServiceRunning && !isBound())
			{
				Log.e(TAG, "Start bindService");
				onBeforeBind();
				Intent serviceIntent = new Intent(BindPlayerServiceActivity.this, MediaPlayerService.class);
				bindService(serviceIntent, serviceConnection, 0);
				bindRequested = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void doUnbindService()
	{
		Log.e(TAG, "=== doUnbindService ===");
		boolean isServiceRunning = MediaPlayerService.isServiceRunning(this);
		Log.e(TAG, "isServiceRunning: " + String.valueOf(isServiceRunning));
		Log.e(TAG, "getIsBound(): " + String.valueOf(isBound()));

		if (bindRequested)
		{
			// onBeforeUnbind runs only while a connection is live and the service is still
			// reachable. A bind still pending at onStop is unbound without that hook.
			if (isBound() && getMediaService() != null)
				onBeforeUnbind(getMediaService());

			Log.e(TAG, "Start doUnbindService");
			// Detach our existing connection.
			unbindService(serviceConnection);
			bindRequested = false;
			// bound is reset here because unbindService does not call onServiceDisconnected.
			setBound(false);
		}
	}

	private boolean isBound()
	{
		return bound;
	}

	private void setBound(boolean bound)
	{
		this.bound = bound;
	}

	private void setMediaService(MediaPlayerService mediaService)
	{
		this.mediaService = mediaService;
	}

	public MediaPlayerService getMediaService()
	{
		return mediaService;
	}

	public abstract void onServiceBound(MediaPlayerService mediaService);

	public abstract void onServiceDestroyed();

	public abstract void onServiceReset();

	public abstract void onBeforeBind();

	public abstract void onBeforeUnbind(MediaPlayerService mediaService);

	public void setMelnolinCountDownTimerListener(MelnolinCountdownTimer.OnCountDownListener countDownListener)
	{
		this.countDownListener = countDownListener;
	}
}
