/*
 * Countdown timer built from whole minutes that ticks once a second, formats the remaining time as
 * mm:ss and forwards ticks and the finish to one optional listener. A lock guards the listener, so
 * it can be replaced or cleared while the timer runs.
 */
package com.melnolin.gPhone.widget;

import android.os.CountDownTimer;
import android.util.Log;

public class MelnolinCountdownTimer extends CountDownTimer
{
	private static final String TAG = MelnolinCountdownTimer.class
			.getSimpleName();
	private OnCountDownListener listener = null;
	private Object lock = new Object();


	public MelnolinCountdownTimer(int minutes)
	{
		super(minutes * 60 * 1000, 1000);
	}

	@Override
	public void onFinish()
	{
		synchronized (lock)
		{
			if (listener != null)
				listener.onCountdownFinish();
		}
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// For example, 125000 ms left gives 02:05.
		String timeString = String.format("%02d",
				millisUntilFinished / 60000)
				+ ":"
				+ String.format("%02d", millisUntilFinished % 60000 / 1000);
		synchronized (lock)
		{
			if (listener != null)
				listener.onCountdownTick(timeString);
		}
		Log.e(TAG, "onTick: " + timeString);
	}

	public void setMelnolinCountDownlistener(OnCountDownListener listener)
	{
		synchronized (lock)
		{
			this.listener = listener;
		}
	}
	
	public interface OnCountDownListener
	{
		public void onCountdownTick(String timemin);

		public void onCountdownFinish();
	}

}
