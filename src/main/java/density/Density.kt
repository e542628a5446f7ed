/*
 * dp-to-pixel extension for layout code: 16.dP is 16 dp in whole pixels, by the app's
 * density (AutoSizeEtx).
 */
package density

import com.lanmerex.common.AutoSizeEtx

val Int.dP: Int
    get() = AutoSizeEtx.dp(this.toFloat())
