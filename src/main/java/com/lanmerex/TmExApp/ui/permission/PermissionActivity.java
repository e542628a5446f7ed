/*
 * Shows a transparent fragment that asks the system for the runtime permissions in a
 * PermissionRequest, reports the outcome through the request's callbacks and then closes itself. A
 * caller builds a request, sets its callbacks and calls presentIn, which pushes the fragment
 * without animation. createView then starts the system request; when contacts is the only
 * permission, it first shows the contacts permission dialog. The content starts fully transparent
 * and fades in only if no result has arrived about 310 ms after the request. requestPermissions
 * and the result handler share requestTime and fadeInRunnable to make that decision.
 */
package com.lanmerex.TmExApp.ui.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import app.color.ColorUtils2;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.Components.AlertsCreator;

import settings.SettingsNavigator;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionActivity extends BaseFragment {

    public PermissionRequest request;

    public ImageView iconView;

    public TextView titleView;

    public ConstraintLayout rootLayout;

    public long requestTime;

    /**
     * requestPermissions posts this with a 310 ms delay, and the result handler removes it when
     * the answer comes quickly. It animates the root from alpha 0 to 1 over 100 ms.
     */
    public Runnable fadeInRunnable= new Runnable() {
        @Override
        public void run() {
            rootLayout.animate().alpha(1).setDuration(100).start();
        }
    };

    public PermissionActivity(PermissionRequest request) {
        this.request = request;
        this.hasOwnBackground = true;
        this.isTransparent = true;
    }

    @Override
    public View createView(Context context) {
        rootLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.activity_authority, null);
        // Consuming every touch stops taps from reaching the views underneath while the request is
        // pending. Alpha 0 keeps the layout invisible until fadeInRunnable runs.
        rootLayout.setOnTouchListener((t, e) -> true);
        rootLayout.setAlpha(0F);
        if (PermissionRequest.isCancelable(request)) {
            // Only cancelable requests get the dim backdrop: black at alpha 153 of 255, about 60%
            // opaque.
            this.rootLayout.setBackgroundColor(ColorUtils2.withAlpha(Color.BLACK, 153));
        }
        iconView = rootLayout.findViewById(R.id.authority_icon);

        titleView = rootLayout.findViewById(R.id.authority_title);

        // A resource id takes priority over a drawable, and with neither the icon is hidden. An
        // empty or null message hides the title in the same way.
        if (PermissionRequest.getIconRes(request) != 0) {
            iconView.setImageResource(PermissionRequest.getIconRes(request));
        } else if (PermissionRequest.getIcon(request) != null) {
            iconView.setImageDrawable(PermissionRequest.getIcon(request));
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(PermissionRequest.getMessage(request))) {
            titleView.setText(PermissionRequest.getMessage(request));
        } else {
            titleView.setVisibility(View.GONE);
        }

        Activity activity = getParentActivity();
        // Without an activity, or with a null or empty permission list, nothing can be requested,
        // so the fragment closes. The close is posted because the fragment is still being created
        // at this point.
        if (activity != null && PermissionRequest.getPermissions(request) != null && PermissionRequest.getPermissions(request).length > 0) {
            if (PermissionRequest.getPermissions(request).length == 1 && PermissionRequest.getPermissions(request)[0].equals(Manifest.permission.READ_CONTACTS)) {
                // In the contacts dialog, choice 0 closes the fragment without asking the system.
                // Any other choice goes on to the system request, and cancelling the dialog also
                // closes the fragment.
                Dialog dialog = AlertsCreator.createContactsPermissionDialog(activity, param -> {
                    if (param == 0) {
                        AndroidUtilities.runOnUIThread(this::finishFragment);
                    } else {
                        requestPermissions(activity);
                    }
                }).create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishFragment();
                    }
                });
                showDialog(dialog);

            } else {
                requestPermissions(activity);
            }
        } else {
            AndroidUtilities.runOnUIThread(this::finishFragment);
        }

        fragmentView = rootLayout;
        return fragmentView;
    }

    @Override
    public void finishFragment(boolean animated) {

        // The animated flag is not passed on, so the fragment always closes without animation.
        super.finishFragment(false);
        if (finishing) {
            PermissionRequest.getHost(request);
        }
    }

    public final void requestPermissions(Activity activity) {
        // The timestamp is taken before the system request, so the result handler can measure how
        // long the answer took.
        requestTime = System.currentTimeMillis();
        rootLayout.postDelayed(fadeInRunnable,310);
        ActivityCompat.requestPermissions(activity, PermissionRequest.getPermissions(request), PermissionRequest.getRequestCode(request));
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // A result arriving this quickly came before the fade-in started
        if (System.currentTimeMillis() - requestTime <= 300L){
            // The 300 ms threshold is just under the 310 ms post delay, so cancelling here keeps a
            // fast answer from flashing the screen.
            rootLayout.removeCallbacks(fadeInRunnable);

            // In this path the fragment closes before any callback runs. At the first denied
            // entry, a denied callback takes over and the result callback is skipped. Without a
            // denied callback, the loop stops and the result callback still receives all results.
            // For example, grants {GRANTED, DENIED} with a denied callback set call only that
            // callback.
            AndroidUtilities.runOnUIThread(() -> {
                finishFragment();
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        if (PermissionRequest.getDeniedCallback(request) != null) {
                            PermissionRequest.getDeniedCallback(request).onPermissionDenied(PermissionActivity.this, permissions, grantResults);
                            return;
                        }
                        break;
                    }
                }

                if (PermissionRequest.getResultCallback(request) != null) {
                    PermissionRequest.getResultCallback(request).onPermissionResult(PermissionActivity.this, requestCode, permissions, grantResults);
                }
            });
        } else {
            // A slower answer, arriving after the screen became visible, reports the result first
            // and closes afterwards. The denied callback is never used in this path.
            if (PermissionRequest.getResultCallback(request) != null) {
                PermissionRequest.getResultCallback(request).onPermissionResult(PermissionActivity.this, requestCode, permissions, grantResults);
            }
            finishFragment();
        }
    }

    @Override
    public ActionBar createActionBar(Context context) {
        return null;
    }

    public interface PermissionLink {

    }

    public abstract static class PermissionHelper {

        public static void openPermissionPage(Context context) {
            if (context == null) {
                return;
            }
            SettingsNavigator.openSettings(context);
        }
    }

    /**
     * Mutable builder: its setters return this so calls can be chained, and PermissionActivity
     * reads the fields through the static getters. The defaults are cancelable, no icon, no
     * message and request code Integer.MAX_VALUE.
     */
    public static class PermissionRequest {
        public static int DEFAULT_REQUEST_CODE = Integer.MAX_VALUE;

        public String[] permissions;

        public int requestCode = DEFAULT_REQUEST_CODE;

        public String message;

        public boolean cancelable = true;

        public int iconRes;

        public Drawable icon;

        public PermissionResultCallback resultCallback;

        public PermissionDeniedCallback deniedCallback;

        public PermissionRequest(String[] permissions) {
            this.permissions = permissions;
        }

        public PermissionRequest setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public PermissionRequest setDeniedCallback(PermissionDeniedCallback deniedCallback) {
            this.deniedCallback = deniedCallback;
            return this;
        }

        public PermissionRequest setResultCallback(PermissionResultCallback resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        /**
         * Each call creates a new PermissionActivity bound to this request and pushes it on the
         * given fragment without animation. The new fragment is returned so the caller can keep a
         * reference to it.
         */
        public PermissionActivity presentIn(BaseFragment fragment) {
            PermissionActivity activity = createActivity();
            fragment.presentFragment(new INavigationLayout.NavigationParams(activity).setNoAnimation(true));
            return activity;
        }

        public PermissionActivity createActivity() {
            return new PermissionActivity(this);
        }

        public static PermissionResultCallback getResultCallback(PermissionRequest request) {
            return request.resultCallback;
        }

        public static PermissionDeniedCallback getDeniedCallback(PermissionRequest request) {
            return request.deniedCallback;
        }

        public static PermissionLink getHost(PermissionRequest request) {
            return null;
        }

        public static boolean isCancelable(PermissionRequest request) {
            return request.cancelable;
        }

        public static int getIconRes(PermissionRequest request) {
            return request.iconRes;
        }

        public static Drawable getIcon(PermissionRequest request) {
            return request.icon;
        }

        public static String getMessage(PermissionRequest request) {
            return request.message;
        }

        public static int getRequestCode(PermissionRequest request) {
            return request.requestCode;
        }

        public static String[] getPermissions(PermissionRequest request) {
            return request.permissions;
        }
    }

    public interface PermissionResultCallback {

        /**
         * Receives the permissions and grant results as delivered to
         * onRequestPermissionsResultFragment. In the fast path it is skipped when a denial was
         * handed to PermissionDeniedCallback.
         */
        void onPermissionResult(PermissionActivity activity, int requestCode, String[] permissions, int[] grantResult);
    }

    public interface PermissionDeniedCallback {

        /**
         * Called only for results that arrive within 300 ms and contain at least one denied entry.
         */
        void onPermissionDenied(PermissionActivity activity, String[] permissions, int[] grantResult);

    }

    /**
     * The request under the names the settings page uses: the icon and title shown over the dim,
     * the callback for a quick denial (the rationale: the system would not ask again) and the one
     * for the result; show presents the request on the given fragment.
     */
    public static class PermissionActivityBuilder extends PermissionRequest {

        public PermissionActivityBuilder(String[] permissions) {
            super(permissions);
        }

        public PermissionActivityBuilder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public PermissionActivityBuilder setTitle(String title) {
            this.message = title;
            return this;
        }

        public PermissionActivityBuilder setRationaleCallback(PermissionDeniedCallback callback) {
            setDeniedCallback(callback);
            return this;
        }

        public PermissionActivityBuilder setRequestPermissionsCallback(PermissionResultCallback callback) {
            setResultCallback(callback);
            return this;
        }

        public PermissionActivity show(BaseFragment fragment) {
            return presentIn(fragment);
        }
    }

    /** Opens the app's page in the system settings, where a permission denied for good is granted. */
    public static class PermissionTools {

        public static void gotoSetting(Context context) {
            PermissionHelper.openPermissionPage(context);
        }
    }
}
