/*
 * Gates the app on runtime permissions: it shows a styled description, a grid of permission icons
 * and a request button, then reports success to the host through resultListener. A button click
 * asks AppPermissionHelper which permissions are still missing and launches the system request for
 * them. The returned grants are recorded in the same helper, and checkAllPermissions then decides
 * between onPermissionSuccess and a dialog that leads to the app's settings page. When the user
 * comes back from settings, that launcher's callback runs the same check again. Both launchers are
 * assigned at the end of initFragmentView, and the click handler and the dialog depend on them.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.ui.SpannableTextView.Slice;
import com.tordenia.ui.SpannableTextView.SpannableTextView;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PermissionDetailRVLAdapter;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;

import permission.AppPermissionHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 检查权限
 */
public class CheckPermissionFragment extends MelnolinFragment
        implements MenuDrawerActivity.OnFragmentBackPressedListener {
    private static final String TAG = CheckPermissionFragment.class.getSimpleName();

    /**
     * Shared grant state between the permission callback and checkAllPermissions; it is reset
     * after each failure and recreated lazily wherever it might be null.
     */
    private AppPermissionHelper permissionHelper = null;

    private SpannableTextView descriptionView = null;
    private RecyclerView permissionList = null;
    private PermissionDetailRVLAdapter permissionAdapter = null;
    private Button requestButton = null;

    /**
     * Activity Result API. 引导用户去应用设置修改权限的ActivityForResult Launcher API
     */
    private ActivityResultLauncher<Intent> settingsLauncher = null;

    /**
     * Activity Result API. 申请权限的ActivityForResult Launcher API
     */
    private ActivityResultLauncher<String[]> permissionLauncher = null;

    /**
     * Layout resource of this fragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_check_permission;
    }

    /**
     * Appends five slices in display order, and they show only after updateText is called. Each "
     * \n" slice is a spacer line: the leading one at full size, and the later one at 0.4 for a
     * smaller gap between the main text and the blue note.
     */
    private void buildDescription(SpannableTextView description) {
        Slice skipMargin = new Slice.Builder(" \n").relativeSize(1f).textColor(getResources().getColor(R.color.white)).build();
        description.addSlice(skipMargin);

        Slice largerTitle = new Slice.Builder(getString(R.string.check_permission_description_title)).relativeSize(1.5f).textColor(getResources().getColor(R.color.white)).build();
        description.addSlice(largerTitle);

        Slice title = new Slice.Builder(getString(R.string.check_permission_description)).relativeSize(1.1f).textColor(Color.BLACK).build();
        description.addSlice(title);

        skipMargin = new Slice.Builder(" \n").relativeSize(0.4f).textColor(getResources().getColor(R.color.white)).build();
        description.addSlice(skipMargin);

        Slice text2 = new Slice.Builder(getString(R.string.check_permission_description_2)).relativeSize(0.8f).textColor(getResources().getColor(R.color.blue_6)).build();
        description.addSlice(text2);
    }

    /**
     * Check all permissions.
     *
     * @return true if all permissions are granted
     */
    private boolean checkAllPermissions() {
        // Success needs both conditions: the helper reports the request finished and every
        // permission granted. Any other state, including an unfinished request, falls through to
        // the failure path below. For example, finished with one permission denied gives
        // onPermissionFailed(true), a settings dialog and a false result.
        if (permissionHelper.isRequestFinished()) {
            // All permissions are checked.
            Log.e(TAG, "Finish nextRequestPermissions");
            if (permissionHelper.isAllGranted()) {
                onPermissionSuccess();
                return true;
            }
        }

        // Shows the dialog, then resets the helper.
        onPermissionFailed(true);
        return false;
    }

    /**
     * call this method when one of permissions get denied
     */
    private void onPermissionFailed(boolean bShowDialog) {
        Log.e(TAG, "permissionFail");
        if (bShowDialog) {
            showSettingsDialog();
        }
        // Resetting clears recorded results, so the next button click starts from the helper's
        // current view of the system grants.
        permissionHelper.reset();
    }

    /**
     * The five icons are added in a fixed order. The item width comes from ColumnLayoutHelper
     * using the column count from resources, and its spacing value feeds the MarginDecoration.
     */
    private void setupPermissionList(RecyclerView recyclerView) {
        ArrayList<Integer> drawables = new ArrayList<>();

        drawables.add(R.drawable.permission_contact);
        drawables.add(R.drawable.permission_storage);
        drawables.add(R.drawable.permission_phone_state);
        drawables.add(R.drawable.permission_recorder);
        drawables.add(R.drawable.permission_blue_tooth);

        int screenColumns = getResources().getInteger(R.integer.check_permission_columns);
        LayoutMetrics gridSizeInfo = ColumnLayoutHelper.calculate(getActivity(), screenColumns, 0.05, 0.15);

        permissionAdapter = new PermissionDetailRVLAdapter(getContext(), drawables, (int) gridSizeInfo.itemWidth);
        // Zero margins on every side, full parent width and wrap-content height.
        applyListLayout(recyclerView, 0, 0, 0, 0);
        RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(), recyclerView, 0, new MarginDecoration(getContext(), gridSizeInfo.spacing), 1, permissionAdapter);
        // Sets the adapter again after the grid helper, which was also handed the adapter.
        recyclerView.setAdapter(permissionAdapter);
    }

    /**
     * Apply layout constraints on the permission list.
     */
    private void applyListLayout(RecyclerView recyclerView, int viewMarginLeft, int viewMarginTop, int viewMarginRight, int viewMarginBottom) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(viewMarginLeft, viewMarginTop, viewMarginRight, viewMarginBottom);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false); // turn off focus to prevent auto scrolled to start item in the list.
    }

    private void showSettingsDialog() {
        // A dialog needs a live window, so nothing is shown once the activity is gone or
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        String messageText = getString(R.string.dialog_permissions_ask);
        String messageAction = getString(R.string.dialog_permissions_settings);
        String messageOverride = getString(R.string.dialog_permissions_override);

        // For dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setMessage(messageText).setCancelable(false);

        // Action (Go to settings)
        builder.setPositiveButton(messageAction, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings. The result returns to
                // settingsLauncher, whose callback re-checks the permissions.
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                i.setData(uri);
                settingsLauncher.launch(i);

            }
        });

        // Action override (Deny)
        builder.setNegativeButton(messageOverride, new DialogInterface.OnClickListener() {
            // Deny only closes the dialog. The helper was already reset, so the user can tap the
            // request button again.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Initialize all views of this fragment.
     */
    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup source, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        // A fresh helper for each view initialization, so no stale results carry over.
        permissionHelper = new AppPermissionHelper();

        // Registers this fragment so the activity routes back presses to handleBackPressed.
        // onDestroy clears it.
        setOnFragmentBackPressedListener(this);

        // Init view
        descriptionView = container.findViewById(R.id.description);
        buildDescription(descriptionView);
        // Slices added by buildDescription are not rendered until this call.
        descriptionView.updateText();

        permissionList = container.findViewById(R.id.checkPermissionsList);
        permissionList.setNestedScrollingEnabled(false);
        permissionList.setFocusableInTouchMode(false); // turn off focus to prevent auto scrolled to start item in the list.
        setupPermissionList(permissionList);

        requestButton = container.findViewById(R.id.btnRequest);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check rapidly clicking
                if (ActionGate.isRapidClick()) {
                    return;
                }

                // Guards the helper because this listener may run after the helper was cleared.
                if (permissionHelper == null) {
                    permissionHelper = new AppPermissionHelper();
                }

                // A null or empty list means nothing is left to ask the system for, so the code
                // skips the request and goes straight to the final check.
                ArrayList<String> arrayNeedForRequest = permissionHelper.getPermissionsToRequest(getActivity());
                if (arrayNeedForRequest != null && arrayNeedForRequest.size() > 0) {
                    // The RequestMultiplePermissions contract takes a String array, so the list is
                    // copied into one of exact size.
                    String[] aryNeedForRequest = new String[arrayNeedForRequest.size()];
                    arrayNeedForRequest.toArray(aryNeedForRequest);

                    // onActivityResult will get require permissions status
                    permissionLauncher.launch(aryNeedForRequest);
                } else {
                    // All permissions are granted.
                    checkAllPermissions();
                }
            }
        });

        // Fix button size: 480 / 720 = 0.66666f
        float screenWidth = DisplayUtils.getScreenWidth(getActivity());
        // The button is 40dp tall, converted to pixels, and about two-thirds of the screen wide.
        // On a 1080px-wide screen, 1080 × 0.66666 = 719.99, which the int cast truncates to 719px.
        float buttonWidth = DisplayUtils.dpToPx(getActivity(), 40.f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.66666f), (int) buttonWidth);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        requestButton.setLayoutParams(layoutParams);

        MediaPlayerHelper.startPlayerService(getActivity());

        // Registers both launchers. The click listener and the settings dialog call launch on
        // these fields, so they must be assigned before either is used.
        registerSettingsLauncher();
        registerPermissionLauncher();
    }

    /**
     * Update fragment view (should update data to UI)
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");

        // Hides the action bar for this screen.
        setActionBarState(false, false); // set action bar to hide
    }

    public void onPermissionSuccess() {
        Log.e(TAG, "permissionSuccess");

        // Hands the bundle from JumpArgs to the inherited resultListener, which carries the flow
        // onward from this screen.
        Bundle jumpStartArgs = JumpArgs.buildArgs(9000, 1000);
        resultListener.onResult(jumpStartArgs);
    }

    /**
     * Handles the back press by showing the exit confirmation.
     *
     * @return true, controller will intercept onBackPressed().
     */
    @Override
    public boolean handleBackPressed() {
        // Always returns true so the activity does not run its default back handling. The exit
        // confirmation dialog is shown instead.
        Log.e(TAG, "onFragmentBackPressed");

        getMenuDrawerActivity().showExitConfirmDialog(); // do not finish App here
        return true; // handled
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Detaches this fragment from back-press routing so a destroyed fragment no longer
        // receives the events.
        setOnFragmentBackPressedListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    /**
     * Registers the launcher that returns from the application settings page.
     */
    private void registerSettingsLauncher() {
        // The settings page is a plain activity launch, and its result code carries no grant
        // information. So both OK and CANCELED are treated as returning, and the decision rests on
        // the current grant state.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Obtain the result
                        if (result == null) {
                            return;
                        }

                        try {
                            Log.e(TAG, "mARLApplicationSetting onActivityResult:" + result.getResultCode());
                            if (result.getResultCode() == Activity.RESULT_OK ||
                                    result.getResultCode() == Activity.RESULT_CANCELED) {

                                if (permissionHelper == null) {
                                    permissionHelper = new AppPermissionHelper();
                                }

                                ArrayList<String> arrayNeedForRequest = permissionHelper.getPermissionsToRequest(getActivity());
                                // If anything is still missing, the callback returns quietly with
                                // no dialog, leaving the user to tap the request button again.
                                if (arrayNeedForRequest != null && arrayNeedForRequest.size() > 0) {
                                    Log.e(TAG, "mARLApplicationSetting Still need set Permissions");
                                    return;
                                }

                                // All permissions are granted.
                                checkAllPermissions();
                            }
                        } catch (Exception e) {
                            // Any exception in the check is printed and swallowed, so a failure
                            // here leaves the screen as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Registers the launcher that requests the runtime permissions.
     */
    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> map) {
                        // Obtain the result
                        try {
                            Log.e(TAG, "mARLPermission onActivityResult");

                            // Copies each permission's grant flag from the returned map into the
                            // helper, which checkAllPermissions then reads.
                            if (map != null && map.size() > 0) {
                                Set<String> keys = map.keySet();
                                for (String key : keys) {
                                    Boolean value = map.get(key);
                                    permissionHelper.setPermissionResult(key, value);
                                }
                            }
                            // Runs even when the map is null or empty. With nothing recorded, the
                            // outcome depends on what the helper already holds, often the failure
                            // dialog.
                            checkAllPermissions();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
