/*
 * Builds a full-screen confirmation dialog with two delete choices and a cancel button, filling
 * its texts from LocaleController and its rounded backgrounds from theme colors. The init block
 * sets texts, backgrounds and dismissal listeners on the inflated binding, and callers then attach
 * the two delete actions through the chainable setters before showing. onCreate strips the window
 * title and background, sets the binding root as content and stretches the window to fill the
 * screen. Tapping outside the content card or on cancel dismisses, while the two delete setters
 * add no dismissal of their own.
 */
package com.lanmerex.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.common.AutoSizeEtx
import app.bot.auth.NexusWrapException
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogFlowDeleteBinding

class DeleteFlowDialog(context: Context, private val dialogId: Long) : Dialog(context) {

    /**
     * Inflated eagerly and without a parent, so init can fill texts before onCreate runs; onCreate
     * later gives its root full-size layout params.
     */
    private val binding = DialogFlowDeleteBinding.inflate(LayoutInflater.from(context))

    init {
        // Only this exact id selects the video title and message; every other id, including zero
        // and other negatives, gets the channel wording.
        if (dialogId == -0x7FFFFFFFFFFFFFFFL) {
            binding.dialogFlowTitle.text =
                LocaleController.getString(R.string.LanmerexDeleteFlowVideoTitle)
            binding.dialogFlowMsg.text =
                LocaleController.getString(R.string.LanmerexDeleteFlowVideoMsg)
        } else {
            binding.dialogFlowTitle.text =
                LocaleController.getString(R.string.LanmerexDeleteFlowChannelTitle)
            binding.dialogFlowMsg.text =
                LocaleController.getString(R.string.LanmerexDeleteFlowChannelMsg)
        }
        binding.dialogFlowDeleteOnly.text =
            LocaleController.getString(R.string.LanmerexDeleteFlowDeleteOnly)
        binding.dialogFlowDelete.text =
            LocaleController.getString(R.string.LanmerexDeleteFlowDelete)
        binding.dialogFlowCancel.text =
            LocaleController.getString(R.string.ReLoginCancel)


        // The block rebuilds the card background with 12dp corners and both delete-button
        // backgrounds with 8dp corners from the current theme colors, each time SkinViewHelper
        // runs it.
        SkinViewHelper.bindSkinUpdate(binding.root) {
            binding.apply {
                contentRoot.background = DrawableFactory.createRoundedDrawable(
                    ContextCompat.getColor(
                        root.context,
                        R.color.windowBackgroundWhite
                    ),
                    AutoSizeEtx.dpf2(12f)
                )
                dialogFlowDeleteOnlyBg.background =
                    DrawableFactory.createRoundedDrawable(
                        ContextCompat.getColor(
                            root.context,
                            R.color.windowBackgroundGray
                        ),
                        AutoSizeEtx.dpf2(8f)
                    )
                dialogFlowDeleteBg.background =
                    DrawableFactory.createRoundedDrawable(
                        ContextCompat.getColor(
                            root.context,
                            R.color.windowBackgroundGray
                        ),
                        AutoSizeEtx.dpf2(8f)
                    )
            }
        }
        // An empty listener makes the card consume its own clicks, so taps inside it never reach
        // the root's listener below and never dismiss.
        binding.contentRoot.setOnClickListener {
            // 消化事件防止被点击关闭显示
        }
        // The root fills the window, so a click on it is a tap outside the card; the isShowing
        // check turns a second tap into a no-op.
        binding.root.setOnClickListener {
            this.dismissOnClick(it)
        }
        binding.dialogFlowCancel.setOnClickListener {
            this.dismissOnCancel(it)
        }
    }

    private fun dismissOnClick(view: View) {
        if (this@DeleteFlowDialog.isShowing) {
            this@DeleteFlowDialog.dismiss()
        }
    }

    private fun dismissOnCancel(view: View) {
        if (this@DeleteFlowDialog.isShowing) {
            this@DeleteFlowDialog.dismiss()
        }
    }

    /**
     * The listener goes on the background view, the whole rounded area rather than just the label;
     * returning this allows chaining with setDeleteOnlyClickListener.
     */
    fun setDeleteClickListener(listener: View.OnClickListener): DeleteFlowDialog {
        binding.dialogFlowDeleteBg.setOnClickListener(listener)
        return this
    }

    fun setDeleteOnlyClickListener(listener: View.OnClickListener): DeleteFlowDialog {
        binding.dialogFlowDeleteOnlyBg.setOnClickListener(listener)
        return this
    }

    /**
     * Any throwable from the platform dismiss is swallowed here, so every dismiss path in this
     * class returns quietly.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Throwable) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        val root = binding.root
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.run {
            // requestFeature has to run before setContentView below, which is why this window
            // setup comes first.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            @Suppress("DEPRECATION")
            attributes = attributes.apply {
                // These flags let the layout extend under the system bars and hide the status bar,
                // so the root can cover the whole screen.
                flags = flags or (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            }
        }
        setContentView(root)
        window?.run {
            try {
                // Called after setContentView so the window matches the parent on both axes; a
                // failure is recorded to Crashlytics under the dialog-full tag instead of escaping
                // onCreate.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(NexusWrapException("dialog-full", e))
            }
        }

    }

}
