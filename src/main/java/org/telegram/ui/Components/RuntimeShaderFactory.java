/*
 * Builds an android.graphics.RuntimeShader from shader source text; RuntimeShader needs API level
 * 33.
 */
package org.telegram.ui.Components;

import android.graphics.RuntimeShader;

public abstract class RuntimeShaderFactory {
    public static RuntimeShader createShader(String source) {
        return new RuntimeShader(source);
    }
}
