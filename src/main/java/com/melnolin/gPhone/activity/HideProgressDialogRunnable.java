package com.melnolin.gPhone.activity;

import dialog.DialogHelper;

/**
 * Same as ProgressDialogRunnable, but with the last (show) flag false, so it hides the dialog.
 */
class HideProgressDialogRunnable implements Runnable {

    MenuDrawerActivity owner;

    @Override
    public void run() {
        owner.progressDialog = DialogHelper.toggleLoading(owner, owner.progressDialog, false, false);
    }
}
