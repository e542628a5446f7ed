/*
 * Stand-in for the glass engine's settings (part of the glass engine stand-in): whether panels
 * blur what is behind them and whether they use the liquid glass effect.
 */
package org.telegram.utils.glass;

public class GlassSettings {

    public final boolean isBlurEnabled;
    public final boolean isLiquidGlassEnabled;

    public GlassSettings(boolean isBlurEnabled, boolean isLiquidGlassEnabled) {
        this.isBlurEnabled = isBlurEnabled;
        this.isLiquidGlassEnabled = isLiquidGlassEnabled;
    }
}
