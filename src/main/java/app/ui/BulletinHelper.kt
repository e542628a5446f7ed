/*
 * Shows short tip bulletins either inside a given FrameLayout or, when it is null, through the
 * global bulletin factory. The public post functions drop the request when
 * AndroidUtilities.doubleClick() returns true. Otherwise they hop to the UI thread before calling
 * the private builders, so they can be called from any thread. Every bulletin is built with
 * hideAfterBottomSheet(false) and shown with the caller's duration, except simple tips, which
 * always use 3000 ms.
 */
package app.ui

import android.widget.FrameLayout
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Components.BulletinFactory

object BulletinHelper {
    /**
     * Unlike the post functions, this shows immediately on the calling thread and skips the
     * double-click check.
     */
    fun showTipsButtonBulletin(
        frameLayout: FrameLayout?,
        title: String?, text: String?, action: Runnable?,
        duration: Int
    ) {
        getBulletinFactory(frameLayout)
            ?.createTipsButtonNoIconBulletin(title, text, action)
            ?.hideAfterBottomSheet(false)
            ?.setDuration(duration)
            ?.show()
    }

    private fun getBulletinFactory(frameLayout: FrameLayout?): BulletinFactory? {
        return if (frameLayout == null) {
            BulletinFactory.global()
        } else {
            BulletinFactory.of(frameLayout, null)
        }
    }

    /**
     * JvmOverloads lets Java callers omit the layout and the icon flag; the default b = true shows
     * an icon.
     */
    @JvmOverloads
    fun postSimpleTips(
        text: String?,
        frameLayout: FrameLayout? = null,
        b: Boolean? = true,
    ) {
        if (AndroidUtilities.doubleClick()) {
            return
        }
        AndroidUtilities.runOnUIThread {
            showSimpleTips(
                frameLayout,
                b, text
            )
        }
    }


    fun postTipsButtonBulletin(
        title: String?, text: String?, duration: Int, action: Runnable?,
        frameLayout: FrameLayout?
    ) {
        if (AndroidUtilities.doubleClick()) {
            return
        }
        AndroidUtilities.runOnUIThread {
            showTipsButtonBulletin(
                frameLayout,
                title,
                text,
                action,
                duration
            )
        }
    }

    /**
     * str is passed on as the bulletin title.
     */
    fun postTipsLinkButtonBulletin(
        iconResId: Int, str: String, text: String?, duration: Int,
        action: Runnable?,
        linkAction: Runnable?,
        frameLayout: FrameLayout?
    ) {
        if (AndroidUtilities.doubleClick()) {
            return
        }
        AndroidUtilities.runOnUIThread {
            showTipsLinkButtonBulletin(
                frameLayout,
                iconResId,
                str,
                text,
                action,
                linkAction,
                duration
            )
        }
    }

    private fun showSimpleTips(
        frameLayout: FrameLayout?,
        showIcon: Boolean?, text: String?
    ) {
        val bulletinFactory = getBulletinFactory(frameLayout)
        // Only an explicit true selects the icon variant; false and null both give the icon-less
        // bulletin.
        if (showIcon == true) {
            bulletinFactory?.createSimpleTipsBulletin(text)
        } else {
            bulletinFactory?.createNoIconSimpleTipsBulletin(text)
        }?.hideAfterBottomSheet(false)
            ?.setDuration(3000)
            ?.show()
    }

    private fun showTipsLinkButtonBulletin(
        frameLayout: FrameLayout?, iconResId: Int,
        title: String?, text: String?, action: Runnable?,
        linkAction: Runnable?, duration: Int
    ) {
        getBulletinFactory(frameLayout)?.createTipsLinkButtonBulletin(
            iconResId,
            title,
            text,
            action,
            linkAction
        )
            ?.hideAfterBottomSheet(false)
            ?.setDuration(duration)
            ?.show()
    }
}
