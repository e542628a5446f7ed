/*
 * Static helpers that forward density conversions to AutoSizeEtx, with float and int overloads of
 * dp returning int and of dpf2 returning float.
 */
package app.density;

import com.lanmerex.common.AutoSizeEtx;

// 自适应密度相关
public abstract class DensityUtils {
    public static final int dp(float v) {
        return AutoSizeEtx.dp(v);
    }

    public static final int dp(int v) {
        return AutoSizeEtx.dp(v);
    }

    public static final float dpf2(float v) {
        return AutoSizeEtx.dpf2(v);
    }

    public static final float dpf2(int v) {
        return AutoSizeEtx.dpf2(v);
    }
}
