/*
 * Shows a dialog where the user types a label name and confirms or cancels, reporting the outcome
 * to a LoginConfirmListener. onCreate inflates and styles the layout, then initViews wires
 * listeners, the text watcher and strings, and only then applies the caller's title and initial
 * name. Set title and initialName before the dialog is created, because they are read only during
 * initViews. On submit the name must be non-empty and either unchanged from initialName or not
 * already known to the presenter.
 */
package app.brivebex

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.analytics2.EventTracker
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import app.util2.UiHelper
import com.lanmerex.common.AutoSizeEtx
import login.LoginConfirmListener
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.DialogAddLabelBinding

class AddLabelDialog(context: Context, private val presenter: BriveBexPresenter) : Dialog(context) {

    private lateinit var binding: DialogAddLabelBinding

    var listener:LoginConfirmListener? = null

    var title = ""
        set(value) {
            field = value
        }

    var initialName = ""
        set(value) {
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, or the window throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Times the inflation in milliseconds and reports it to EventTracker under this class
        // name.
        val start = System.currentTimeMillis()
        binding = DialogAddLabelBinding.inflate(LayoutInflater.from(context), null, false)
        val duration = System.currentTimeMillis() - start
        EventTracker.trackViewInflate(duration, AddLabelDialog::class.java.simpleName)

        val itemBackground = GradientDrawable()
        itemBackground.setColor(ContextCompat.getColor(context, R.color.windowBackgroundWhite))
        itemBackground.cornerRadius = AutoSizeEtx.dpf2(12f)
        binding.addLabelContentRoot.background = itemBackground

        val labelBackground = GradientDrawable()
        labelBackground.setColor(ContextCompat.getColor(context, R.color.groupcreate_spanBackground))
        labelBackground.cornerRadius = AutoSizeEtx.dpf2(8f)
        binding.labelNameGroup.background = labelBackground

        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        SkinViewHelper.attachSkinSupport(binding.cancel) {
            styleCancelButton()
        }
        setContentView(binding.root)
        // A transparent window background and full-screen layout let the root fill the screen
        // while the content root draws its own 12dp rounded card.
        window?.setBackgroundDrawable(ColorDrawable(UiHelper.getColorCompat(context, R.color.transparent_easy_photos)))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initViews()
    }



    /**
     * The order matters: applyStrings sets the default title first, so a non-empty title must be
     * applied after it. The text watcher from setupNameInput is also in place before setText, so a
     * preset name updates both the counter and the confirm button.
     */
    fun initViews() {
        bindClickListeners()
        setupNameInput()
        applyStrings()

        binding.confirm.isEnabled = initialName.isNotEmpty()

        if (title.isNotEmpty()) {
            binding.addLabelTitle.text = title
        }
        if (initialName.isNotEmpty()) {
            binding.editLabelName.setText(initialName)
            // Puts the cursor at the end, e.g. index 4 for "Work".
            binding.editLabelName.setSelection(initialName.length)
        }
        binding.editLabelName.setOnKeyListener { v,keyCode,event ->
            onEnterKey(v,keyCode,event)
        }
    }

    fun bindClickListeners() {
        binding.cancel.setOnClickListener(::onCancelClicked)
        binding.confirm.setOnClickListener(::onConfirmClicked)
        SkinViewHelper.applyRippleBackground(binding.confirm)
    }

    fun setupNameInput() {
        binding.editLabelName.setTextColor(ContextCompat.getColor(binding.editLabelName.context, R.color.windowBackgroundWhiteBlackText))
        binding.editLabelName.setHintColor(ContextCompat.getColor(binding.editLabelName.context,R.color.windowBackgroundWhiteHintText))
        binding.editLabelName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Confirm is enabled only while the field has text. Empty input is still rejected
                // in submit, because Enter bypasses the button.
                binding.confirm.isEnabled = s.isNotEmpty()
                updateNameLimit(s.length)
            }
        })
        // Shows the counter at zero until the first edit or preset name replaces it.
        updateNameLimit(0)
        // Focuses the field and opens the keyboard after 200 ms rather than at once.
        AndroidUtilities.runOnUIThread({ focusNameAndShowKeyboard() }, 200)
    }

    fun applyStrings() {
        binding.addLabelTitle.text = LocaleController.getString(R.string.add_label)
        binding.editLabelName.setHint(LocaleController.getString(R.string.labelName))
        binding.cancel.text = LocaleController.getString(R.string.Cancel)
        binding.confirm.text = LocaleController.getString(R.string.Confirm)
    }

    private fun styleCancelButton() {
        binding.cancel.background = DrawableFactory.createRoundedBackground(
            ContextCompat.getColor(binding.cancel.context, R.color.chat_inFileBackground),
            AutoSizeEtx.dpf2(8f)
        )
    }

    private fun focusNameAndShowKeyboard() {
        binding.editLabelName.requestFocus()
        AndroidUtilities.showKeyboard(binding.editLabelName)
    }

    private fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onCancel()
    }

    private fun onConfirmClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        submit()
    }

    /**
     * Consumes both the down and up events of Enter, so the field does not handle the key itself,
     * but submits only on key-up, so one press submits once. Other keys return false and are
     * handled normally.
     */
    private fun onEnterKey(@Suppress("UNUSED_PARAMETER") v: View, keyCode: Int, event: KeyEvent?):Boolean {
        if (keyCode != KeyEvent.KEYCODE_ENTER) return false
        if (event?.action == KeyEvent.ACTION_UP) {
            submit()
        }
        return true
    }

    /**
     * On failure this shows a toast and leaves the dialog open. On success it only notifies the
     * listener, which is not given the name.
     */
    fun submit(){
        if(getLabelName().isEmpty()){
            Toast.makeText(context, R.string.add_label_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if(!isNameAvailable()){
            Toast.makeText(context, R.string.add_label_conflict, Toast.LENGTH_SHORT).show()
            return
        }
        listener?.onConfirm()
    }

    fun isNameAvailable(): Boolean {
        val name = getLabelName()
        // Keeping the original name counts as available. For example, with initialName "Work" and
        // input "Work" this returns true even though the presenter already has "Work".
        return name == initialName || !presenter.hasLabelName(name)
    }

    fun getLabelName(): String {
        return binding.editLabelName.text.toString()
    }

    fun updateNameLimit(length: Int) {
        // Formats the current length against LIMIT_NAME, e.g. 5 characters gives the arguments (5,
        // 200). The limit is only displayed here.
        val countText = LocaleController.formatString(R.string.PlanEditInputLimit, length, LIMIT_NAME)
        binding.labelNameLimit.text = countText
    }

    companion object {
        private const val LIMIT_NAME = 200
    }
}
