/*
 * Base for ActivityResult callbacks that keep an integer request code, given at construction, in a
 * protected field that subclasses read when the result arrives.
 */
package com.melnolin.gPhone.jumpinfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public abstract class JumpInfoActivityResultCallback implements ActivityResultCallback<ActivityResult> {
    protected int mRequestCode;
    public JumpInfoActivityResultCallback(int requestCode) {
        this.mRequestCode = requestCode;
    }
}
