/*
 * Shows a fixed 15-row settings list of media auto-download rules for mobile data, Wi-Fi and
 * roaming. Each group has a header and then photo, video and file rows, with shadow separators
 * between groups and an info row at the end. The init block gives each row its position.
 * getItemViewType maps positions to four view types, onCreateViewHolder builds a cell for each
 * type, and onBindViewHolder fills it. Media rows read the current preset of the selected account
 * from DownloadController at every bind, so a refreshed list shows the latest presets.
 */
package app.privacy

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.TmExApp.ui.security.MediaAutoDownloadActivity

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DownloadController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.HeaderCell
import org.telegram.ui.Cells.NotificationsCheckCell
import org.telegram.ui.Cells.ShadowSectionCell
import org.telegram.ui.Cells.TextInfoPrivacyCell
import org.telegram.ui.Components.RecyclerListView

class AutoDownloadAdapter(val activity: MediaAutoDownloadActivity) : RecyclerListView.SelectionAdapter() {
    /**
     * Counts rows while init hands out positions and ends at 15. getItemCount reports this value,
     * so the list length always equals the number of assigned rows.
     */
    @JvmField
    var itemCount = 0
    val mobileHeaderRow:Int
    val mobilePhotosRow :Int
    val mobileVideosRow :Int
    val mobileFilesRow :Int
    val shadowRow1:Int
    val wifiHeaderRow:Int
    val wifiPhotosRow:Int
    val wifiVideosRow:Int
    val wifiFilesRow:Int
    val shadowRow2:Int
    val roamingHeaderRow:Int
    val roamingPhotosRow:Int
    val roamingVideosRow:Int
    val roamingFilesRow:Int
    val audioInfoRow:Int
    /**
     * Each post-increment takes the next position, so the order of these lines is the list order.
     * The rows land as mobile 0–4 (shadowRow1 is 4), Wi-Fi 5–9 (shadowRow2 is 9), roaming 10–13
     * and audioInfoRow 14. The range checks in onBindViewHolder rely on photos, videos and files
     * being consecutive in each group.
     */
    init {
        mobileHeaderRow = itemCount++
        mobilePhotosRow = itemCount++
        mobileVideosRow = itemCount++
        mobileFilesRow = itemCount++
        shadowRow1 = itemCount++
        wifiHeaderRow = itemCount++
        wifiPhotosRow = itemCount++
        wifiVideosRow = itemCount++
        wifiFilesRow = itemCount++
        shadowRow2 = itemCount++
        roamingHeaderRow = itemCount++
        roamingPhotosRow = itemCount++
        roamingVideosRow = itemCount++
        roamingFilesRow = itemCount++
        audioInfoRow = itemCount++
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    /**
     * The view type codes are 0 for headers, 1 for shadow separators, 2 for the info row and 3 for
     * the nine media rows. onCreateViewHolder and onBindViewHolder switch on these same numbers,
     * so the three must change together.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == this.mobileHeaderRow || position == this.wifiHeaderRow || position == this.roamingHeaderRow) {
            0
        } else if (position == this.shadowRow1 || position == this.shadowRow2) {
            1
        } else if (position == this.audioInfoRow) {
            2
        } else {
            3
        }
    }

    /**
     * Headers, separators and the info row are excluded, so only the nine media rows react to
     * taps.
     */
    override fun isEnabled(viewHolder: RecyclerView.ViewHolder): Boolean {
        val adapterPosition = viewHolder.getAdapterPosition()
        return (!(adapterPosition == this.mobileHeaderRow || adapterPosition == this.wifiHeaderRow || adapterPosition == this.roamingHeaderRow || adapterPosition == this.shadowRow1 || adapterPosition == this.shadowRow2 || adapterPosition == this.audioInfoRow))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Type 1 separators have no branch here because they show no data.
        when (viewHolder.getItemViewType()) {
            0 -> {
                val textSettingsCell = viewHolder.itemView as HeaderCell
                // Picks the header title for the matching group. A type-0 position that matches no
                // header leaves the cell unchanged.
                if (position != this.mobileHeaderRow) {
                    if (position != this.wifiHeaderRow) {
                        if (position != this.roamingHeaderRow) {
                            return
                        }
                        textSettingsCell.setText(LocaleController.getString("AutoDownloadOnRoamingData", R.string.AutoDownloadOnRoamingData))
                        return
                    }
                    textSettingsCell.setText(LocaleController.getString("AutoDownloadOnWiFiData", R.string.AutoDownloadOnWiFiData))
                    return
                }
                textSettingsCell.setText(LocaleController.getString("AutoDownloadOnMobileData", R.string.AutoDownloadOnMobileData))
            }
            2 -> {
                val textInfoPrivacyCell = viewHolder.itemView as TextInfoPrivacyCell
                if (position == this.audioInfoRow) {
                    textInfoPrivacyCell.setText(LocaleController.getString("AutoDownloadAudioInfo", R.string.AutoDownloadAudioInfo))
                    // The info row gets the grey divider background and a fixed size of 0. Value 1
                    // is View.IMPORTANT_FOR_ACCESSIBILITY_YES.
                    textInfoPrivacyCell.setBackgroundDrawable(Theme.getThemedDrawableByKey(
                        activity.getContext(),
                        R.drawable.greydivider,
                        Theme.key_windowBackgroundGrayShadow
                    ))
                    textInfoPrivacyCell.setFixedSize(0)
                    textInfoPrivacyCell.setImportantForAccessibility(1)
                    return
                }
                return
            }
            3 -> run {
                val textCheckCell = viewHolder.itemView as NotificationsCheckCell
                val attributePreset: String
                val mediaType: Int
                // The media type is 1 for photos, 4 for videos and 8 for files. It serves both as
                // the bit tested against each mask entry and as the argument to typeToIndex. The
                // else branch takes every other type-3 position, which is the three file rows.
                if (position == this.mobilePhotosRow || position == this.wifiPhotosRow || position == this.roamingPhotosRow) {
                    attributePreset = LocaleController.getString("AutoDownloadPhotos", R.string.AutoDownloadPhotos)
                    mediaType = 1
                } else if (position == this.mobileVideosRow || position == this.wifiVideosRow || position == this.roamingVideosRow) {
                    attributePreset = LocaleController.getString("AutoDownloadVideos", R.string.AutoDownloadVideos)
                    mediaType = 4
                } else {
                    attributePreset = LocaleController.getString("AutoDownloadFiles", R.string.AutoDownloadFiles)
                    mediaType = 8
                }
                // Chooses the preset by position range. Positions 1–3 use the mobile preset, 6–8
                // the Wi-Fi preset, and every other media row (11–13) the roaming preset.
                val preset: DownloadController.Preset = if (position <= this.mobileFilesRow && this.mobilePhotosRow <= position) {
                    DownloadController.getInstance(
                        UserConfig.selectedAccount
                    ).getCurrentMobilePreset()
                } else if (position <= this.wifiFilesRow && this.wifiPhotosRow <= position) {
                    DownloadController.getInstance(
                        UserConfig.selectedAccount
                    ).currentWiFiPreset
                } else {
                    DownloadController.getInstance(
                        UserConfig.selectedAccount
                    ).getCurrentRoamingPreset()
                }
                // Reads the size limit for this media type from the preset. It appears only in the
                // video and file summaries.
                val maxSize = preset.sizes[DownloadController.typeToIndex(mediaType)]
                var enabledCount = 0
                var stringBuilder = StringBuilder()
                var index = 0
                // Walks every mask entry. Each entry with this row's bit set adds one chat
                // category name, with commas between names, and raises enabledCount. For example,
                // on a video row where only entries 1 and 3 contain bit 4, the text becomes the
                // private chats and channels names and the count becomes 2. Entries past index 3
                // are counted but add no name.
                while (true) {
                    val mask = preset.mask
                    if (index >= mask.size) {
                        break
                    }
                    if ((mask[index] and mediaType) != 0) {
                        if (stringBuilder.length != 0) {
                            stringBuilder.append(", ")
                        }
                        when (index) {
                            0 -> {
                                stringBuilder.append(LocaleController.getString("AutoDownloadContacts", R.string.AutoDownloadContacts))
                            }
                            1 -> {
                                stringBuilder.append(LocaleController.getString("AutoDownloadPm", R.string.AutoDownloadPm))
                            }
                            2 -> {
                                stringBuilder.append(LocaleController.getString("AutoDownloadGroups", R.string.AutoDownloadGroups))
                            }
                            3 -> {
                                stringBuilder.append(LocaleController.getString("AutoDownloadChannels", R.string.AutoDownloadChannels))
                            }
                        }
                        enabledCount++
                    }
                    index++
                }
                // No matches shows the off text. A count of exactly 4 replaces the list with the
                // all-chats text, adding the size limit except on photo rows. Any other count
                // wraps the category list in a format string, with the size limit for videos and
                // files and without it for photos.
                if (enabledCount != 0) {
                    when (enabledCount) {
                        4 -> {
                            stringBuilder.setLength(0)
                            if (position == this.mobilePhotosRow || position == this.wifiPhotosRow || position == this.roamingPhotosRow) {
                                stringBuilder.append(LocaleController.getString("AutoDownloadOnAllChats", R.string.AutoDownloadOnAllChats))
                            } else {
                                stringBuilder.append(LocaleController.formatString("AutoDownloadUpToOnAllChats", R.string.AutoDownloadUpToOnAllChats, AndroidUtilities.formatFileSize(maxSize)))
                            }
                        }
                        else -> {
                            if (position != this.mobilePhotosRow && position != this.wifiPhotosRow && position != this.roamingPhotosRow) {
                                stringBuilder = StringBuilder(LocaleController.formatString("AutoDownloadOnUpToFor", R.string.AutoDownloadOnUpToFor, AndroidUtilities.formatFileSize(maxSize), stringBuilder.toString()))
                            } else {
                                stringBuilder = StringBuilder(LocaleController.formatString("AutoDownloadOnFor", R.string.AutoDownloadOnFor, stringBuilder.toString()))
                            }
                        }
                    }
                } else {
                    stringBuilder.append(LocaleController.getString("AutoDownloadOff", R.string.AutoDownloadOff))
                }
                // The switch is on exactly when at least one category matched, so it always agrees
                // with the off text.
                textCheckCell.setTextAndValueAndCheck(attributePreset, stringBuilder, enabledCount != 0, 0, true, false)
            }
        }
    }

    /**
     * Builds a cell for each view type. Header and media cells get the white window background,
     * while shadow and info cells keep their own. An unknown type falls back to a shadow cell, so
     * creation never fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        when (viewType) {
            0 -> {
                view = HeaderCell(activity.getContext(), Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, true)
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            }
            1 -> {
                view = ShadowSectionCell(activity.getContext())
            }
            2 -> {
                view = TextInfoPrivacyCell(activity.getContext())
            }
            3 -> {
                view = NotificationsCheckCell(activity.getContext())
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            }
            else -> {
                view = ShadowSectionCell(activity.getContext())
            }
        }
        return RecyclerListView.Holder(view)
    }
}
