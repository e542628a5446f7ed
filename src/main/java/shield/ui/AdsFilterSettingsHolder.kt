/*
 * Binds a settings row that turns automatic ad-message filtering on or off and shows which chats
 * the filter covers. Both the switch and the chat-scope row read from PlanRepository.state. Every
 * change goes through applyToggle, which writes the new value with setEnabled and then calls
 * refreshSwitch to redraw the switch and scope text from the stored state. The updating flag
 * surrounds each setCheckedAnimated call made from code, so the click and checked-change listeners
 * don't send that redraw back to the repository.
 */
package shield.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ban.action.PlanRepository
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.view.SwitchView
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewAdsFilterSettingsBinding

internal class AdsFilterSettingsHolder private constructor(
    private val binding: ViewAdsFilterSettingsBinding,
    private val repository: PlanRepository,
    onSelectChats: () -> Unit
) : BaseViewHolder(binding.root) {

    // Suppresses switch callbacks while the switch state is set from code.
    private var updating = false

    private val switchView: SwitchView = binding.adsFilterSwitch

    init {
        binding.adsFilterChatScope.getTitleView().maxLines = 2
        binding.adsFilterChatScope.getDescView().maxLines = 3
        binding.adsFilterChatScope.setOnClickListener { onSelectChats.invoke() }
        switchView.applySkin()
        // The next value is the inverse of the stored repository state, not of the switch's own
        // checked state. The switch is set first under updating, then applyToggle stores the value
        // and redraws.
        switchView.setOnClickListener {
            if (updating) {
                return@setOnClickListener
            }

            val nextValue = !repository.state.isEnabled
            updating = true
            switchView.setCheckedAnimated(nextValue, false)
            updating = false
            applyToggle(nextValue)
        }
    }

    constructor(
        parent: ViewGroup,
        repository: PlanRepository,
        onSelectChats: () -> Unit
    ) : this(ViewAdsFilterSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false), repository, onSelectChats)

    /**
     * The switch is set under updating, so the checked-change listener attached in onBindData
     * ignores this change; the scope text is then rebuilt from the same state snapshot.
     */
    fun refreshSwitch() {
        val state = repository.state
        updating = true
        switchView.setCheckedAnimated(state.isEnabled, false)
        updating = false
        updateScopeText(state)
    }

    private fun updateScopeText(state: PlanRepository.PlanState) {
        // When filtering is enabled the row describes excluded chats, otherwise included chats;
        // for example, enabled with excludedCount() of 3 shows AdFilterSelectedChatCount formatted
        // with 3.
        val isExclusionPlan = state.isEnabled
        val titleRes = if (isExclusionPlan) {
            R.string.AdFilterExcludedChatsTitle
        } else {
            R.string.AdFilterIncludedChatsTitle
        }
        val descRes = if (isExclusionPlan) {
            R.string.AdFilterExcludedChatsDescription
        } else {
            R.string.AdFilterIncludedChatsDescription
        }
        val selectedCount: Int? = if (isExclusionPlan) {
            state.excludedCount()
        } else {
            state.includedCount()
        }
        binding.adsFilterChatScope.setTitleAndDesc(LocaleController.getString(titleRes), LocaleController.getString(descRes))
        // A null or zero count both fall back to the NoSetting text.
        binding.adsFilterChatScope.setCheckContent(
            if (selectedCount != null && selectedCount > 0) {
                LocaleController.formatString(R.string.AdFilterSelectedChatCount, selectedCount)
            } else {
                LocaleController.getString(R.string.NoSetting)
            }
        )
    }

    override fun onBindData(data: Any?) {
        super.onBindData(data)
        switchView.setTitleAndDesc(
            LocaleController.getString("AutoFilterAdMessages", R.string.AutoFilterAdMessages),
            LocaleController.getString("AutoFilterAdMessagesDescription", R.string.AutoFilterAdMessagesDescription)
        )
        refreshSwitch()
        // The listener is attached again on every bind; it acts only outside updating and when the
        // new value differs from the stored one, so reporting the current state again does
        // nothing.
        switchView.setOnCheckedChangeListener { _, newCheck ->
            if (!updating && newCheck != repository.state.isEnabled) {
                applyToggle(newCheck)
            }
        }
    }

    /**
     * The repository is written before refreshSwitch so the redraw reads the new state.
     */
    private fun applyToggle(enabled: Boolean) {
        repository.setEnabled(enabled)
        refreshSwitch()
    }
}
