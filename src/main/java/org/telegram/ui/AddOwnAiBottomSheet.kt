/*
 * A bottom sheet that asks for the user's own key for the AI service given by aiType, checks it,
 * and reports the outcome to requestCallBack. After the layout is inflated, onViewInflated binds
 * the views and initView fills in any saved key and wires up the input and the submit button.
 * Submitting shows an AiCheckDialog and sends the key through AiChatRepository.requestAiMessage.
 * On success the key is saved with TranslationManager and the returned AI list is stored in
 * UserConfig. Every outcome ends in dismiss().
 */
package org.telegram.ui

import ai.translate.AiChatRepository
import ai.translate.AiCheckDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import app.disk.api.BaseInflatedBottomSheet
import app.ai.AiResultListener
import com.lanmerex.config.UserConfig
import com.lanmerex.gpt.AiResult
import com.lanmerex.language.TranslationManager
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogAddEdtAiKeyBinding
import org.telegram.ui.ActionBar.BaseFragment
import app.scope.ViewScopes

open class AddOwnAiBottomSheet(
    var aiType: Int,
    var aiName: String,
    var isNeedRefreshConfig: Boolean,
    val baseFragment: BaseFragment,
    val requestCallBack: AiResultListener
) : BaseInflatedBottomSheet(R.layout.dialog_add_edt_ai_key, baseFragment.context) {

    // Prefer the activity's scope; fall back to the scope bound to the sheet's root view
    private val aiHelper by lazy {
        // Lazy, so it is built on the first submit; by then binding is set, so the view-scope
        // fallback can read binding.root.
        AiChatRepository(ViewScopes.getActivityScope(baseFragment.parentActivity) ?: ViewScopes.getViewScope(binding.root))
    }

    /**
     * Set only in onViewInflated, and dismiss() and aiHelper both read it, so calling either one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogAddEdtAiKeyBinding
    /**
     * Kept so that taps during a running check are ignored and so that dismiss() can close the
     * dialog.
     */
    private var aiLoadingDialog: AiCheckDialog? = null

    private var isDestroy = false

    private fun initView() {

        // Fills in the key already saved for this aiType; a null or empty id leaves the field
        // empty so the hint shows.
        var id = TranslationManager.getInstance().getSelfId(aiType)
        if (!TextUtils.isEmpty(id)) {
            binding.etAiKey.setText(id)
        }

        binding.tvAddKeyTitle.text = String.format(
            LocaleController.getString("addAiKey", R.string.addAiKey), aiName
        )
        binding.etAiKey.hint = String.format(
            LocaleController.getString("inputAiKey", R.string.inputAiKey), aiName
        )
        // This watcher is added after the setText above, so filling in the key does not trigger
        // it; the button's state only changes once the text is edited.
        binding.etAiKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    binding.ivAddKey.isEnabled = false
                    binding.ivAddKey.alpha = 0.5f
                } else {
                    binding.ivAddKey.isEnabled = true
                    binding.ivAddKey.alpha = 1f
                }
            }
        })
        // Posted to run 100 ms after setup instead of inside initView.
        binding.etAiKey.postDelayed({
            binding.etAiKey.requestFocus()
            AndroidUtilities.showKeyboard(binding.etAiKey)
        }, 100)
        binding.etAiKey.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Moves the cursor to the end, so a 20-character key gets the caret at position
                // 20.
                binding.etAiKey.setSelection(binding.etAiKey.text.length)
            }
        }
        binding.ivAddKey.setOnClickListener {
            val key = binding.etAiKey.text.toString()

            // Rejects empty text even if the button happens to be enabled, for example before any
            // edit has run the watcher.
            if (TextUtils.isEmpty(key)) {
                return@setOnClickListener
            }
            // Stops a second tap from starting a second check while one is in progress.
            if (aiLoadingDialog?.isShowing == true) {
                return@setOnClickListener
            }

            aiLoadingDialog = AiCheckDialog(it.context).apply {
                setState(0)
            }
            aiLoadingDialog?.show()

            aiHelper.requestAiMessage(isNeedRefreshConfig, key, aiType, true, object : AiResultListener {
                override fun success(result: Any?) {
                    result as AiResult?
                    // The key is saved only when isSuccess is true; a null result or false goes to
                    // the error branch with a fixed message.
                    if (result?.isSuccess == true) {
                        TranslationManager.getInstance().setSelfId(key, aiType)
                        UserConfig.Companion.getInstance().setAiList(result.aiInfoList)
                        // The sheet closes before the caller is told, so the caller acts on a
                        // sheet that is already dismissed.
                        dismiss()
                        requestCallBack.success(result)
                    } else {
                        aiLoadingDialog?.setState(2)
                        requestCallBack.onError("isSuccess false")
                        dismiss()
                    }
                }

                override fun onError(msg: String?) {
                    aiLoadingDialog?.setState(2)
                    requestCallBack.onError(msg)
                    dismiss()
                }
            })
        }
    }

    override fun dismiss() {
        super.dismiss()
        binding.etAiKey.clearFocus()
        AndroidUtilities.hideKeyboard(binding.etAiKey)
        // Closes the loading dialog too, so every path out of the sheet takes it down as well.
        aiLoadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDestroy = true
    }

    override fun onViewInflated(view: View) {
        binding = DialogAddEdtAiKeyBinding.bind(view)
        initView()
    }
}
