/*
 * Shows the media auto-download settings as a list and applies a tap on a row directly to the
 * download presets. createView builds the action bar, a gray frame and a RecyclerListView with
 * AutoDownloadAdapter, and routes item clicks through AutoDownloadItemClickListener. The
 * companion's togglePresetCell turns a row position into a network group and a media-type bit. A
 * tap on the switch edge flips that bit in the group's preset, saves it as the custom preset and
 * rebinds the row. Any other tap opens DataAutoDownloadActivity for that group.
 */
package com.lanmerex.TmExApp.ui.security

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.lanmerex.common.AutoSizeEtx

import app.privacy.AutoDownloadAdapter
import privacy.AutoDownloadItemClickListener

import app.ui2.LayoutParamsFactory

import org.telegram.messenger.DownloadController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.NotificationsCheckCell
import org.telegram.ui.Components.RecyclerListView
import org.telegram.ui.DataAutoDownloadActivity

class MediaAutoDownloadActivity : BaseFragment() {
    /**
     * Exposed as plain Java fields and read with !! by togglePresetCell, so a tap can only be
     * handled after createView has assigned them.
     */
    @JvmField
    var recyclerView: RecyclerListView? = null
    @JvmField
    var adapter: AutoDownloadAdapter? = null
    @JvmField
    var layoutManager: LinearLayoutManager? = null

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("AutoDownloadMedia", R.string.AutoDownloadMedia))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the fragment; every other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        fragmentView = FrameLayout(context).apply {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        }

        recyclerView = RecyclerListView(context)
        // Predictive animations are turned off here, and the item animator is cleared below, so
        // rebinding a single row redraws it in place without animation.
        layoutManager = NonPredictiveLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager
        adapter = AutoDownloadAdapter(this)
        recyclerView!!.adapter = adapter
        recyclerView!!.isVerticalScrollBarEnabled = false
        recyclerView!!.layoutAnimation = null
        recyclerView!!.itemAnimator = null

        (fragmentView as FrameLayout).addView(
            recyclerView,
            LayoutParamsFactory.createFrameParams(-1, -1f)
        )

        // The listener gets this fragment so that taps can reach the companion handlers below.
        recyclerView!!.setOnItemClickListener(AutoDownloadItemClickListener(this))

        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the fragment comes back, for example after the detail screen
        // opened by togglePresetCell closes, so the rows show the current preset state.
        adapter?.notifyDataSetChanged()
    }

    class NonPredictiveLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        override fun supportsPredictiveItemAnimations(): Boolean {
            return false
        }
    }

    companion object {
        @JvmStatic
        fun handleCellTouch(activity: MediaAutoDownloadActivity, view: View, position: Int, x: Float, y: Float) {
            togglePresetCell(activity, view, position, x, y)
        }

        @JvmStatic
        fun togglePresetCell(activity: MediaAutoDownloadActivity, view: View, position: Int, x: Float, y: Float) {
            if (!view.isEnabled) {
                return
            }
            // Rows come in groups of five, one group per network. Position 7 gives maskIndex 2, so
            // mask 4 and network 1, which is Wi-Fi. Rows 0, 1 and 4 of a group all map to bit 1.
            val maskIndex = position % 5
            // Row within a network group selects the media type bit
            val mask = when (maskIndex) {
                2 -> 4
                3 -> 8
                else -> 1
            }
            val network = position / 5
            val controller = DownloadController.getInstance(activity.currentAccount)
            val maskPreset = when (network) { 0 -> controller.currentMobilePreset; 1 -> controller.currentWifiPreset; else -> controller.currentRoamingPreset }
            // Network 0 uses the mobile preset, 1 uses Wi-Fi and any higher group uses roaming.
            // Each comes with its preference key, its current-preset key and an index that is
            // reused as the detail-screen argument.
            val currentMaskPreset = when (network) {
                0 -> {
                    val preset = DownloadController.getInstance(activity.currentAccount).getCurrentMobilePreset()
                    Pair(preset, Triple("mobilePreset", "currentMobilePreset", 0))
                }
                1 -> {
                    val preset = DownloadController.getInstance(activity.currentAccount).getCurrentWiFiPreset()
                    Pair(preset, Triple("wifiPreset", "currentWifiPreset", 1))
                }
                else -> {
                    val preset = DownloadController.getInstance(activity.currentAccount).getCurrentRoamingPreset()
                    Pair(preset, Triple("roamingPreset", "currentRoamingPreset", 2))
                }
            }
            val preset = currentMaskPreset.first
            val masks = currentMaskPreset.second
            val prefKey = masks.first
            val currentKey = masks.second
            val what = masks.third

            val cell: NotificationsCheckCell = view as NotificationsCheckCell
            val checked = cell.isChecked
            // A tap on the switch area toggles the type, elsewhere opens the detailed settings
            if (if (LocaleController.isRTL) x <= AutoSizeEtx.dp(76f) else x >= cell.measuredWidth - AutoSizeEtx.dp(76f)) {
                // When maskPreset is 0, 1 or 2, the matching built-in low, medium or high preset
                // is copied into preset before the edit. Any other value keeps the stored values.
                when (maskPreset) {
                    0 ->
                        preset.set(DownloadController.getInstance(activity.currentAccount).lowPreset)

                    1 ->
                        preset.set(DownloadController.getInstance(activity.currentAccount).mediumPreset)

                    2 ->
                        preset.set(DownloadController.getInstance(activity.currentAccount).highPreset)
                }
                // Set when at least one entry of preset.mask already holds the bit, for example
                // [1, 5, 0, 0] with mask 4.
                var allChecked = false
                for (i in preset.mask.indices) {
                    if (preset.mask[i] and mask != 0) {
                        allChecked = true
                        break
                    }
                }
                // A checked row clears the bit in every entry. An unchecked row sets it in every
                // entry only when no entry had it; otherwise the mask is left as it was.
                for (i in preset.mask.indices) {
                    if (checked) {
                        preset.mask[i] = preset.mask[i] and mask.inv()
                    } else {
                        if (!allChecked) {
                            preset.mask[i] = preset.mask[i] or mask
                        }
                    }
                }
                val edit = MessagesController.getMainSettings(activity.currentAccount).edit()
                edit.putString(prefKey, preset.toString())
                // 3 marks the custom preset
                edit.putInt(currentKey, 3)
                when (what) {
                    0 -> controller.currentMobilePreset = 3
                    1 -> controller.currentWifiPreset = 3
                    else -> controller.currentRoamingPreset = 3
                }
                // commit writes synchronously, so the settings are stored before the row is
                // rebound and checkAutodownloadSettings runs.
                edit.commit()
                cell.setChecked(!checked)
                // Rebinding through the adapter lets the row redraw from the saved preset.
                val holder = activity.recyclerView!!.findContainingViewHolder(view)
                if (holder != null) {
                    activity.adapter!!.onBindViewHolder(holder, position)
                }
                controller.checkAutodownloadSettings()
            } else {
                // what is 0, 1 or 2 for mobile, Wi-Fi or roaming.
                activity.presentFragment(DataAutoDownloadActivity(what))
            }
        }
    }

}
