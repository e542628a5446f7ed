/*
 * The video feed's load-more footer: the classic footer in white over the black feed.
 */
package feedrefresh

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class FeedRefreshFooter(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ClassicsFooter(context, attrs) {
    init {
        mTitleText.setTextColor(Color.WHITE)
        mArrowView.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        mTextNothing = LocaleController.getString(R.string.NoMoreData)
    }
}
