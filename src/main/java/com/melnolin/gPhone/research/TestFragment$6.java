package com.melnolin.gPhone.research;

import android.util.Log;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.restapi.MelnolinAsyncTaskApi;

class TestFragment$6 implements MelnolinAsyncTaskApi.Callback {
    TestFragment fragment;

    @Override
    public void onResult(ApiResponse result) {

        // An error takes precedence: the body is logged only when no error is set. result must be
        // non-null.
        if (result.getError() != null) {
            String append = String.valueOf(result.getError().getCode());
            Log.e(TestFragment.TAG103, "Error Code"+ append);
        }
        else {
            Log.e(TestFragment.TAG103, "response:" + result.getBody());
        }
    }
}
