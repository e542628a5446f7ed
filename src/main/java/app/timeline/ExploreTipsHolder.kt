/*
 * Builds the explore tips row once, at construction: it times the view binding for the event
 * tracker, sets the localized title and button text, and sends button taps to a companion helper
 * that opens the channel link dialog. Nothing is rebound later, so the row shows the same content
 * wherever it is used.
 */
package app.timeline

import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.analytics2.EventTracker
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.ItemExploreTipsBinding
import org.telegram.ui.Cells.SettingsSearchCell
import lanmerex.links.ChannelLinkDialog

class ExploreTipsHolder(parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_explore_tips,parent,false)) {

    val binding:ItemExploreTipsBinding

    init {
        val start = System.currentTimeMillis()

        binding =  ItemExploreTipsBinding.bind(itemView)
        // The measured time covers only the bind step, because the layout was already inflated in
        // the superclass constructor argument before this init block ran.
        EventTracker.trackViewInflate(System.currentTimeMillis() - start,ExploreTipsHolder::class.java.simpleName)

        binding.exploreTipsTitle.text = LocaleController.getString("ExploreTipsTitle",R.string.ExploreTipsTitle)
        val othersPage = LocaleController.getString("ExploreTipsButton",R.string.ExploreTipsButton)
        // When the string is null or empty, the button keeps whatever text the layout gives it.
        if (othersPage != null && othersPage.isNotEmpty()) {
            val getString = SpannableString(othersPage)

            // a trailing '>' is drawn as an arrow icon
            if (getString.last() == '>'){
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_timeline_guide_arrow)?.apply {
                    val dp = AutoSizeEtx.dp(0F)
                    // The bounds use the drawable's own size with a zero vertical offset, and the
                    // span covers only the final character, so the rest of the label stays plain
                    // text.
                    setBounds(0, dp, intrinsicWidth,  intrinsicHeight + dp)
                    getString.setSpan(SettingsSearchCell.VerticalImageSpan(this) , getString.length - 1 , getString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            binding.exploreTipsButton.text = getString
        }
        binding.exploreTipsButton.setOnClickListener { openExplore(it) }
    }

    companion object{
        fun openExplore(view: View) {
            ChannelLinkDialog.openContactLink(view.context)
        }
    }
}
