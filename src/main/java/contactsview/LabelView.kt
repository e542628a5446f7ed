/*
 * A horizontal row that inflates the label layout into itself and fills its background from the
 * chat_inFileBackground color resource.
 */
package contactsview

import android.content.Context
import android.view.LayoutInflater
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ViewLabelBinding
import skin.widget.BaseLinearLayout

class LabelView(context: Context) : BaseLinearLayout(context) {
    val binding = ViewLabelBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.chat_inFileBackground)
    }
}
