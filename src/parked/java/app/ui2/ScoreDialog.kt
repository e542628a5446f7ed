/*
 * Full-screen dialog that asks the user to rate the app, builds its rounded backgrounds and
 * localized texts in init, and reports the outcome to the shared reporter. The rate button opens
 * the store and marks the score given, or on failure shows a tip and schedules a later prompt;
 * close and later schedule a later prompt themselves. openedStore tells the dismiss listener
 * whether that scheduling already happened, so each dismissal schedules at most once, and the
 * external dismissListener is always called afterwards.
 */
package app.ui2

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewScoreDialogBinding

class ScoreDialog(context: Context) : Dialog(
    context
) {

    val binding = ViewScoreDialogBinding.inflate(LayoutInflater.from(context))

    /**
     * Set before every dismiss that has already reported to the reporter; it is never reset, so
     * after one such dismiss a later dismissal of the same instance schedules nothing.
     */
    var openedStore = false

    var dismissListener: DialogInterface.OnDismissListener? = null
        set(value) {
            field = value
        }
    init {
        binding.dialogContentBg.background =
            DrawableFactory.createRoundedDrawable(
                ContextCompat.getColor(context, R.color.windowBackgroundWhite),
                AutoSizeEtx.dpf2(12f), 0, 0
            )
        // The root fills the window, so a tap that no child view handles closes the dialog like an
        // outside tap; the dismiss listener then schedules a later prompt.
        binding.root.setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }

        binding.scoreTitle.text =  LocaleController.getString(R.string.ScoreTitle2)
        binding.scoreDes.text =  LocaleController.getString(R.string.ScoreDesc)

        binding.scoreFiveStar.text = LocaleController.getString(R.string.ScoreFiveStar)
        binding.scoreLater.text = LocaleController.getString("ScoreLater", R.string.ScoreLater)

        binding.scoreFiveStar.background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlueHeader),
            AutoSizeEtx.dpf2(8f), 0, 0
        )

        binding.scoreLater.background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(context, R.color.chat_inFileBackground),
            AutoSizeEtx.dpf2(8f), 0, 0
        )

        binding.scoreFiveStar.setOnClickListener {
            try {
                openStore(it.context)
                reporter.markScoreGiven()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    LocaleController.getString("ScoreTips", R.string.ScoreTips),
                    Toast.LENGTH_LONG
                ).show()
                reporter.scheduleDelay()
            }
            openedStore = true
            dismiss()
        }

        binding.ivClose.setOnClickListener {
            dismissAfterRating()
        }

        binding.scoreLater.setOnClickListener {
            dismissAfterRating()
        }

        // 弹窗消失
        setOnDismissListener {
            if (!openedStore) {
                reporter.scheduleDelay()
            }
            dismissListener?.onDismiss(it)
        }
    }

    private fun dismissAfterRating() {
        reporter.scheduleDelay()
        openedStore = true
        dismiss()
    }

    private fun openStore(context: Context?) {
        context?.let {
            val packageNameTm = "org.telegram.group"
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageNameTm")
            )
            // Lists the activities that resolve the market URI and targets the one in package
            // com.android.vending explicitly, so no chooser appears; if none matches, the store's
            // web page is opened instead.
            val info = it.packageManager.queryIntentActivities(intent, 0)
            for (r in info) {
                val appInfo = r.activityInfo.applicationInfo
                val packageName = appInfo.packageName
                if (packageName == "com.android.vending") {
                    val activity = r.activityInfo
                    val comp = ComponentName(
                        activity.applicationInfo.packageName, activity.name
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.component = comp
                    it.startActivity(intent)
                    return
                }
            }
            it.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageNameTm")
                )
            )
        }
    }

    companion object {
        /**
         * One reporter shared by all dialogs in the process.
         */
        val reporter  = ScorePopupManager()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            // requestFeature must run before setContentView, and the transparent background lets
            // the rounded content and the full-screen root show through.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(0x00000000))
            window.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val root = binding.root
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(root)
    }
}
