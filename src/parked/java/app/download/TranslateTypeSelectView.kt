/*
 * Lets the user pick between two translation display styles, both saved in
 * AppSettings.translateShowType. The first option writes 1 and the second writes 0.
 * refreshSelection reads the setting back to mark the chosen option, so the view reflects the
 * stored value and not the last tap.
 */
package app.download

import android.content.Context
import android.view.LayoutInflater

import com.lanmerex.setting.AppSettings

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewTranslateTypeSelectBinding
import org.telegram.ui.ActionBar.INavigationLayout

import skin.support.constraint.SkinCompatConstraintLayout

class TranslateTypeSelectView(context: Context): SkinCompatConstraintLayout(context) {

    /**
     * Passing this as the parent attaches the inflated layout directly to this view.
     */
    private val binding: ViewTranslateTypeSelectBinding = ViewTranslateTypeSelectBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.apply {

            typeSelectTitle1.text = LocaleController.getString(R.string.TranslateShowTypeSelectAll)
            typeSelectTitle2.text = LocaleController.getString(R.string.TranslateShowTypeSelectOnly)


            typeSelect1.setOnClickListener {
                AppSettings.getInstance().translateShowType = 1
                refreshSelection()
            }
            typeSelect2.setOnClickListener {
                AppSettings.getInstance().translateShowType = 0
                refreshSelection()
            }

        }
    }

    fun setPreviewTexts() {
        binding.apply {
            // The first option previews a literal line together with its localized form, while the
            // second shows only the localized line.
            typeSelect1.setTexts("Hello World", LocaleController.getString(R.string.HelloWorld))
            typeSelect2.setTexts(LocaleController.getString(R.string.HelloWorld), null)
        }
        refreshSelection()
    }

     fun refreshSelection() {
        binding.typeSelect1.isSelected = AppSettings.getInstance().translateShowType == 1
        // Any value other than 1 selects the second option, so exactly one option is selected at a
        // time.
        binding.typeSelect2.isSelected = AppSettings.getInstance().translateShowType != 1
    }

    /**
     * Forwards the skin change to both option views, which hold their own styling.
     */
    override fun applySkin() {
        super.applySkin()
        binding.typeSelect1.applySkin()
        binding.typeSelect2.applySkin()
    }

    fun setParentLayout(parentLayout: INavigationLayout?) {
        binding.typeSelect1.setParentLayout(parentLayout)
        binding.typeSelect2.setParentLayout(parentLayout)
    }
}
