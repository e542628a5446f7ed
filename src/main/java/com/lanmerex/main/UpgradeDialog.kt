/*
 * Shows a dimmed upgrade dialog anchored to the bottom of the screen, filled with the version name
 * and description passed to the constructor. onCreate styles and sizes the window, inflates the
 * layout and routes both buttons to this dialog's onClick. Cancel dismisses the dialog, while
 * confirm hands off to AboutPresenter.openAppDetailInGp and leaves the dialog open.
 */
package com.lanmerex.main

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanmerex.about.AboutPresenter
import org.telegram.group.R

class UpgradeDialog(context: Context, private val versionName: String, private val versionDisc: String) :
    AlertDialog(context), OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = getWindow()!!
        window.let {
            val attributes = it.attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.dimAmount = 0.5f
            // Assigning the attributes back to the window is what applies the gravity and dim
            // changes.
            it.attributes = attributes
            it.setBackgroundDrawableResource(R.drawable.dialog_upgrade_bg)
            it.setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
        setContentView(R.layout.dialog_force_upgrade)
        setCancelable(true)

        // Each lookup uses ?. so a view id missing from the inflated layout is skipped instead of
        // crashing.
        findViewById<TextView>(R.id.btn_cancel_upgrade)?.setOnClickListener(this)

        findViewById<TextView>(R.id.btn_confirm_upgrade)?.apply {
            // Marking the button selected lets a state-based background or text colour show it as
            // the primary action.
            isSelected = true
            // Inside apply, this is the TextView, so the dialog must be named explicitly as the
            // listener.
            setOnClickListener(this@UpgradeDialog)
        }

        findViewById<TextView>(R.id.text_version_name)?.apply {
            text = versionName
        }

        findViewById<TextView>(R.id.tv_upgrade_text)?.apply {
            text = versionDisc
        }
        // ScrollingMovementMethod lets a long description scroll inside the TextView rather than
        // growing the dialog.
        findViewById<TextView>(R.id.tv_upgrade_text)?.apply {
            movementMethod = ScrollingMovementMethod.getInstance()
        }


    }

    override fun show() {
        super.show()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch, so nothing happens.
        when (v?.id) {
            R.id.btn_cancel_upgrade -> {
                dismiss()
            }
            R.id.btn_confirm_upgrade -> {
                AboutPresenter.openAppDetailInGp(context)
            }
        }
    }


}
