package com.melnolin.gPhone.research;

import android.content.Context;
import android.util.Log;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.restapi.ConfirmApi;

class TestFragment$7 extends ConfirmApi {
    @Override
    public void onResult(Result result, ApiResponse response) {

        // The body is logged before the error check, so it appears even on failure. response must
        // be non-null.
        Log.e(TestFragment.TAG103, "ConfirmApi: "+response.getBody());
        if (response.getError() != null) {
            Log.e(TestFragment.TAG103, "ConfirmApi: "+response.getError().getCode() + "/" + response.getError().getMessage());
        }

    }

    TestFragment fragment;

    protected TestFragment$7() {
        super(null);
    }

    /**
     * Overridden to do nothing, so a duplicate login is not acted on here.
     */
    @Override
    public void onDuplicateLogin(Context context) {
    }
}
