/*
 * Dialog that adds a search service from a short display name and a bot username. Text watchers
 * keep the name counter, the username format and the confirm button in step as the user types.
 * Submitting runs local checks first, then resolves the username through the resolver, then hands
 * the bot id to the entry controller. The `submitting` flag and the nullable binding tie these
 * asynchronous steps together: the flag blocks repeat submits while a request is in flight, and
 * the cleared binding turns late UI updates after dismissal into no-ops.
 */
package app.search.manage

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import app.callback.ActionCallback
import app.cyvovan.AddStatus as CyvoVanMutationKind
import app.cyvovan.SearchEntryManager as SearchEntryController
import app.cyvovan.SearchManageMutationResult as CyvoVanManageMutationResult
import app.common.util.StringUtils as SpanUtils
import app.common.util.StringUtils
import app.ids.NetworkProbeManager
import app.search2.BotSearchHelper
import app.search2.ResolvedBotSearchService
import app.search2.UsernameResolver
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import app.util2.UiHelper
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.config.ConfigHelper
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.DialogAddSearchServiceBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory

internal class AddSearchServiceDialog(
    context: Context,
    private val hostFragment: BaseFragment,
    private val accountId: Int,
    private val manageService: SearchEntryController,
    private val onAddedCallback: ActionCallback? = null
) : Dialog(context) {

    /**
     * Set in onCreate and cleared in dismiss; every helper reads it and returns early when it is
     * null.
     */
    private var binding: DialogAddSearchServiceBinding? = null

    private val searchService = UsernameResolver(
        accountId,
        NetworkProbeManager.stateAlias
    )

    /**
     * True from the start of a network submit until a result, error or failed resolve comes back;
     * it keeps the confirm button disabled and makes submit return early.
     */
    private var submitting = false

    /**
     * Shows the raw, untrimmed name length against 4 (for example "3/4") and re-evaluates the
     * confirm button on every edit.
     */
    private class NameLimitWatcher(
        private val binding: DialogAddSearchServiceBinding,
        private val dialog: AddSearchServiceDialog
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            binding.nameLimit.text = "${s?.length ?: 0}/4"
            dialog.updateConfirmButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(1)
        val viewBinding = DialogAddSearchServiceBinding.inflate(
            android.view.LayoutInflater.from(context),
            null,
            false
        )
        binding = viewBinding
        // On tablets the content is capped at 446 dp on small tablets and 496 dp on others, so it
        // does not stretch across the screen.
        if (AndroidUtilities.isTablet()) {
            val width = AutoSizeEtx.dp(if (AndroidUtilities.isSmallTablet()) 446f else 496f)
            viewBinding.contentRoot.maxWidth = width
        }
        setContentView(viewBinding.root)
        window?.setBackgroundDrawable(ColorDrawable(UiHelper.getColorCompat(context, R.color.transparent_easy_photos)))
        window?.setLayout(-1, -1)
        applyThemeBackgrounds()
        setupViews()
    }

    /**
     * Clearing the binding after dismissal means resolve or add callbacks that arrive later update
     * nothing.
     */
    override fun dismiss() {
        super.dismiss()
        binding = null
    }

    private fun setupViews() {
        val binding = binding ?: return
        binding.title.text = LocaleController.getString(R.string.search_service_add_title)
        binding.cancel.setOnClickListener { dismiss() }
        binding.confirm.setOnClickListener { submit() }
        // Enter submits only on key-up and consumes the event, so one key press triggers a single
        // submit; other keys pass through.
        binding.nameInput.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                submit()
                return@setOnKeyListener true
            }
            false
        }
        binding.usernameInput.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                submit()
                return@setOnKeyListener true
            }
            false
        }
        binding.nameInput.addTextChangedListener(NameLimitWatcher(binding, this))
        // Normalizes the username as it is typed by trimming whitespace and dropping a leading
        // '@', so " @bot " becomes "bot" with the caret at the end.
        binding.usernameInput.addTextChangedListener(object : TextWatcher {
            // Set while the normalized username is written back, so the nested callback skips normalizing
            var updatingUsername = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // This is the nested callback fired by the setText below; it skips normalizing
                // again and only refreshes the button.
                if (updatingUsername) {
                    updateConfirmButton()
                    return
                }

                val current = s?.toString().orEmpty()
                val normalized = StringUtils.removeLeadingChar(
                    StringUtils.trimmed(current).toString(),
                    '@'
                )
                // Writes back only when the text actually changed; otherwise setText would fire
                // the watcher again on every edit.
                if (normalized != s?.toString()) {
                    updatingUsername = true
                    binding.usernameInput.setText(normalized)
                    binding.usernameInput.setSelection(normalized.length)
                    updatingUsername = false
                }
                updateConfirmButton()
            }
        })

        binding.nameLimit.text = "0/4"
        updateConfirmButton()

        // Focus and the keyboard are delayed by 200 ms. The lambda holds this binding, not the
        // field, so it still runs if the dialog was dismissed first.
        AndroidUtilities.runOnUIThread(
            { focusNameInput(binding) },
            200
        )
    }

    /**
     * The confirm button is enabled only when no submit is in flight and both fields are non-empty
     * after trimming. When it is disabled its alpha drops to 0.6.
     */
    private fun updateConfirmButton() {
        val binding = binding ?: return
        val nameText = StringUtils.trimmed(binding.nameInput.text?.toString().orEmpty()).toString()
        val usernameText = StringUtils.trimmed(binding.usernameInput.text?.toString().orEmpty()).toString()
        val enabled = !submitting &&
            !nameText.isNullOrEmpty() &&
            !usernameText.isNullOrEmpty()

        binding.confirm.isEnabled = enabled
        binding.confirm.alpha = if (binding.confirm.isEnabled) 1f else 0.6f
    }

    private fun showErrorBulletin(text: String) {
        val container = binding?.root ?: return
        BulletinFactory.of(container, null)
            .createErrorBulletin(text)
            .show()
    }

    /**
     * The checks run in this order: empty fields, invalid username, then an existing duplicate.
     * Only after all three pass is a network resolve started, so bad input never reaches the
     * resolver.
     */
    private fun submit() {
        val binding = binding ?: return
        if (submitting) return
        // The display name is capped at 4 characters
        val name = SpanUtils.limitLength(
            StringUtils.trimmed(binding.nameInput.text?.toString().orEmpty()).toString(),
            4
        )
        val username = BotSearchHelper.normalizeUsername(
            binding.usernameInput.text?.toString().orEmpty()
        )

        // Enter can reach this point even while the button is disabled, so empty input just
        // refreshes the button and returns without an error.
        if (name.isEmpty() || username.isEmpty()) {
            updateConfirmButton()
            return
        }

        if (!searchService.isValidUsername(username)) {
            showErrorBulletin(LocaleController.getString(R.string.search_service_invalid_username))
            return
        }

        if (manageService.hasEntryFor(username)) {
            showErrorBulletin(LocaleController.getString(R.string.search_service_duplicate_username))
            return
        }

        // The flag is set before the async resolve so that further Enter presses or clicks are
        // ignored until a callback resets it.
        submitting = true
        updateConfirmButton()
        // The config result is created once here and passed through to the add call and to the
        // error handler.
        val result = ConfigHelper.createResult(ConfigHelper.ConfigKey.SEARCH_ADD, hostFragment, this)
        searchService.resolveUsername(username) { resolved ->
            startAddService(name, username, result, resolved)
        }
    }

    /**
     * A null resolution means the bot could not be found. In that case the dialog is unlocked and
     * shows an unavailable error. Otherwise the resolved bot's id is passed to the controller.
     */
    private fun startAddService(
        name: String,
        username: String,
        result: ConfigHelper.ConfigResult?,
        resolved: ResolvedBotSearchService?
    ) {
        if (resolved == null) {
            submitting = false
            updateConfirmButton()
            showErrorBulletin(LocaleController.getString(R.string.search_service_unavailable))
            return
        }

        manageService.addEntryAsync(
            name,
            username,
            resolved.botUser.id,
            onResult = { manageResult ->
                handleAddResult(manageResult)
            },
            onError = { error ->
                handleAddError(error, result)
            }
        )
    }

    /**
     * The submitting flag is reset before branching. Only ADDED and RESTORED notify the caller and
     * close the dialog. DUPLICATE_ACTIVE and LIMIT_REACHED leave it open with an error, so the
     * user can edit and retry.
     */
    private fun handleAddResult(result: CyvoVanManageMutationResult) {
        submitting = false
        updateConfirmButton()

        when (result.kind) {
            CyvoVanMutationKind.ADDED,
            CyvoVanMutationKind.RESTORED -> {
                onAddedCallback?.invoke()
                dismiss()
            }

            CyvoVanMutationKind.DUPLICATE_ACTIVE -> {
                showErrorBulletin(LocaleController.getString(R.string.search_service_duplicate_username))
            }

            CyvoVanMutationKind.LIMIT_REACHED -> {
                showErrorBulletin(LocaleController.getString(R.string.search_service_limit_reached))
            }
        }
    }

    /**
     * The config result gets the first chance to handle the error, and a true return suppresses
     * the bulletin. Otherwise the error message is shown, or a generic text if the message is
     * null.
     */
    private fun handleAddError(error: Throwable, result: ConfigHelper.ConfigResult?) {
        submitting = false
        updateConfirmButton()

        if (result?.handleError(error) == true) {
            return
        }

        showErrorBulletin(error.message ?: LocaleController.getString(R.string.UnknownError))
    }

    /**
     * Each view gets a rounded background from a theme color, built inside a skin-support
     * callback: 12 dp corners for the content root and 8 dp for the input groups and buttons.
     */
    private fun applyThemeBackgrounds() {
        val binding = binding ?: return

        SkinViewHelper.attachSkinSupport(binding.contentRoot) {
            binding.contentRoot.background = DrawableFactory.createRoundedDrawable(
                Theme.getColor(Theme.key_windowBackgroundWhite),
                AutoSizeEtx.dpf2(12f)
            )
        }

        SkinViewHelper.attachSkinSupport(binding.nameGroup) {
            binding.nameGroup.background = DrawableFactory.createRoundedDrawable(
                Theme.getColor(Theme.key_groupcreate_spanBackground),
                AutoSizeEtx.dpf2(8f)
            )
        }

        SkinViewHelper.attachSkinSupport(binding.usernameGroup) {
            binding.usernameGroup.background = DrawableFactory.createRoundedDrawable(
                Theme.getColor(Theme.key_groupcreate_spanBackground),
                AutoSizeEtx.dpf2(8f)
            )
        }

        SkinViewHelper.attachSkinSupport(binding.cancel) {
            binding.cancel.background = DrawableFactory.createRoundedDrawable(
                Theme.getColor(Theme.key_chat_inFileBackground),
                AutoSizeEtx.dpf2(8f)
            )
        }

        SkinViewHelper.attachSkinSupport(binding.confirm) {
            binding.confirm.background = DrawableFactory.createRoundedDrawable(
                Theme.getColor(Theme.key_featuredStickers_addButton),
                AutoSizeEtx.dpf2(8f)
            )
        }
    }

    /**
     * Focuses the name field and opens the keyboard for it.
     */
    private fun focusNameInput(binding: DialogAddSearchServiceBinding) {
        binding.nameInput.requestFocus()
        AndroidUtilities.showKeyboard(binding.nameInput)
    }
}
