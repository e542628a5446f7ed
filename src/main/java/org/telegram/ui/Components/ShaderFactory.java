/*
 * Wraps a source string in a new RuntimeShader, which Android provides from API 33.
 */
package org.telegram.ui.Components;

import android.graphics.RuntimeShader;

public abstract class ShaderFactory {
    public static RuntimeShader createShader(String source) {
        return new RuntimeShader(source);
    }
}
