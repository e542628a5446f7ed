/*
 * Full-screen dialog for entering a label name, either a new one or, when content is preset, an
 * edit of an existing one. onCreate builds the window and fills the field from title and content,
 * so both must be set before the dialog is first shown. Confirm or Enter rejects an empty name,
 * and also a name the presenter already has unless it equals content. Otherwise it calls
 * dialogListener.onConfirm, and the caller reads the text with getLabelName. Neither button
 * dismisses the dialog here.
 */
package com.lanmerex.label_manage

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lanmerex.login.DialogListener
import com.lanmerex.utils.safeGetColor
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.DialogAddLabelBinding

class AddLabelDialog(context: Context, private val presenter: BriveBexPresenter) : Dialog(context) {

    var dialogListener: DialogListener? = null

    var title = ""
    var content = ""

    private lateinit var binding: DialogAddLabelBinding

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must come before setContentView, or Android throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        binding = DialogAddLabelBinding.inflate(inflater, null, false)
        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(binding.root)
        // A transparent window background and a full-size layout leave all drawing to the inflated
        // view.
        window?.setBackgroundDrawable(
            ColorDrawable(context.safeGetColor(R.color.transparent_easy_photos))
        )
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        initView()
    }

    private fun initView() {
        initListener()
        initEditText()

        // Confirm starts enabled only when a name is preset. The TextWatcher keeps it in step
        // afterwards.
        binding.confirm.setEnabled(content.isNotEmpty())
        if (title.isNotEmpty()) {
            binding.addLabelTitle.text = title
        }
        // initEditText has already attached the watcher, so this setText also updates the counter
        // to content's length.
        if (content.isNotEmpty()) {
            binding.editLabelName.setText(content)
            binding.editLabelName.setSelection(content.length)
        }
        binding.editLabelName.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter is consumed on both down and up so no newline is typed, but it commits
                // only once, on up.
                if (event.action == KeyEvent.ACTION_UP) {
                    checkCommitLabel()
                }
                true
            } else false
        }
    }

    private fun initListener() {
        binding.cancel.setOnClickListener { dialogListener?.onCancel() }
        binding.confirm.setOnClickListener { checkCommitLabel() }
    }

    private fun checkCommitLabel() {
        // This local shadows the content field, so the empty check uses the typed text.
        val content = binding.editLabelName.text.toString()
        if (content.isEmpty()) {
            Toast.makeText(context, R.string.add_label_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (checkCanCommit()) {
            dialogListener?.onConfirm()
        } else {
            // 新标签名已存在
            Toast.makeText(context, R.string.add_label_conflict, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 检查可以保存
     *
     * @return true 可以保存 false 不能保存
     */
    private fun checkCanCommit(): Boolean {
        val curContent = binding.editLabelName.text.toString()
        // Keeping the preset name passes even though that name exists. With content Work, typing
        // Work is allowed, while typing any other existing name is rejected.
        return curContent == content || !presenter.isLabelExist(curContent)
    }

    private fun initEditText() {
        binding.editLabelName.apply {
            setTextColor(ContextCompat.getColor(context, R.color.text_1D1E25))
            setHintColor(ContextCompat.getColor(context, R.color.text_B8B8B8))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable) {
                    binding.confirm.isEnabled = s.isNotEmpty()
                    setLabelNumLimit(s.length)
                }
            })
        }
        setLabelNumLimit(0)
        // Focus and keyboard are requested 200 ms later on the UI thread, after onCreate has
        // returned.
        AndroidUtilities.runOnUIThread({
            binding.editLabelName.apply {
                requestFocus()
                AndroidUtilities.showKeyboard(this)
            }
        }, 200)
    }

    private fun setLabelNumLimit(labelNum: Int) {
        // Only updates the counter text, showing the current length against 10.
        val content = LocaleController.formatString(R.string.PlanEditInputLimit, labelNum, 10)
        binding.labelNameLimit.text = content
    }

    fun getLabelName(): String {
        return binding.editLabelName.text.toString()
    }
}
