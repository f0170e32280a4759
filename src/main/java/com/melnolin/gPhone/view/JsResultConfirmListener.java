/*
 * Confirms the stored WebView JsResult on any dialog button click, whichever button was pressed;
 * result must be set first.
 */
package com.melnolin.gPhone.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsResultConfirmListener implements  DialogInterface.OnClickListener {
    MelnolinAlert  outer;
    JsResult result;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
