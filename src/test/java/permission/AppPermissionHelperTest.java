package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The permission screen stays until every needed permission is granted, as the launch asks. */
@RunWith(RobolectricTestRunner.class)
public class AppPermissionHelperTest {

    @Test
    public void askingAgainCoversOnlyWhatIsMissingAndADenialKeepsTheGateShut() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> needed = AppPermissionHelper.requiredPermissions();
        String denied = needed.get(needed.size() - 1);
        Shadows.shadowOf(app).grantPermissions(needed.subList(0, needed.size() - 1).toArray(new String[0]));
        assertFalse(AppPermissionHelper.isGrantAllPermission(app));

        AppPermissionHelper helper = new AppPermissionHelper();
        ArrayList<String> toRequest = helper.getPermissionsToRequest(app);
        assertEquals(1, toRequest.size());
        assertEquals(denied, toRequest.get(0));
        assertFalse(helper.isRequestFinished());

        helper.setPermissionResult(denied, false);
        assertTrue(helper.isRequestFinished());
        assertFalse(helper.isAllGranted());

        helper.reset();
        Shadows.shadowOf(app).grantPermissions(denied);
        assertTrue(helper.getPermissionsToRequest(app).isEmpty());
        assertTrue(helper.isRequestFinished());
        assertTrue(helper.isAllGranted());
        assertTrue(AppPermissionHelper.isGrantAllPermission(app));
    }
}
