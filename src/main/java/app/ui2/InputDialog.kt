/*
 * A modal single-line text-input dialog with rounded themed panels, an optional validator that
 * normalizes the text and reports a count and whether confirming is allowed, and a plain length
 * filter when no validator is set. The setters store values in fields and also push them into the
 * views once the binding exists, so they work both before and after the dialog is shown. Every
 * edit flows through one TextWatcher: onTextChanged drops the cached validation, and
 * afterTextChanged normalizes the text, refreshes the "count/max" label and enables or disables
 * confirm. The listener gets onConfirm with the text, or onDismissed when the dialog is cancelled
 * or closed without confirming.
 */
package app.ui2

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import kotlin.math.min

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogCommonInputBinding
import org.telegram.ui.ActionBar.Theme

class InputDialog(context: Context) : Dialog(context) {
    /**
     * Created in onCreate; every setter and helper checks isInitialized so calls made before the
     * dialog is shown only update fields.
     */
    private lateinit var binding: DialogCommonInputBinding

    private var title: CharSequence = ""
    private var text: CharSequence = ""
    private var hint: CharSequence = ""
    /**
     * Enforced as an InputFilter only when no validator is set; with a validator it is only the
     * denominator of the count label.
     */
    private var maxLength = 32
    /**
     * Null makes applyColors fall back to the localized Cancel and Confirm strings.
     */
    private var cancelText: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var allowEmpty = false
    private var cancelEnabled = true
    private var confirmEnabled = true
    private var validator: InputValidator? = null
    /**
     * Cache for validateInput: lastResult is reused while the raw text equals lastInput, and both
     * are cleared on every text change and validator change.
     */
    private var lastInput: String? = null
    private var lastResult: InputValidator.ValidationResult? = null
    /**
     * True only while syncText replaces the text, so the nested afterTextChanged call does not
     * start another normalization.
     */
    private var updatingText = false
    private var listener: InputListener? = null

    interface InputListener {
        fun onConfirm(dialog: InputDialog, input: String)

        fun onDismissed(dialog: InputDialog)
    }

    /**
     * validate returns the normalized text, the count shown in the label and whether confirm may
     * be enabled; normalize is used only on the initial text, and a null return keeps the input
     * unchanged.
     */
    interface InputValidator {
        data class ValidationResult(
            val normalized: String,
            val count: Int,
            val confirmEnabled: Boolean,
        )

        fun validate(input: CharSequence): ValidationResult

        fun normalize(input: CharSequence): String?
    }

    private data class DialogColors(
        val dialogBackground: Int,
        val text: Int,
        val hint: Int,
        val inputBackground: Int,
        val confirmBackground: Int,
        val confirmText: Int,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Must come before super.onCreate and setContentView, since window features can't be
         * requested after content is set.
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        binding = DialogCommonInputBinding.inflate(LayoutInflater.from(context))
        /**
         * applyColors reads the fields set earlier by the setters, so it must run right after the
         * binding is inflated.
         */
        applyColors(
            DialogColors(
                dialogBackground = Theme.getColor(Theme.key_windowBackgroundWhite),
                text = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText),
                hint = Theme.getColor(Theme.key_windowBackgroundWhiteHintText),
                inputBackground = Theme.getColor(Theme.key_groupcreate_spanBackground),
                confirmBackground = Theme.getColor(Theme.key_featuredStickers_addButton),
                confirmText = Theme.getColor(Theme.key_featuredStickers_buttonText),
            ),
        )
        setContentView(binding.root)
        /**
         * The root fills the whole window, so a tap anywhere outside the content panel closes the
         * dialog and reports onDismissed.
         */
        binding.root.setOnClickListener { notifyAndDismiss() }
        // Consume clicks on the content so they don't reach the root's dismiss handler
        binding.dialogContent.setOnClickListener { }
        /**
         * Covers back-press cancellation; the confirm path calls dismiss(), which does not fire
         * this listener, so onDismissed is not sent after onConfirm.
         */
        setOnCancelListener { dialogInterface ->
            listener?.onDismissed(this)
        }

