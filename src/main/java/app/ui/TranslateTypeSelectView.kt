/*
 * A two-option picker for how translations are shown: show all, or show only the result. It stores
 * the choice in AppSettings as show type 1 or 0. Each option's click writes the setting first and
 * then calls updateSelection, which reads it back so the two options always show opposite selected
 * states. bindPreview fills both options with sample text. applySkin and setParentLayout are
 * passed on to both option views.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lanmerex.setting.AppSettings
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewTranslateTypeSelectBinding
import org.telegram.ui.ActionBar.INavigationLayout
import skin.support.constraint.SkinCompatConstraintLayout

class TranslateTypeSelectView : SkinCompatConstraintLayout {
    val binding: ViewTranslateTypeSelectBinding

    constructor(context: Context) : super(context) {
        binding = ViewTranslateTypeSelectBinding.inflate(LayoutInflater.from(getContext()), this)

        binding.typeSelectTitle1.text = LocaleController.getString(R.string.TranslateShowTypeSelectAll)
        binding.typeSelectTitle2.text = LocaleController.getString(R.string.TranslateShowTypeSelectOnly)

        // The first option stores show type 1.
        binding.typeSelect1.setOnClickListener { v: View? ->
            AppSettings.instance.setTranslateShowType(1)
            updateSelection()
        }
        // The second option stores show type 0.
        binding.typeSelect2.setOnClickListener { v: View? ->
            AppSettings.instance.setTranslateShowType(0)
            updateSelection()
        }
    }

    /**
     * The first option previews a fixed English line with the localized HelloWorld string beneath
     * it. The second shows only the localized string, matching the "only" mode.
     */
    fun bindPreview() {
        val des = "Hello World"

        binding.typeSelect1.setTitleAndDesc(des, LocaleController.getString(
            R.string.HelloWorld))
        binding.typeSelect2.setTitleAndDesc(LocaleController.getString(R.string.HelloWorld), null)

        updateSelection()
    }

    fun updateSelection() {
        binding.typeSelect1.setSelected(AppSettings.instance.getTranslateShowType() == 1)
        // The second option is selected for any stored value other than 1, so exactly one option
        // is always selected.
        binding.typeSelect2.setSelected(AppSettings.instance.getTranslateShowType() != 1)
    }

    /**
     * Skin changes are passed to the child option views so they restyle with the container.
     */
    override fun applySkin() {
        super.applySkin()

        binding.typeSelect1.applySkin()
        binding.typeSelect2.applySkin()
    }

    fun setParentLayout(layout: INavigationLayout?) {
        binding.typeSelect1.parentLayout = layout
        binding.typeSelect2.parentLayout = layout
    }
}
