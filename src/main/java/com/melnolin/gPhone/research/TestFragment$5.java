package com.melnolin.gPhone.research;

import com.melnolin.restapi.MelnolinAsyncTaskApi;

class TestFragment$5 extends MelnolinAsyncTaskApi {

    TestFragment fragment;

    @Override
    public String getTaskName() {
        return  "CheckVersion";
    }

    /**
     * All three superclass arguments are fixed here; nothing from a caller is passed on.
     */
    protected TestFragment$5() {
        super(null, null, false);
    }
}
