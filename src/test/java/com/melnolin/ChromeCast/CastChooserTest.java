package com.melnolin.ChromeCast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.account.AccountManager2;
import com.melnolin.account.LoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cast button's device chooser, as the route button's dialog factory makes it. */
@RunWith(RobolectricTestRunner.class)
public class CastChooserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anAccountWithoutAPlanGetsTheFreeUserAlertInsteadOfTheDevices() {
        AccountManager2 account = AccountManager2.getInstance();
        account.setUid("no-plan");
        account.setLoginState(LoginState.OPENED);
        account.setPayTypeId("");
        // no Cast device and no Play services here: nothing to cast to
        assertFalse(ChromeCast.isCastAvailable(context));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChromeCastMediaRouterChooserDialogFragment chooser = (ChromeCastMediaRouterChooserDialogFragment)
                new ChromeCastMediaRouteDialogFactory().onCreateChooserDialogFragment();
        chooser.show(host.getSupportFragmentManager(), "chooser");
        shadowOf(Looper.getMainLooper()).idle();

        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(alert);
        assertEquals("com.melnolin.gPhone.activity.SimpleAlertDialogActivity", alert.getComponent().getClassName());
        assertNotNull(alert.getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_FREE_USER_SONG_LIMIT"));
        // the chooser itself is dismissed
        assertNull(chooser.getDialog());
    }
}
