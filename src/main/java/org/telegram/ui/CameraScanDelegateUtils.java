/*
 * Static helpers that each take a CameraScanActivityDelegate as the first argument. sendQrResult
 * calls didFindQr with the text, and processQrWithCallback calls processQr with a runnable that
 * runs the given ParamRunnable with false. The rest have fixed results: getQrSource returns null,
 * processQrText and handleQrPermission return false, and onQrText, onMrzResult and dismissQr have
 * empty bodies. None of the helpers checks the delegate for null before calling it.
 */
package org.telegram.ui;

import org.telegram.messenger.MrzRecognizer;
import org.telegram.ui.ActionBar.BaseFragment;

public abstract class CameraScanDelegateUtils {
    public static void sendQrResult(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate, BaseFragment baseFragment, String text, boolean lastStep) {
        cameraScanActivityDelegate.didFindQr(text);
    }

    public static String getQrSource(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate) {
        return null;
    }

    public static boolean processQrText(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate, String text, Runnable runnable) {
        return false;
    }

    public static void onQrText(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate, String text) {
    }

    public static void onMrzResult(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate, MrzRecognizer.Result result) {
    }

    public static void dismissQr(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate) {
    }

    public static boolean handleQrPermission(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate, BaseFragment baseFragment, boolean show, CameraScanActivity.CameraScanActivityDelegate.ParamRunnable paramRunnable) {
        return false;
    }

    public static boolean processQrWithCallback(CameraScanActivity.CameraScanActivityDelegate cameraScanActivityDelegate, BaseFragment baseFragment, String text, boolean show, CameraScanActivity.CameraScanActivityDelegate.ParamRunnable paramRunnable) {
        // The lambda captures paramRunnable, so paramRunnable.run(false) happens only if processQr
        // invokes the runnable it receives. Whatever processQr returns is returned unchanged.
        return cameraScanActivityDelegate.processQr(text, () -> paramRunnable.run(false));
    }
}
