/*
 * Collects one name, either as its own window through onCreate or as an overlay added to a
 * FrameLayout through showIn. Both paths inflate the views in initViews and then wire them in
 * bindContent, so title, text, hint, limit and listener must be set before either runs. A text
 * watcher trims the input to limit, refreshes the length counter and toggles the confirm button.
 * Confirm and cancel only notify listener, which is expected to read getInputText and close the
 * dialog. dismiss removes the overlay view or closes the window, depending on how it was shown.
 */
package app.ui2

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.lanmerex.common.AutoSizeEtx
import login.LoginConfirmListener
import app.util2.UiHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogAlertlBinding
import org.telegram.ui.Components.EditTextBoldCursor

/**
 * 简单的输入弹窗，可作为对话框显示，也可嵌入到容器中。
 */
class NameInputDialog(context: Context) : Dialog(context) {

    /**
     * Assigned by initViews, so dismiss checks isInitialized before touching it.
     */
    private lateinit var binding: DialogAlertlBinding

    /**
     * Non-null only while shown through showIn; dismiss uses it to pick which way to close.
     */
    private var container: FrameLayout? = null

    /**
     * Becomes true once preset text longer than limit has been shortened to fit, after which the
     * watcher truncates any further overflow.
     */
    var limitExceeded = false
    var title: String = ""
    var listener: LoginConfirmListener? = null

    var limit = 32

    /**
     * Preset content; the watcher also compares against it, not just the field's live text.
     */
    var text = ""
    var hint = ""


    private fun updateLimitHint(length: Int) {
        val limitStr = LocaleController.formatString(R.string.PlanEditInputLimit, length, limit)
        binding.nameLimit.text = limitStr
    }

    /**
     * Handles taps on the dimmed overlay: with a listener it only notifies, otherwise it closes
     * itself.
     */
    private fun onCancelClicked(view: View) {
        if (listener != null) {
            listener?.onCancel()
        } else {
            dismiss()
        }
    }

