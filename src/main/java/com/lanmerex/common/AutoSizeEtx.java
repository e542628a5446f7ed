/*
 * Static dp-to-pixel helpers that return 0 for a zero input without calling AndroidUtilities, plus
 * a setter that updates the shared chat font size and stores it in preferences. dp, dp2 and dpr
 * behave the same, each going through the singleton's dp2px.
 */
package com.lanmerex.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.SharedConfig;

public final class AutoSizeEtx {
    public static final AutoSizeEtx INSTANCE = new AutoSizeEtx();

    public static final int CHAT_TEXT_SIZE_DP = 15;

    private static final String MAIN_CONFIG = "mainconfig";
    private static final String FONS_SIZE = "fons_size";

    private AutoSizeEtx() {
    }

    public static final int dp(final float value) {
        return value == 0.0f ? 0 : INSTANCE.dp2px(value);
    }

    public static final int dp2(final float value) {
        return value == 0.0f ? 0 : INSTANCE.dp2px(value);
    }

    public static final float dpf2(final float value) {
        return value == 0.0f ? 0.0f : AndroidUtilities.dpf2(value);
    }

    public static final int dpr(final float value) {
        return value == 0.0f ? 0 : INSTANCE.dp2px(value);
    }

    /**
     * Every int conversion in this class goes through this one call to AndroidUtilities.dp.
     */
    private int dp2px(final float value) {
        return AndroidUtilities.dp(value);
    }

    /**
     * Returns early on an unchanged size, so fontSizeIsDefault stays as it was. Otherwise it marks
     * the size as user-chosen and writes it synchronously with commit under the fons_size key.
     */
    public final void setChatFontSize(final int fontSize) {
        if (fontSize == SharedConfig.fontSize) {
            return;
        }
        SharedConfig.fontSize = fontSize;
        SharedConfig.fontSizeIsDefault = false;
        final SharedPreferences mainconfig = ApplicationLoader.applicationContext.getSharedPreferences(MAIN_CONFIG, Context.MODE_PRIVATE);
        if (mainconfig == null) {
            return;
        }
        final SharedPreferences.Editor edit = mainconfig.edit();
        edit.putInt(FONS_SIZE, SharedConfig.fontSize);
        edit.commit();
    }

    /** dp for a whole number of dp. */
    public static final int dp(final int value) {
        // The float cast is required: without it this call would resolve to this int overload
        // itself and recurse forever.
        return dp((float) value);
    }
}
