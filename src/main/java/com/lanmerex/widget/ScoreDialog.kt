/*
 * A five-star rating dialog backed by a view binding. Tapping a star sets the score and selects
 * that star and every star before it. Confirming shows the ScoreTips toast for scores 1–4 or opens
 * the store page for 5. Either way it tells the shared DisplayControl to stop showing the dialog.
 * Closing without confirming asks the controller to postpone instead, and any extra dismiss
 * callback runs after that.
 */
package com.lanmerex.widget

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewScoreDialogBinding

class ScoreDialog(context: Context) : Dialog(context)
{

    private val binding = ViewScoreDialogBinding.inflate(LayoutInflater.from(context))
    private var currentScore = 0
    private val stars = arrayOf<View>(
        binding.scoreStar0,
        binding.scoreStar1,
        binding.scoreStar2,
        binding.scoreStar3,
        binding.scoreStar4,
    )

    private var dismissListenerExt: DialogInterface.OnDismissListener? = null
    private var score: Boolean = false

    init
    {
        // Taps on the full-screen root, outside the content, close the dialog.
        binding.root.setOnClickListener {
            if (isShowing)
            {
                dismiss()
            }
        }
        // An empty listener consumes taps on the content so they do not reach the root and dismiss
        // the dialog.
        binding.scoreContentRoot.setOnClickListener {  }
    }

    init
    {
        stars.forEach {
            it.setOnClickListener(this::onClickStar)
        }
        binding.scoreTitle.text = LocaleController.getString("ScoreTitle", R.string.ScoreTitle)
        binding.scoreSure.text = LocaleController.getString("ScoreSureBtn", R.string.ScoreSureBtn)
        binding.scoreSure.setOnClickListener {
            if (currentScore <= 0)
            {
                return@setOnClickListener
            }
            if (currentScore <= 4)
            {
                Toast.makeText(
                    it.context,
                    LocaleController.getString("ScoreTips", R.string.ScoreTips),
                    Toast.LENGTH_LONG
                ).show()
            } else
            {
                try
                {
                    openAppDetailInGp(it.context)
                } catch (e: ActivityNotFoundException)
                {
                    Toast.makeText(
                        context,
                        LocaleController.getString("ScoreTips", R.string.ScoreTips),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Reached for every nonzero score, even when the store could not be opened. Setting
            // score keeps the dismiss listener from postponing.
            controller.markDisable()
            score = true
            dismiss()
        }
        // This is the dialog's own dismiss listener. Callers must use setDismissListenerExt,
        // because setOnDismissListener would replace this listener and drop the postpone logic.
        setOnDismissListener {
            if (!score)
            {
                controller.delayEnable()
            }
            dismissListenerExt?.onDismiss(it)
        }
    }

    fun setDismissListenerExt(listener: DialogInterface.OnDismissListener?)
    {
        dismissListenerExt = listener
    }

    fun openAppDetailInGp(context: Context?)
    {
        if (context == null)
        {
            return
        }

        val pakageName = context.packageName
        val appDetailIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pakageName"))
        var launched = false
        val packageManager: PackageManager = context.packageManager
        val resolveInfos: MutableList<ResolveInfo> = packageManager.queryIntentActivities(appDetailIntent, 0)
        for (resolveInfo in resolveInfos)
        {
            val activityInfo = resolveInfo.activityInfo
            // Only an activity from com.android.vending is used; other handlers of market URIs are
            // skipped.
            if (activityInfo.applicationInfo.packageName != "com.android.vending")
            {
                continue
            }
            val componentName = ComponentName(
                activityInfo.applicationInfo.packageName,
                activityInfo.name
            )
            // Aiming the intent at that exact component avoids a chooser among other market
            // handlers. NEW_TASK lets a non-Activity context start it.
            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            appDetailIntent.setComponent(componentName)
            context.startActivity(appDetailIntent)
            launched = true
            break
        }
        if (!launched)
        {
            // Without that store, the web page is opened. If nothing handles it, the
            // ActivityNotFoundException reaches the confirm button's catch.
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + pakageName
                )
            )
            context.startActivity(webIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        window?.let {
            // requestFeature has to run before setContentView below, or the framework throws.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent background and full-screen layout let the binding root cover the whole
            // screen, which the outside-tap dismissal relies on.
            it.setBackgroundDrawable(ColorDrawable(0))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val root = binding.root
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(root)
    }

    private fun onClickStar(view: View)
    {
        // The score is the star's index plus one, so the third star gives 3.
        currentScore = stars.indexOf(view) + 1
        var preStar = true
        // Stars up to and including the tapped one become selected; the flag turns off after the
        // tapped star.
        stars.forEach {
            it.isSelected = preStar
            if (it == view)
            {
                preStar = false
            }
        }
        if (!binding.scoreSure.isEnabled)
        {
            binding.scoreSure.isEnabled = true
            binding.scoreSure.alpha = 1.0f
        }
    }

    companion object
    {
        // One DisplayControl is shared by every dialog instance, so its scheduling and settings
        // state carry across dialogs.
        val controller = DisplayControl()
    }

}