    private fun applyCancelBackground() {
        binding.cancel.background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(binding.cancel.context, R.color.chat_inFileBackground),
            AutoSizeEtx.dpf2(8f)
        )

    }

    private fun focusAndShowKeyboard(editName: EditTextBoldCursor) {

        // The call is delayed by 200 ms, so the field may already be detached or hidden when it
        // runs.
        if (!editName.isAttachedToWindow || !editName.isShown) return
        editName.requestFocus()
        AndroidUtilities.showKeyboard(editName)
    }

    private fun notifyCancel(it: View) {
        if (listener != null) {
            listener?.onCancel()
        }
    }

    /**
     * Empty input still confirms; only trimmed input longer than limit is ignored.
     */
    private fun onConfirmClicked(it: View) {
        val s = binding.editName.text.toString().trim()
        if (s.length > 0 && s.length > limit) return
        listener?.onConfirm()

    }

    /**
     * Consumes both down and up Enter events so the field never sees Enter; confirm fires on key
     * up only when the trimmed length is within limit.
     */
    private fun onEnterKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                val s = binding.editName.text.toString().trim()
                if (s.isEmpty() || (s.isNotEmpty() && s.length > 0 && s.length <= limit)) {
                    listener?.onConfirm()
                }
            }
            return true
        }
        return false
    }

    fun showIn(container: FrameLayout) {
        // Prevents a second attach while already shown either way.
        if (isShowing || this.container != null) return
        initViews()
        this.container = container
        // Semi-transparent black scrim behind the content card.
        binding.root.setBackgroundColor(0x66000000)
        ViewCompat.setAccessibilityPaneTitle(binding.root, title)
        binding.root.setOnClickListener {
            onCancelClicked(it)
        }
        // 阻止点击穿透
        binding.tvContentRoot.isClickable = true
        // Fills the container: -1 is MATCH_PARENT for both dimensions.
        container.addView(binding.root, FrameLayout.LayoutParams(-1, -1))
        bindContent()
    }

    fun getInputText(): String = binding.editName.getText().toString()

    private fun initViews() {

        binding = DialogAlertlBinding.inflate(LayoutInflater.from(context), null, false)
        val whiteBg = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.windowBackgroundWhite))
            cornerRadius = AutoSizeEtx.dpf2(12f)
        }
        binding.tvContentRoot.background = whiteBg
        val nameBg = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.groupcreate_spanBackground))
            cornerRadius = AutoSizeEtx.dpf2(8f)
        }
        binding.nameGroup.background = nameBg
        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        SkinViewHelper.bindSkinUpdate(binding.cancel) {
            applyCancelBackground()
        }

    }

    private fun setupEditName() {
        binding.editName.apply {
            setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
            setHintColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                override fun afterTextChanged(s: Editable) {
                    // 预设文本，而非输入框自身的文本
                    val text = this@NameInputDialog.text
                    if ((limitExceeded || text.isEmpty() || (text.isNotEmpty() && text.length <= limit)) && s.isNotEmpty() && s.length > limit) {
                        // setText runs this watcher again, but the second pass sees s within
                        // limit, so it does not loop.
                        s.delete(limit, s.length)
                        binding.editName.setText(s)
                        binding.editName.setSelection(s.length)
                    }

                    if (text.isNotEmpty() && text.length > limit && s.length <= limit) {
                        limitExceeded = true
                    }

                    // Empty text also enables confirm, matching the empty case in onEnterKey.
                    val isConfirmEnabled =
                        s.isEmpty() || (s.isNotEmpty() && s.length > 0 && s.length <= limit)
                    binding.confirm.isEnabled = isConfirmEnabled

                    updateLimitHint(s.length)
                }
            })
            // Starts the counter at zero; a preset set later in bindContent fires the watcher and
            // replaces it.
            updateLimitHint(0)
        }
        SkinViewHelper.applyPressEffect(binding.confirm)
        AndroidUtilities.runOnUIThread({ focusAndShowKeyboard(binding.editName) }, 200)
    }

    private fun setupButtons() {
        binding.cancel.setOnClickListener {
            notifyCancel(it)
        }
        binding.confirm.setOnClickListener {
            onConfirmClicked(it)
        }
    }

    private fun bindContent() {
        setupButtons()
        setupEditName()
        // Without a preset, setText is never called, so confirm stays disabled until the first
        // edit.
        binding.confirm.isEnabled = text.isNotEmpty()

        binding.cancel.text = LocaleController.getString("Cancel", R.string.Cancel)
        binding.confirm.text = LocaleController.getString("Confirm", R.string.Confirm)
        if (title.isNotEmpty()) {
            binding.tvTitle.text = title
        }
        if (text.isNotEmpty()) {
            binding.editName.setText(text)
            binding.editName.setSelection(text.length)
        } else {
            binding.editName.setHintText(if (TextUtils.isEmpty(hint)) "" else hint)
        }
        binding.editName.setOnKeyListener { view, i, event -> onEnterKey(view, i, event) }
    }

    /**
     * Checks the actual parent too, since the root could have been removed from the container by
     * other means.
     */
    fun isAttachedInContainer(): Boolean = container != null && binding.root.parent === container

    fun setBottomPadding(paddingBottom: Int) {
        // Padding only applies to the overlay form, and it is reset only when the value differs.
        if (!isAttachedInContainer()) return
        if (binding.root.paddingBottom != paddingBottom) {
            binding.root.setPadding(0, 0, 0, paddingBottom)
        }
    }

    override fun dismiss() {
        if (::binding.isInitialized) {
            AndroidUtilities.hideKeyboard(binding.editName)
        }
        val parent = container
        if (parent == null) {
            super.dismiss()
            return
        }
        // Cleared before removing the view so that showIn can attach again later.
        container = null
        parent.removeView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires requestFeature before setContentView adds content.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        initViews()
        setContentView(binding.root)

        window?.setBackgroundDrawable(ColorDrawable(UiHelper.getColorCompat(context, R.color.transparent_easy_photos)))
        // Full width, height wrapping the content.
        window?.setLayout(-1, -2)
        setCanceledOnTouchOutside(true)

        bindContent()
    }
}
