package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.os.Parcelable;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.restapi.MelnolinParseTagApi;

import java.util.HashMap;

/**
 * Description update request. On status "0" it sets descUpdated and tries to leave the screen. Any
 * other non-null result shows the reason, and a null result is ignored.
 */
class PersonalProfileEditFragment$6
extends MelnolinParseTagApi {
    PersonalProfileEditFragment this$0;

    protected PersonalProfileEditFragment$6() {
        super((Context) null, (String) null, (HashMap) null, (HashMap) null);
    }

    @Override
    public void onParsed(MelnolinParseTagApi.Result<? extends Parcelable> result, ApiResponse request) {
        if (result != null && "0".equals(result.status)) {
            this.this$0.descUpdated = true;
            this.this$0.goBackIfUpdated();
        } else if (result != null) {
            MelnolinAlert.showConfirmDialog(this.this$0.getActivity(), result.reason, null);
        }
    }

    @Override
    public void onDuplicateLogin(Context context) {
        DuplicateLoginExceptionHandlerActivity.switchUi(context);
    }

    @Override
    public String getTaskName() {
        return "updateUserDesc";
    }
}
