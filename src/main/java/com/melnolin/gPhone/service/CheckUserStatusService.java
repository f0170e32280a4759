/*
 * Service that, while it exists, keeps a repeating wakeup alarm delivering the "sendapi" broadcast
 * to CheckUserStatusReceiver, and cancels that alarm in onDestroy. The interval comes from the
 * "checkStatusTime" request setting in seconds. LocalBinder hands the service instance to clients
 * in the same process.
 */
package com.melnolin.gPhone.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.receiver.CheckUserStatusReceiver;
import com.melnolin.gPhone.util.Log;

public class CheckUserStatusService extends Service{

    private final IBinder mBinder = new LocalBinder();         
    
    @Override
    public IBinder onBind(Intent intent) {
        
        return mBinder;
    }
    
    @Override
    public void onCreate() {
        
        super.onCreate();
        

        Log.e(CheckUserStatusService.class.getName(), "start check service");
        
        setCheckUserStatusJob();
        
    }
    
    /**
     * The same request code is used for scheduling and cancelling so both refer to one
     * PendingIntent. Intent matching ignores extras, so the cancel intent without "msg" still
     * matches.
     */
    private static final int CHECK_USER_STATUS_REQCODE = 1201;
    
    private void setCheckUserStatusJob(){
        // An empty setting falls back to "3600" seconds, which times 1000 gives 3,600,000 ms, or
        // one hour. A non-numeric value throws NumberFormatException.
        int checkUserStatusTime = Integer.valueOf(TextUtils.isEmpty(MelnolinApiHelper.getRequestUrl(this, "checkStatusTime"))?"3600":MelnolinApiHelper.getRequestUrl(this, "checkStatusTime"))*1000;
        Intent alarmintent = new Intent(this, CheckUserStatusReceiver.class);
        alarmintent.putExtra("msg", "sendapi");
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent but replaces its extras with
        // these.
        PendingIntent pi = PendingIntent.getBroadcast(this, CHECK_USER_STATUS_REQCODE, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first
        // broadcast fires right away and then once per interval, waking the device if needed.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, checkUserStatusTime, pi);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.e(CheckUserStatusService.class.getName(), "finish check service");
        
        //取消检查状态
        finishCheckUserStatusJob();
        
    }

    /**
     * 取消检查状态定时器
     */
    private void finishCheckUserStatusJob(){
        Intent intent = new Intent(this.getApplicationContext(), CheckUserStatusReceiver.class);
        // Passing 0 flags returns the matching existing PendingIntent, which cancel then removes.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), CHECK_USER_STATUS_REQCODE, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    
    /**
     * Lets a bound client in the same process call the service directly.
     */
    public class LocalBinder extends Binder{  
        public CheckUserStatusService getService(){
            return CheckUserStatusService.this;
        }
    }
}