        /**
         * A transparent full-screen window with a 50% dim lets the root act as the tap-to-dismiss
         * backdrop, and ADJUST_RESIZE keeps the centered panel above the keyboard.
         */
        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setDimAmount(0.5f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
            )
            decorView.setPadding(0, 0, 0, 0)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        updateDialogWidth()
    }

    override fun onStart() {
        super.onStart()
        if (!::binding.isInitialized) return
        binding.inputText.requestFocus()
        // The keyboard is shown after a 200 ms delay and only if the dialog is still showing by
        // then.
        AndroidUtilities.runOnUIThread({
            if (isShowing) {
                AndroidUtilities.showKeyboard(binding.inputText)
            }
        }, 200)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Kept in a field so applyColors can apply a title set before onCreate.
        this.title = title ?: ""
        if (::binding.isInitialized) {
            binding.dialogTitle.text = this.title
        }
    }

    fun setText(text: CharSequence?) {
        this.text = text ?: ""
        if (::binding.isInitialized) {
            // Sets the raw text; when a validator exists, syncText then replaces it with the
            // normalized form, and the cursor is moved to the end.
            binding.inputText.setText(this.text)
            binding.inputText.setSelection(binding.inputText.text.length)
            syncText()
            updateCount()
            updateConfirmButton()
        }
    }

    fun setHint(hint: CharSequence?) {
        this.hint = hint ?: ""
        if (::binding.isInitialized) {
            binding.inputText.setHint(this.hint)
        }
    }

    fun setAllowEmpty(allowEmpty: Boolean) {
        this.allowEmpty = allowEmpty
        if (::binding.isInitialized) {
            updateConfirmButton()
        }
    }

    fun setValidator(validator: InputValidator?) {
        this.validator = validator
        // A cached result from the old validator would be wrong for the new one, so it is dropped
        // before the filter is swapped and the current text is normalized again.
        clearValidationCache()
        if (::binding.isInitialized) {
            applyMaxLengthFilter()
            syncText()
            updateCount()
            updateConfirmButton()
        }
    }

    fun setMaxLength(maxLength: Int) {
        // Values below 1 are raised to 1, so setMaxLength(0) gives a label like "0/1".
        this.maxLength = maxLength.coerceAtLeast(1)
        if (::binding.isInitialized) {
            applyMaxLengthFilter()
            // LengthFilter only limits new edits, so existing text is trimmed here: "abcdef" with
            // max 4 becomes "abcd"; with a validator the text is left unchanged.
            if (validator == null && binding.inputText.text.length > this.maxLength) {
                binding.inputText.text.delete(this.maxLength, binding.inputText.text.length)
            }
            updateCount()
            updateConfirmButton()
        }
    }

    fun setListener(listener: InputListener?) {
        this.listener = listener
    }

    private fun applyColors(colors: DialogColors) {
        binding.dialogContent.background = createRoundedBackground(colors.dialogBackground, 12f)
        binding.inputContainer.background = createRoundedBackground(colors.inputBackground, 8f)
        binding.buttonCancel.background = createRoundedBackground(colors.inputBackground, 8f)
        binding.buttonConfirm.background = createRoundedBackground(colors.confirmBackground, 8f)

        binding.dialogTitle.apply {
            setText(title)
            setTextColor(colors.text)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(16f).toFloat())
            paint.isFakeBoldText = true
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        binding.inputText.apply {
            setTextColor(colors.text)
            setHintTextColor(colors.hint)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(14f).toFloat())
            background = null
            isSingleLine = true
            maxLines = 1
            includeFontPadding = false
            // The filter is installed before the initial text is set, and the TextWatcher is added
            // after it, so setting the initial text does not run the watcher.
            applyMaxLengthFilter()
            // The initial text passes through the validator's normalize, while later edits pass
            // through validate in syncText.
            setText(formatInput(this@InputDialog.text))
            setSelection(binding.inputText.text.length)
            setHint(this@InputDialog.hint)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    clearValidationCache()
                }

                override fun afterTextChanged(s: Editable?) {
                    syncText()
                    updateCount()
                    updateConfirmButton()
                }
            })
        }

        binding.inputCount.apply {
            setTextColor(colors.hint)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(14f).toFloat())
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        binding.buttonCancel.apply {
            text = cancelText ?: LocaleController.getString(R.string.Cancel)
            setTextColor(colors.text)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(14f).toFloat())
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setOnClickListener {
                if (!cancelEnabled) return@setOnClickListener
                notifyAndDismiss()
            }
        }

        binding.buttonConfirm.apply {
            text = confirmText ?: LocaleController.getString(R.string.Confirm)
            setTextColor(colors.confirmText)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(14f).toFloat())
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setOnClickListener {
                // The text sent is already normalized, because syncText rewrites the field after
                // every edit.
                if (!confirmEnabled || !isInputValid()) return@setOnClickListener
                listener?.onConfirm(this@InputDialog, binding.inputText.text.toString())
                dismiss()
            }
        }

        // Sets the initial enabled state and label before the first edit.
        setButtonEnabled(binding.buttonCancel, cancelEnabled)
        updateConfirmButton()
        updateCount()
    }

    private fun applyMaxLengthFilter() {
        // A validator replaces the length filter entirely, so any limit then comes only from the
        // normalized text it returns.
        binding.inputText.filters = if (validator == null) {
            arrayOf(InputFilter.LengthFilter(maxLength))
        } else {
            emptyArray()
        }
    }

    private fun isInputValid(): Boolean {
        if (!::binding.isInitialized) return false
        val input = binding.inputText.text
        // Empty text is decided by allowEmpty alone; without a validator, validateInput returns
        // null and any non-empty text passes.
        if (input.isNullOrEmpty()) return allowEmpty
        val result = validateInput()
        return result == null || result.confirmEnabled
    }

    private fun updateCount() {
        if (!::binding.isInitialized) return
        val result = validateInput()
        // Prefers the validator's count: for example, count 5 with maxLength 32 shows "5/32", and
        // with no validator 7 typed characters show "7/32".
        val count = result?.count ?: binding.inputText.text.length
        binding.inputCount.text = "$count/$maxLength"
    }

    private fun updateConfirmButton() {
        if (!::binding.isInitialized) return
        setButtonEnabled(binding.buttonConfirm, confirmEnabled && isInputValid())
    }

    private fun validateInput(): InputValidator.ValidationResult? {
        val inputValidator = validator ?: return null
        val rawInput = binding.inputText.text.toString()
        // syncText, updateCount and updateConfirmButton each call this for the same text, so the
        // cache means validate runs once per distinct string.
        if (rawInput == lastInput) return lastResult
        val result = inputValidator.validate(rawInput)
        lastInput = rawInput
        lastResult = result
        return result
    }

    private fun clearValidationCache() {
        lastInput = null
        lastResult = null
    }

    private fun syncText() {
        if (!::binding.isInitialized || validator == null || updatingText) return
        val rawInput = binding.inputText.text.toString()
        val result = validateInput()
        // For example, if a validator normalizes "Ab " to "ab", the field is rewritten to "ab";
        // once the text is stable, the equality check below ends the cycle.
        val nextText = result?.normalized ?: rawInput
        if (rawInput == nextText) return
        // Guard against re-entry from the TextWatcher while replacing the text
        updatingText = true
        // This setText runs the TextWatcher again, which clears the cache and refreshes the count
        // and button for "ab", while updatingText makes the nested syncText return early.
        binding.inputText.setText(nextText)
        binding.inputText.setSelection(nextText.length)
        updatingText = false
    }

    private fun formatInput(input: CharSequence): String {
        return validator?.normalize(input) ?: input.toString()
    }

    private fun createRoundedBackground(color: Int, radiusDp: Float): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = AndroidUtilities.dp(radiusDp).toFloat()
        }
    }

    private fun setButtonEnabled(view: TextView, enabled: Boolean) {
        view.isEnabled = enabled
        // Disabled buttons stay visible at half opacity.
        view.alpha = if (enabled) 1f else 0.5f
    }

    private fun updateDialogWidth() {
        // Falls back to the resource display metrics when displaySize has no width yet.
        val screenWidth = AndroidUtilities.displaySize.x.takeIf { it > 0 }
            ?: context.resources.displayMetrics.widthPixels
        val targetWidth = if (AndroidUtilities.isTablet()) {
            if (AndroidUtilities.isSmallTablet()) AndroidUtilities.dp(446f) else AndroidUtilities.dp(496f)
        } else {
            AndroidUtilities.dp(356f)
        }
        val margin = AndroidUtilities.dp(48f)
        // At density 3 on a 1080 px-wide phone the target is 1068 px, but the limit is 1080 − 144
        // = 936 px, so the width is 936; it never goes below zero.
        val maxWidth = screenWidth - margin
        val params = binding.dialogContent.layoutParams as FrameLayout.LayoutParams
        params.width = min(targetWidth, maxWidth).coerceAtLeast(0)
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        binding.dialogContent.layoutParams = params
    }

    private fun notifyAndDismiss() {
        // The isShowing check prevents a second onDismissed when a tap arrives after the dialog
        // has already closed.
        if (!isShowing) return
        listener?.onDismissed(this)
        dismiss()
    }
}
