/*
 * Runs the CheckUserStatusApi check when it receives a broadcast whose "msg" extra is "sendapi",
 * which CheckUserStatusService schedules on a repeating alarm. The request uses the active
 * account's credentials. The callback only logs errors. On success, a login value of "1" sends the
 * user to DuplicateLoginExceptionHandlerActivity.
 */
package com.melnolin.gPhone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.CheckUserStatusApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.util.Log;

/**
 * 检查用户是否重复登陆 , 如果是 则被踢掉
 */
public class CheckUserStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Context cxt = context;
        Object msg = intent.getExtras().get("msg");
        // Only the "sendapi" message triggers a request; any other message is ignored.
        if(msg.equals("sendapi")){
            CheckUserStatusApi task = new CheckUserStatusApi(context);
            // The callback is set before execute so the result is handed back here.
            task.setApiCallback(new CheckUserStatusApi.Callback() {
                @Override
                public void onCompleted(CheckUserStatusApi.Result object, MelnolinRESTTask.Response response) {
                    if(response.getError() != null){
                        Log.e(CheckUserStatusReceiver.class.getName(), "[DeBug] CheckUserStatusApi error: " + response.getError().getErrorMessage());
                    }else{
                        // Only "1" opens the duplicate-login screen with message R.string.m9_1_16;
                        // any other value is just logged.
                        if(object.login.equals("1")){
                            DuplicateLoginExceptionHandlerActivity.switchUi(cxt, cxt.getString(R.string.m9_1_16), null);
                        }
                      Log.e(CheckUserStatusReceiver.class.getName(), "[DeBug] CheckUserStatusApi result: " + object.login);
                    }
                }
            });
            MelnolinAccountManager.Account acc = MelnolinAccountManager.getInstance().getActiveAccount();
            // The arguments are passed in this order: uid, ticket, payTypeId.
            task.execute(acc.uid, acc.ticket, acc.payTypeId);
        }
    }
}
