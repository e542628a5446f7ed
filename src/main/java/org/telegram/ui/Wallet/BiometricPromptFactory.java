/*
 * Creates an Android BiometricPrompt.Builder for a context, which callers then configure and build
 * themselves.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public abstract class BiometricPromptFactory {
    public static BiometricPrompt.Builder createBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }
}
