/*
 * Turns a Google Play services availability code into recovery steps for the user: error dialogs,
 * notifications, a progress dialog and a package-install receiver. It also records connection
 * results to telemetry. Dialog paths resolve an intent with the "d" tag, build an AlertDialog in
 * createErrorDialog and pass it to showDialogFragment, which picks an androidx or framework
 * DialogFragment. Notification paths build or receive a PendingIntent and end in sendNotification,
 * which posts under a channel on Android O and later. One shared instance is exposed; channelId is
 * read under lock, and logger is created on first use.
 */
package app.play.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.util.OooOOo0_2;

import api.client.DialogRedirect;
import api.client.ErrorMessages;
import api.client.Preconditions;
import api.client.TelemetryClient;
import app.build.SdkVersion;
import app.build.WearUtils;
import app.permission.InstantAppChecker;
import app.resources.DrawableIds;
import app.resources.StringIds;
import app.rpc.PendingIntents;
import app.telemetry.InternalTelemetryClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.OooOO0O;
import com.google.android.gms.common.api.internal.o0OoOo0_2;
import com.google.android.gms.common.api.internal.ooOO_2;
import com.google.android.gms.common.internal.zab;

public class GoogleApiAvailability extends AvailabilityChecker {
    /**
     * Monitor held while sendNotification reads channelId.
     */
    public static final Object lock = new Object();
    public static final GoogleApiAvailability instance = new GoogleApiAvailability();
    public static final int versionCode = AvailabilityChecker.GMS_VERSION_CODE;
    /**
     * Channel id to post under on Android O and later; while it is null, sendNotification uses and
     * maintains the fixed availability channel.
     */
    public String channelId;
    /**
     * Created by the first recordConnectionResult call and reused after that.
     */
    public TelemetryClient logger;

