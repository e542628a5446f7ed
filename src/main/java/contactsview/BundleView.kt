/*
 * A header row for a bundle group that shows the bundle's name with its unit count and turns an
 * arrow to show whether the group is expanded; the label is refreshed each time the bundle
 * property is assigned.
 */
package contactsview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import app.contacts.theme.BundleAdapter
import org.telegram.messenger.regular.databinding.ViewMarkBundleBinding
import skin.widget.BaseLinearLayout

class BundleView(context: Context) : BaseLinearLayout(context) {
    val binding = ViewMarkBundleBinding.inflate(LayoutInflater.from(context), this)

    var bundle: BundleAdapter? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            if (value == null) {
                binding.bundleName.text = ""
            } else {
                // For a bundle named Work with three units, the label reads Work(3), with no space
                // before the count.
                binding.bundleName.text = value.bundle.name + "(" + value.units.size + ")"
            }
        }

    /**
     * Turns the arrow to 90 degrees when expanded and back to 0 otherwise, without animation.
     */
    fun setExpand(e: Boolean) {
        if (e) {
            binding.bundleArrow.rotation = 90F
        } else {
            binding.bundleArrow.rotation = 0F
        }
    }
}
