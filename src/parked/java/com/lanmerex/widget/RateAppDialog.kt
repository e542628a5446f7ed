/*
 * Shows a full-screen rating prompt with a rounded card, a five-star button that opens the app's
 * store page, and later and close buttons. Every outcome goes to one RatingTracker that all
 * instances share through the companion object. A successful store launch records a rating, while
 * a failed launch, later, close or any other dismissal records a deferral. The rated flag marks
 * that a button already recorded its outcome, so the dismiss listener skips a second deferral
 * before forwarding to the listener given to setDismissListener.
 */
package com.lanmerex.widget

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewScoreDialogBinding

class RateAppDialog(context: Context) : Dialog(context) {

    private val binding: ViewScoreDialogBinding = ViewScoreDialogBinding.inflate(
        LayoutInflater.from(context)
    )
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var rated: Boolean = false

    companion object {
        private val tracker: RatingTracker = RatingTracker()

        fun getTracker(): RatingTracker {
            return tracker
        }
    }

    init {
        binding.dialogContentBg.background =
            RoundedBackgroundFactory.createRoundedBackground(
                ContextCompat.getColor(context, R.color.windowBackgroundWhite),
                AutoSizeEtx.dpf2(12f), 0, 0
            )
        // A tap on the root that no clickable child consumes dismisses the dialog, and the dismiss
        // listener records it as a deferral.
        binding.root.setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }
        binding.scoreTitle.text = LocaleController.getString(R.string.ScoreTitle2)
        binding.scoreDes.text = LocaleController.getString(R.string.ScoreDesc)
        binding.scoreFiveStar.text = LocaleController.getString(R.string.ScoreFiveStar)
        binding.scoreLater.text = LocaleController.getString("ScoreLater", R.string.ScoreLater)
        binding.scoreFiveStar.background =
            RoundedBackgroundFactory.createRoundedBackground(
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlueHeader),
                AutoSizeEtx.dpf2(8f), 0, 0
            )
        binding.scoreLater.background =
            RoundedBackgroundFactory.createRoundedBackground(
                ContextCompat.getColor(context, R.color.chat_inFileBackground),
                AutoSizeEtx.dpf2(8f), 0, 0
            )
        binding.scoreFiveStar.setOnClickListener {
            try {
                // openStore runs before recordRated, so a launch that throws records only a
                // deferral.
                openStore(it.context)
                tracker.recordRated()
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    LocaleController.getString("ScoreTips", R.string.ScoreTips),
                    Toast.LENGTH_LONG
                ).show()
                tracker.recordDeferred()
            }
            // This is set on both paths, so the dismiss listener adds no second record.
            rated = true
            dismiss()
        }
        binding.ivClose.setOnClickListener {
            markDismissed()
        }
        binding.scoreLater.setOnClickListener {
            markDismissed()
        }
        setOnDismissListener {
            if (!rated) {
                tracker.recordDeferred()
            }
            dismissListener?.onDismiss(it)
        }
    }

    /**
     * Records the deferral itself and sets rated, so the dismiss listener does not record it
     * again.
     */
    private fun markDismissed() {
        tracker.recordDeferred()
        rated = true
        dismiss()
    }

    // Opens the app page in the Play Store app if installed, otherwise in the browser.
    fun openStore(context: Context?) {
        // With a null context, this returns without launching anything.
        val appContext = context ?: return
        val appPackageName = appContext.packageName
        val marketIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        val otherApps =
            appContext.packageManager.queryIntentActivities(marketIntent, 0)
        // Only an activity from the com.android.vending package is used; other apps that handle
        // market links are ignored.
        val playStoreIntent = otherApps.firstOrNull { it.activityInfo.applicationInfo.packageName == "com.android.vending" }
        val intent = if (playStoreIntent != null) {
            val marketPkgName = playStoreIntent.activityInfo.applicationInfo.packageName
            val marketPkgActivity = playStoreIntent.activityInfo.name
            val componentName = ComponentName(marketPkgName, marketPkgActivity)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Pinning the component sends the market link straight to that activity instead of
            // offering a chooser.
            marketIntent.component = componentName
            marketIntent
        } else {
            // Without the Play Store, the same page opens as a web URL in any app that handles it.
            // If no app does, startActivity throws ActivityNotFoundException, which the five-star
            // handler catches.
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        }
        appContext.startActivity(intent)
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let { dialogWindow ->
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
            // The transparent background lets only the rounded card and the full-screen root show,
            // with no default dialog frame.
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogWindow.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        val root = binding.root
        // Inflating without a parent leaves the root with no layout params, so they are set here
        // to fill the window.
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(root)
    }
}
