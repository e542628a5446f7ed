/*
 * Checks whether Google Play services is usable and builds intents that let the user fix a failed
 * check. Most checks hand off to AvailabilityUtils with this client's version code, and
 * resolveErrorCode returns the status it reports. getResolutionIntent turns a
 * status code into a store, Wear update or settings intent. The PendingIntent methods wrap that
 * same intent, so a null from it comes back as null. One shared INSTANCE serves all callers and
 * holds no state.
 */
package app.play.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.PendingIntentCompat;

import app.build.WearUtils;
import app.permission.PermissionCheckerProvider;

/**
 * Google Play Services availability checker.
 */
public class AvailabilityChecker {

  /**
   * Version code that availability is checked against; it is also written into the store campaign
   * id.
   */
  public static final int GMS_VERSION_CODE = AvailabilityUtils.GMS_VERSION_CODE;
  public static final AvailabilityChecker INSTANCE = new AvailabilityChecker();

  public static AvailabilityChecker getInstance() {
    return INSTANCE;
  }

  /**
   * Checks Google Play services availability against this client's version code.
   *
   * @param context {@link Context}
   *
   * @return status code
   * @see #resolveErrorCode(Context, int)
   */
  public int isGooglePlayServicesAvailable(Context context) {
    return resolveErrorCode(context, GMS_VERSION_CODE);
  }

  public void cancelNotifications(Context context) {
    AvailabilityUtils.cancelNotifications(context);
  }

  public int getApkVersion(Context context) {
    return AvailabilityUtils.getApkVersion(context);
  }

  public Intent getErrorResolutionIntent(int errorCode) {
    // With no context, the store path skips the Wear check and leaves the package and version
    // parts of the campaign id empty.
    return getResolutionIntent(null, errorCode, null);
  }

  /**
   * Returns an {@link Intent} for the given error code, or null if there is none.
   *
   * <p>For codes 1 and 2 the intent opens the Android Wear update on wearables and the
   * Google Play Services page of the store elsewhere. For code 3 it opens the application
   * details settings of Google Play Services.
   *
   * @param context Context used to check the device and the calling package; may be null.
   * @param errorCode Error code from {@code isGooglePlayServicesAvailable}.
   * @param campaignId {@link String} added to the store campaign id; may be null.
   * @see #getErrorResolutionPendingIntent
   */
  public Intent getResolutionIntent(Context context, int errorCode, String campaignId) {
    switch (errorCode) {
      case 1: // FALL THROUGH
      case 2:
        // A null context never counts as wearable, so the store intent is built instead.
        if (context != null && WearUtils.isWearable(context)) {
          return new Intent("com.google.android.clockwork.home.UPDATE_ANDROID_WEAR_ACTION")
                  .setPackage("com.google.android.wearable.app");
        } else {
          // The campaign id takes the form gcore_<version>-<campaign>-<package>-<versionCode>. For
          // example, with version 100, campaign "promo" and package "com.example" at versionCode
          // 7, it gives gcore_100-promo-com.example-7. With a null context and null campaign it
          // gives gcore_100---.
          StringBuilder sb = new StringBuilder();
          sb.append("gcore_");
          sb.append(GMS_VERSION_CODE);
          sb.append("-");
          if (!TextUtils.isEmpty(campaignId)) {
            sb.append(campaignId);
          }

          sb.append("-");
          if (context != null) {
            sb.append(context.getPackageName());
          }

          sb.append("-");

          if (context != null) {
            // If the package is not found, the last part stays empty and the call still returns an
            // intent.
            try {
              sb.append(PermissionCheckerProvider.getChecker(context).getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
          }

          String uriStr = sb.toString();
          Intent intent = new Intent("android.intent.action.VIEW");
          Uri.Builder builder = Uri.parse("market://details")
                  .buildUpon()
                  .appendQueryParameter("id", "com.google.android.gms");
          // The id always begins with gcore_, so pcampaignid is always added.
          if (!TextUtils.isEmpty(uriStr)) {
            builder.appendQueryParameter("pcampaignid", uriStr);
          }

          intent.setData(builder.build());
          // Pins the intent to the store package so the market link opens there.
          intent.setPackage("com.android.vending");
          intent.addFlags(524288);
          return intent;
        }
      // Opens the system app details screen for Google Play services, where the user can enable or
      // update it.
      case 3:
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.fromParts("package", "com.google.android.gms", null));
      // Any other code, including 18, has no resolution, so null is returned.
      default:
        return null;
    }
  }

  /**
   * Returns a {@link PendingIntent} that starts the activity from
   * {@link #getResolutionIntent(Context, int, String)}, or null if there is no such intent.
   *
   * @param context The context from which the {@link PendingIntent} is created.
   * @param errorCode Error code from {@code isGooglePlayServicesAvailable}.
   * @param requestCode Passed directly into the created {@link PendingIntent}.
   * @param campaignId {@link String} added to the store campaign id; may be null.
   */
  public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode, String campaignId) {
    Intent intent = getResolutionIntent(context, errorCode, campaignId);
    // FLAG_UPDATE_CURRENT updates the extras of a matching existing PendingIntent, and the false
    // argument asks PendingIntentCompat for an immutable one.
    return intent == null ? null : PendingIntentCompat.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
  }

  /**
   * @see #getErrorResolutionPendingIntent(Context, int, int, String)
   */
  public PendingIntent getErrorPendingIntent(Context context, int errorCode, int requestCode) {
    // Same as the four-argument form with no campaign id, so the campaign part of pcampaignid
    // stays empty.
    return getErrorResolutionPendingIntent(context, errorCode, requestCode, null);
  }

  /** Returns the string for the given error code. */
  public String getErrorString(int errorCode) {
    return AvailabilityUtils.getErrorString(errorCode);
  }

  /** Checks Google Play services availability based upon the given client version code. */
  public int resolveErrorCode(Context context, int clientVersionCode) {
    int errorCode = AvailabilityUtils.getAvailabilityStatus(context, clientVersionCode);
    // A user-recoverable status keeps its own code, so getResolutionIntent can offer its fix.
    // isGooglePlayServicesAvailable inherits this.
    return errorCode;
  }

  public boolean isUserRecoverableError(Context context, int errorCode) {
    // This passes the status through as given and reports only the check result.
    return AvailabilityUtils.isUserRecoverableError(context, errorCode);
  }

  /**
   * Checks whether Google Play services is available for the package with the given name.
   *
   * @param context A {@code Context} from the client app.
   * @param packageName Name of the Android package to check.
   */
  public boolean isPackageAvailable(Context context, String packageName) {
    return AvailabilityUtils.isPackageAvailable(context, packageName);
  }

  public boolean isKnownErrorCode(int errorCode) {
    return AvailabilityUtils.isKnownErrorCode(errorCode);
  }
}