    /**
     * Returns null for code 0, which showErrorDialog and showErrorDialogForClient turn into false.
     * The message, button text and title all come from ErrorMessages for the same code, and the
     * button and title are added only when their text is non-null.
     */
    public final Dialog createErrorDialog(Context context, int i, DialogRedirect redirect, DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder;
        if (i == 0) {
            return null;
        }
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's alert dialog style. When its entry name is "Theme.Dialog.Alert" the
        // builder gets an explicit theme; any other name falls back to the context's default
        // builder.
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, typedValue, true);
        String resourceEntryName = context.getResources().getResourceEntryName(typedValue.resourceId);
        if ("Theme.Dialog.Alert".equals(resourceEntryName)) {
            builder = new AlertDialog.Builder(context, 5);
        } else {
            builder = null;
        }
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage(ErrorMessages.getErrorMessage(context, i));
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }
        String showTitle = ErrorMessages.getErrorButton(context, i);
        if (showTitle != null) {
            // A non-null redirect replaces the passed click listener, so the button runs the
            // redirect instead of the caller's handler.
            if (redirect != null) {
                onClickListener = redirect;
            }
            builder.setPositiveButton(showTitle, onClickListener);
        }
        String view = ErrorMessages.getErrorTitle(context, i);
        if (view != null) {
            builder.setTitle(view);
        }
        // The exception is attached, not thrown, so the warning carries the caller's stack trace.
        Log.w("GoogleApiAvailability",
                String.format("Creating dialog for Google Play services availability issue. ConnectionResult=%s", i),
                new IllegalArgumentException());
        return builder.create();
    }

    /**
     * Registers a PACKAGE_ADDED receiver. If isPackageUpdating reports the Play services package
     * as still updating, the live receiver is returned. Otherwise the callback fires at once,
     * OooO0O0 is called on the receiver and null is returned.
     */
    public final ooOO_2 registerPackageInstallReceiver(Context context, o0OoOo0_2 callback) {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED broadcasts carry a package: data URI, and a filter that declares no data
        // scheme would not match them.
        intentFilter.addDataScheme("package");
        ooOO_2 receiver = new ooOO_2(callback);
        ContextCompat.registerReceiver(context, receiver, intentFilter, 2);
        receiver.OooO00o(context);
        if (this.isPackageUpdating(context, "com.google.android.gms")) {
            return receiver;
        }
        callback.OooO00o();
        receiver.OooO0O0();
        return null;
    }

    public final void scheduleNotificationCheck(Context context) {
        // Sends message 1 to AvailabilityCheckHandler after 120000 ms, which is two minutes.
        new AvailabilityCheckHandler(this, context).sendEmptyMessageDelayed(1, 120000L);
    }

    /**
     * Posts at most one notification for code i. The PendingIntent becomes the tap target, or an
     * action button on wearables without the Play Store.
     */
    public final void sendNotification(Context context, int i, String str, PendingIntent pendingIntent) {
        int i2;
        String string2;
        Notification build;
        Log.w("GoogleApiAvailability",
                String.format("GMS core API Availability. ConnectionResult=%s, tag=%s", i, null),
                new IllegalArgumentException());
        if (i == 18) {
            // Play services is updating; check again later.
            scheduleNotificationCheck(context);
            return;
        }
        // Nothing is posted without a PendingIntent; for code 6 a warning also points to the
        // ConnectionResult overload.
        if (pendingIntent == null) {
            if (i == 6) {
                Log.w("GoogleApiAvailability", "Missing resolution for ConnectionResult.RESOLUTION_REQUIRED. Call GoogleApiAvailability#showErrorNotification(Context, ConnectionResult) instead.");
                return;
            }
            return;
        }
        String forgot = ErrorMessages.getNotificationTitle(context, i);
        String forgot2 = ErrorMessages.getNotificationText(context, i);
        Resources resources2 = context.getResources();
        NotificationManager notificationManager = (NotificationManager) Preconditions.checkNotNull(context.getSystemService("notification"));
        NotificationCompat.Builder autoCancel = new NotificationCompat.Builder(context).setLocalOnly(true).setAutoCancel(true);
        NotificationCompat.Builder contentTitle = autoCancel.setContentTitle(forgot);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        autoCancel = contentTitle.setStyle(bigTextStyle.bigText(forgot2));
        boolean wearable = WearUtils.isWearable(context);
        int fallbackIcon = android.R.drawable.stat_sys_warning;
        // Wearables use the app's own icon when it is non-zero and fall back to the system warning
        // icon.
        if (wearable) {
            int icon = context.getApplicationInfo().icon;
            autoCancel.setSmallIcon(icon != 0 ? icon : fallbackIcon);
            autoCancel.setPriority(2);
            if (WearUtils.isWearableWithoutPlayStore(context)) {
                autoCancel = autoCancel.addAction(DrawableIds.notificationActionIcon, resources2.getString(StringIds.notificationActionText), pendingIntent);
            } else {
                autoCancel.setContentIntent(pendingIntent);
            }
        } else {
            // Other devices get the warning icon, a ticker, the current time, and the body text as
            // content text in addition to the big text style.
            autoCancel.setSmallIcon(android.R.drawable.stat_sys_warning);
            autoCancel = autoCancel.setTicker(resources2.getString(StringIds.notificationTicker));
            autoCancel = autoCancel.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setContentText(forgot2);
        }
        if (SdkVersion.isAtLeastO()) {
            Preconditions.checkState(SdkVersion.isAtLeastO());
            String str2;
            synchronized (lock) {
                str2 = channelId;
            }
            // With no custom channel, the fixed channel is created if it is absent, or renamed
            // when its stored name differs from the current localized string, for example after a
            // locale change. Submitting an existing channel again updates its name.
            if (str2 == null) {
                str2 = "com.google.android.gms.availability";
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("com.google.android.gms.availability");
                string2 = context.getResources().getString(StringIds.notificationChannelName);
                if (notificationChannel == null) {
                    notificationManager.createNotificationChannel(OooOOo0_2.OooO00o("com.google.android.gms.availability", string2, 4));
                } else if (!string2.contentEquals(notificationChannel.getName())) {
                    notificationChannel.setName(string2);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            autoCancel.setChannelId(str2);
        }
        build = autoCancel.build();
        // Codes 1, 2 and 3 share one notification id and clear availabilityNotificationShown;
        // every other code shares a second id. A later notification in the same group replaces the
        // earlier one.
        if (i == 1 || i == 2 || i == 3) {
            i2 = 10436;
            AvailabilityUtils.availabilityNotificationShown.set(false);
        } else {
            i2 = 39789;
        }
        notificationManager.notify(i2, build);
    }

    /**
     * Same flow as showErrorDialog, except that the button result goes to the given fragment with
     * request code 2.
     */
    public final boolean showErrorDialogForClient(Activity activity, OooOO0O fragment, int i, int i2, DialogInterface.OnCancelListener onCancelListener) {
        Intent intent = getResolutionIntent(activity, i, "d");
        Dialog dialog = createErrorDialog(activity, i, DialogRedirect.forFragment(fragment, intent, 2), onCancelListener, null);
        if (dialog == null) {
            return false;
        }
        showDialogFragment(activity, dialog, "GooglePlayServicesErrorDialog", onCancelListener);
        return true;
    }

    /**
     * Returns the single instance created when the class loads.
     */
    public static GoogleApiAvailability getInstance2() {
        return instance;
    }

    /**
     * These overrides add no behaviour and only delegate to AvailabilityChecker.
     */
    @Override
    public int checkAvailability(Context context) {
        return super.checkAvailability(context);
    }

    @Override
    public Intent getResolutionIntent(Context context, int i, String str) {
        return super.getResolutionIntent(context, i, str);
    }

    @Override
    public PendingIntent getErrorPendingIntent(Context context, int i, int i2) {
        return super.getErrorPendingIntent(context, i, i2);
    }

    @Override
    public final String getErrorString(int i) {
        return super.getErrorString(i);
    }

    @Override
    public int checkAvailabilityForVersion(Context context, int i) {
        return super.checkAvailabilityForVersion(context, i);
    }

    @Override
    public final boolean isUserResolvableError(int i) {
        return super.isUserResolvableError(i);
    }

    public PendingIntent getErrorResolutionPendingIntent(Context context, ConnectionResult connectionResult) {
        // Uses the result's own PendingIntent when o0000OO0() is true; otherwise builds one from
        // the code o0000O0O() with request code 0.
        return connectionResult.o0000OO0() ? connectionResult.o0000O() : getErrorPendingIntent(context, connectionResult.o0000O0O(), 0);
    }

    /**
     * The button is wired through DialogRedirect.forActivity with the resolution intent and
     * request code i2. Returns null for code 0.
     */
    public Dialog getErrorDialog(Activity activity, int i, int i2, DialogInterface.OnCancelListener onCancelListener) {
        Intent intent = getResolutionIntent(activity, i, "d");
        return createErrorDialog(activity, i, DialogRedirect.forActivity(activity, intent, i2), onCancelListener, null);
    }

    public void showErrorNotification2(Context context, int i) {
        // Uses tag "n" where the dialog paths use "d", with request code 0.
        sendNotification(context, i, null, getErrorPendingIntentWithTag(context, i, 0, "n"));
    }

    public boolean showErrorDialog(Activity activity, int i, int i2, DialogInterface.OnCancelListener onCancelListener) {
        Dialog errorDialog = getErrorDialog(activity, i, i2, onCancelListener);
        if (errorDialog == null) {
            return false;
        }
        showDialogFragment(activity, errorDialog, "GooglePlayServicesErrorDialog", onCancelListener);
        return true;
    }

    /**
     * Returns false for instant apps, or when getErrorResolutionPendingIntent yields null.
     * Otherwise it wraps the resolution in a GoogleApiActivity intent with request code i, posts a
     * notification for the result's code, and records the result with z false.
     */
    public final boolean maybeStartResolution(Context context, ConnectionResult connectionResult, int i) {
        if (InstantAppChecker.isInstantApp2(context)) {
            return false;
        }
        PendingIntent errorResolutionPendingIntent = getErrorResolutionPendingIntent(context, connectionResult);
        if (errorResolutionPendingIntent == null) {
            return false;
        }
        PendingIntent activityIntent = PendingIntents.getActivityPendingIntent(context, 0, GoogleApiActivity.OooO00o(context, errorResolutionPendingIntent, i, true), PendingIntents.mutableFlag | 134217728);
        this.sendNotification(context, connectionResult.o0000O0O(), null, activityIntent);
        this.recordConnectionResult(context, connectionResult, false);
        return true;
    }

    public final void recordConnectionResult(Context context, ConnectionResult connectionResult, boolean z) {
        // A null o0000O0() value is recorded as -1.
        Integer methodKey = connectionResult.o0000O0();
        long currentTimeMillis = System.currentTimeMillis();
        zab telemetryEvent = new zab(methodKey == null ? -1 : methodKey.intValue(), context.getPackageName(), currentTimeMillis, connectionResult.o0000O0O(), z);
        if (this.logger == null) {
            this.logger = new InternalTelemetryClient(context);
        }
        this.logger.log(telemetryEvent);
    }

    /**
     * A FragmentActivity host gets the androidx fragment and any other Activity gets the framework
     * fragment. Both are shown under the tag str.
     */
    public final void showDialogFragment(Activity activity, Dialog dialog, String str, DialogInterface.OnCancelListener onCancelListener) {
        boolean isFragmentActivity;
        try {
            isFragmentActivity = activity instanceof FragmentActivity;
        } catch (NoClassDefFoundError e) {
            // The support fragment library may be missing at runtime.
            isFragmentActivity = false;
        }
        if (isFragmentActivity) {
            FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            ErrorDialogFragment2.newInstance(dialog, onCancelListener).show(supportFragmentManager, str);
            return;
        }
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        FrameworkErrorDialogFragment.newInstance(dialog, onCancelListener).show(fragmentManager, str);
    }

    /**
     * Shows an indeterminate large spinner with the message for code 18. The dialog is returned so
     * the caller can dismiss it.
     */
    public final Dialog showUpdatingDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(progressBar);
        builder.setMessage(ErrorMessages.getErrorMessage(activity, 18));
        builder.setPositiveButton("", null);
        AlertDialog dialog = builder.create();
        showDialogFragment(activity, dialog, "GooglePlayServicesUpdatingDialog", onCancelListener);
        return dialog;
    }
}
