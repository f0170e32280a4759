/*
 * Base fragment that inflates its layout once and keeps it across view recreations, then hands
 * setup to subclasses: initFragmentView runs only on the first onCreateView, while
 * updateFragmentView runs on every onViewCreated after the app bar is reset. Helpers reach the
 * host activity only through instanceof checks, so calls that need a MenuDrawerActivity or
 * BindPlayerServiceActivity do nothing or return null on other hosts. Loading dialogs are toggled
 * on the main looper through the single loadingDialog field, and the deferred show steps recheck
 * isFragmentAlive because the fragment may be detached by the time they run. The host context must
 * implement OnFragmentResultListener, which onAttach enforces.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.activity.BindPlayerServiceActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.omusicbilling.MelnolinBillingUtility;
import com.melnolin.service.MediaPlayerService;
import dialog.DialogHelper;

public abstract class MelnolinFragment extends Fragment {
    private static final String TAG = MelnolinFragment.class.getSimpleName();
    /**
     * Inflated view cached for the fragment's whole life; non-null means initFragmentView has
     * already run and later onCreateView calls reuse it.
     */
    private ViewGroup rootView = null;
    /**
     * Set from the view with id loadingCircle only when that view is a RelativeLayout; otherwise
     * it stays null and showContentLayout and hideContentLayout do nothing.
     */
    protected RelativeLayout contentLayout = null;
    /**
     * Dialog handle passed to and replaced by each DialogHelper.toggleLoading call; it is only
     * read and written inside runnables posted to the main looper.
     */
    private AlertDialog loadingDialog;
    /**
     * The host activity, cast in onAttach; a context that does not implement the interface makes
     * attachment fail.
     */
    public OnFragmentResultListener resultListener;


    /**
     * Triggers the host activity's back handling only while the fragment is added and its activity
     * exists and isn't finishing; a null or detached fragment only logs.
     */
    public static void goBack(MelnolinFragment fragment) {
        if (fragment != null && fragment.isFragmentAlive()) {
            fragment.getActivity().onBackPressed();
            Log.e(TAG, "saveBackPressed" );
        }
        else {
            Log.e(TAG, "saveBackPressed No" );
        }
    }

    /**
     * Layout resource that onCreateView inflates once per fragment instance.
     */
    protected abstract int getLayoutId();

    /**
     * Called from onViewCreated each time the view is attached, after the app bar has been reset,
     * so it can run several times for one inflated view.
     */
    protected abstract void updateFragmentView(Bundle savedInstanceState);

    /**
     * Called only on the first onCreateView, with the freshly inflated root; later view
     * recreations return the cached view without calling it again.
     */
    protected abstract void initFragmentView(ViewGroup fragmentRootView,
                                             LayoutInflater inflater,
                                             ViewGroup container,
                                             Bundle saveInstanceState);


    /**
     * Returns the host's media service, or null when the host is not a BindPlayerServiceActivity.
     */
    public MediaPlayerService getMediaPlayerService() {
        if (getActivity() instanceof BindPlayerServiceActivity) {
            return ((BindPlayerServiceActivity) getActivity()).getMediaService();
        }

        return null;
    }

    public final MenuDrawerActivity getMenuDrawerActivity() {
        MenuDrawerActivity menuDrawer = (getActivity() instanceof MenuDrawerActivity ?
                (MenuDrawerActivity) (getActivity()) :
                null);

        return menuDrawer;
    }

    /**
     * Reads the title of the host's support action bar; returns an empty string when the host is
     * not a MenuDrawerActivity.
     */
    public final String getActionBarTitle() {
        MenuDrawerActivity menuDrawer =
                (isMenuDrawerAttached() ? ((MenuDrawerActivity) getActivity()) : null);
        ActionBar actionBar;
        if (menuDrawer != null) {
            actionBar = menuDrawer.getSupportActionBar();
        } else {
            return "";
        }

        return actionBar.getTitle().toString();
    }

    /**
     * Returns null when the activity is gone or finishing, when the application is not an
     * MelnolinApplication, or on any exception.
     */
    public MelnolinBillingUtility getBillingUtility() {
        MelnolinBillingUtility melnolinBillingUtility;
        MelnolinApplication hifiApp;

        try {

            // Checked first so that getActivity() below is non-null and not finishing.
            if (!isActivityAlive()) {
                return null;
            }

            Activity activity = getActivity();

            if (activity.getApplication() instanceof MelnolinApplication) {
                hifiApp = (MelnolinApplication) activity.getApplication();
                melnolinBillingUtility = hifiApp.getBillingUtility();

            } else {
                melnolinBillingUtility = null;
            }


            return melnolinBillingUtility;

        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Alive means the activity exists, isn't finishing and the fragment is currently added; the
     * deferred UI helpers and the API callbacks use it as their guard.
     */
    public boolean isFragmentAlive() {
        if (!isActivityAlive()) {
            return false;
        }

        if (!isAdded()) {
            return false;
        }

        return true;
    }

    public boolean isActivityAlive() {
        if (getActivity() == null) {
            return false;
        }

        if (getActivity().isFinishing() == true) {
            return false;
        }

        return true;
    }

    /**
     * Shows the fragment through the host's showFragment with true and backTag; ignored when the
     * host isn't a MenuDrawerActivity.
     */
    public final void pushFragment(Fragment fragment, String backTag) {
        MenuDrawerActivity melnolinActivity;

        if (isMenuDrawerAttached()) {
            melnolinActivity = (MenuDrawerActivity) getActivity();
            melnolinActivity.showFragment(fragment, true, backTag);

        }
    }

    private boolean isMenuDrawerAttached() {
        return getActivity() instanceof MenuDrawerActivity;
    }

    /**
     * Passes resId to the host's setAppBarBackground, so callers supply a background resource such
     * as the color used in onViewCreated.
     */
    public final void setTitleById(int resId) {
        MenuDrawerActivity menuDrawer = (isMenuDrawerAttached() ? (MenuDrawerActivity) getActivity() : null);

        if (menuDrawer != null) {
            menuDrawer.setAppBarBackground(resId);
        }
    }

    /**
     * Registers the listener on the host drawer activity; without a MenuDrawerActivity host the
     * listener is dropped.
     */
    public final void setOnFragmentBackPressedListener(final MenuDrawerActivity.OnFragmentBackPressedListener listener) {
        MenuDrawerActivity menuDrawer = (isMenuDrawerAttached() ? (MenuDrawerActivity) getActivity() : null);

        if (menuDrawer != null) {
            menuDrawer.setOnFragmentBackPressedListener(listener);
        }
    }

    /**
     * Forwards both flags to the host's setAppBarVisibility; has no effect on other hosts.
     */
    public final void setActionBarState(boolean isHomeButtonEnabled,
                                        boolean isDisplayHomeAsUpEnabled) {
        MenuDrawerActivity menuDrawer = null;
        if (getActivity() instanceof MenuDrawerActivity) {
            menuDrawer = (MenuDrawerActivity) getActivity();
        }

        if (menuDrawer != null) {
            menuDrawer.setAppBarVisibility(isHomeButtonEnabled, isDisplayHomeAsUpEnabled);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.e(TAG, "onAttach");
        // The cast throws ClassCastException for hosts lacking OnFragmentResultListener, rethrown
        // with the host's description so attachment fails at once.
        try {
            //Activity 可以丟入物件
            resultListener = (OnFragmentResultListener) context;
            // One-shot observer: it logs when the activity reaches its created state and then
            // removes itself, so observers added on repeated attaches do not pile up.
            requireActivity().getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onCreate(@NonNull LifecycleOwner owner) {
                    Log.e(TAG, "DefaultLifecycleObserver onCreate");
                    owner.getLifecycle().removeObserver(this);
                }

            });

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call: inflate without attaching (the fragment manager adds the view), pick up
        // contentLayout, then let the subclass bind its views.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
            View viewLayout = rootView.findViewById(R.id.loadingCircle);
            if (viewLayout instanceof RelativeLayout) {
                contentLayout = (RelativeLayout) viewLayout;
            }

            initFragmentView(rootView, inflater, container, savedInstanceState);
            Log.e(TAG, "onCreateView -> initFragmentView");
        } else {
            ViewGroup parent;
            Log.e(TAG, "onCreateView -> initFragmentView Cancel");
            // A View can have only one parent, so the reused root is detached from the container
            // it was last added to before being returned again; otherwise the framework would fail
            // when adding it.
            parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated -> updateFragmentView");

        // The app bar background and home/up state are reset on every view creation before
        // updateFragmentView runs, so a subclass can change them there.
        setTitleById(R.color.app_bar_background);
        setActionBarState(true, true);
        updateFragmentView(savedInstanceState);
    }

    protected void showContentLayout() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideContentLayout() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The toast is shown on the UI thread only if the fragment is still alive when the runnable
     * runs; with no activity it is dropped at once.
     */
    protected void showToastOnUi(final Toast toast) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentAlive()) {
                    return;
                }
                toast.show();
            }
        });
    }

    /**
     * Opens the cancelable loading dialog through showLoadingDialog.
     */
    protected void showDefaultLoading() {
        showLoadingDialog(true);
    }

    /**
     * Closes the dialog that showDefaultLoading opened. Posted like the show, so it runs after it.
     */
    protected void hideDefaultLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
            }
        });
    }

    protected void showNonCancelableLoading() {
        if (!isFragmentAlive()) {
            return;
        }

        // Checked both before posting and inside the runnable, since the fragment may detach
        // before the main looper runs it.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentAlive()) {
                    return;
                }

                // The previous loadingDialog is passed to the helper with show = false, which
                // closes it, and replaced by what it returns.
                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, false);
            }
        }, 0);
    }

    /**
     * boCancelable is forwarded to DialogHelper.toggleLoading together with true; the returned
     * dialog replaces loadingDialog so a later hide call acts on that same dialog.
     */
    protected void showLoadingDialog(final boolean boCancelable) {
        if (!isFragmentAlive()) {
            return;
        }

        Handler uiHandler = new Handler(Looper.getMainLooper());
        // A zero-delay post still defers the work to a later main-looper turn, which lets callers
        // use it from any thread and keeps show and hide in posting order.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentAlive()) {
                    return;
                }

                loadingDialog = DialogHelper.toggleLoading(getActivity(), loadingDialog, boCancelable, true);
            }
        }, 0);
    }

    protected void showMessageDialog(String strMessage) {
        if (!isFragmentAlive()) {
            return;
        }

        final String tempMessage = strMessage;
        // Hops to the UI thread and checks liveness again there, since the fragment may have been
        // removed in between; the alert is built from a message bundle holding strMessage.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentAlive()) {
                    return;
                }
                new MelnolinAlert().createDialog(
                        getActivity(),
                        1,
                        MelnolinAlert.createMessageBundle(tempMessage)).show();
            }
        });
    }

    /**
     * Returns the cached inflated view, or null before the first onCreateView.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Callback contract the host activity must implement; onAttach fails when it doesn't.
     */
    public interface OnFragmentResultListener {
        void onResult(Bundle result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
