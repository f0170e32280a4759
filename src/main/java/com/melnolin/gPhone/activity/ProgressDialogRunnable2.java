package com.melnolin.gPhone.activity;

import dialog.DialogHelper;

/**
 * Same as ProgressDialogRunnable, but with the last refreshDialog flag false.
 */
class ProgressDialogRunnable2 implements Runnable {

    MenuDrawerActivity owner;

    @Override
    public void run() {
        owner.progressDialog = DialogHelper.toggleLoading(owner, owner.progressDialog, false, false);
    }
}
