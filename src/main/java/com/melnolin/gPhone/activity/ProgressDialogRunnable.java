/*
 * Calls toggleLoading with a final true and stores the returned dialog in owner.progressDialog.
 */
package com.melnolin.gPhone.activity;

import dialog.DialogHelper;

class ProgressDialogRunnable implements Runnable {

    MenuDrawerActivity owner;

    @Override
    public void run() {
        owner.progressDialog = DialogHelper.toggleLoading(owner, owner.progressDialog, false, true);
    }
}
