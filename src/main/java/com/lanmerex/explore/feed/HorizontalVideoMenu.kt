/*
 * Builds a video action menu from an inflated layout and connects each row to an action on the
 * message and fragment supplied through bind. The host listens through Callback2. Until bind is
 * called, the guarded actions find null state and return without effect. Save and share find the
 * media file with the same three-step lookup and show a download prompt when no file exists. Speed
 * changes reach the fragment only when it is a VideoTgFragment.
 */
package com.lanmerex.explore.feed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.FileProvider

import app.analytics2.EventTracker
import app.disk.api.openChat
import app.util2.UiHelper

import com.lanmerex.premium.BandwidthSettingFragment
import com.lanmerex.video.VideoTgFragment

import forward.ForwardHelper

import java.io.File

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.LayoutHorizontalVideoMenuBinding
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme

class HorizontalVideoMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Host hooks: getContainer supplies the parent for the forward dialog, onMenuAction runs after
     * an action starts, and onDismiss runs after actions that leave the menu.
     */
    var callback: Callback2? = null

    /**
     * Set only through bind and read again on every click, so rebinding changes what later clicks
     * act on.
     */
    private var message: MessageObject? = null
    private var fragment: BaseFragment? = null
    private val binding: LayoutHorizontalVideoMenuBinding

    interface Callback2 {
        fun getContainer(): FrameLayout?
        fun onDismiss()
        fun onMenuAction() // 用于处理菜单项点击后的动作
    }

    init {
        // Inflation time is measured in milliseconds around the inflate call only, and is reported
        // under the class's simple name.
        val start = System.currentTimeMillis()
        binding = LayoutHorizontalVideoMenuBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        val end = System.currentTimeMillis()
        EventTracker.trackViewInflate(end - start, HorizontalVideoMenu::class.java.simpleName)
        // Both calls read binding, so they must stay after the inflate that assigns it.
        initMenuItems()
        setupClickListeners()
    }

    /**
     * Either argument may be null; each action checks the one it needs before doing anything.
     */
    fun bind(fragment: BaseFragment?, message: MessageObject?) {
        this.message = message
        this.fragment = fragment
    }

    /**
     * Wraps the single bound message in a list for the forward dialog; a null callback passes a
     * null container.
     */
    private fun collect() {
        val message = message
        if (message == null) {
            return
        }
        val messages = arrayListOf<MessageObject>()
        messages.add(message)
        val forwardHelper = ForwardHelper()
        forwardHelper.showForwardDialogs(null, callback?.getContainer(), messages, true)
    }

    private fun setupClickListeners() {
        // Each speed change is forwarded straight to applySpeed, with no local state kept here.
        binding.speedView.setOnPlaybackSpeedChanged { speed ->
            applySpeed(speed)
        }
        binding.videoOpOtherApp.setOnClickListener(::onOpenOtherAppClick)
        binding.videoOpJumpToGroup.setOnClickListener(::onJumpToGroupClick)
        binding.videoOpShareFile.setOnClickListener(::onShareFileClick)
        binding.videoOpSave.setOnClickListener(::onSaveClick)
        binding.videoOpLoadSpeed.setOnClickListener(::onLoadSpeedClick)
        binding.videoOpCollect.setOnClickListener(::onCollectClick)
    }

    /**
     * Clears the right icon on five rows; the collect row and videominiwindow keep theirs, though
     * applyTextColor still colours them.
     */
    private fun initMenuItems() {
        binding.videoOpOtherApp.setRightIcon(false, 0)
        binding.videoOpJumpToGroup.setRightIcon(false, 0)
        binding.videoOpShareFile.setRightIcon(false, 0)
        binding.videoOpSave.setRightIcon(false, 0)
        binding.videoOpLoadSpeed.setRightIcon(false, 0)

        applyTextColor()
    }

    private fun applyTextColor() {
        // Every row gets the same fixed colour from getColorForText, whatever theme is active.
        binding.videominiwindow.setLeftTextColor(getColorForText())
        binding.videoOpOtherApp.setLeftTextColor(getColorForText())
        binding.videoOpCollect.setLeftTextColor(getColorForText())
        binding.videoOpJumpToGroup.setLeftTextColor(getColorForText())
        binding.videoOpShareFile.setLeftTextColor(getColorForText())
        binding.videoOpSave.setLeftTextColor(getColorForText())
        binding.videoOpLoadSpeed.setLeftTextColor(getColorForText())
    }

    private fun onOpenOtherAppClick(view: View) {
        openInOtherApp()
    }

    /**
     * The chat opens first, then the host is told of the action and asked to dismiss, in that
     * order.
     */
    private fun onJumpToGroupClick(view: View) {
        openInChat()
        callback?.onMenuAction() // 触发菜单动作
        callback?.onDismiss() // 跳转后关闭当前页面
    }

    private fun onShareFileClick(view: View) {
        shareFile()
    }

    private fun onSaveClick(view: View) {
        saveVideo()
    }

    private fun onCollectClick(view: View) {
        collect()
    }

    /**
     * Unlike jump and share, this leaves the menu open, because onDismiss is not called.
     */
    private fun onLoadSpeedClick(view: View) {
        openBandwidthSettings()
        callback?.onMenuAction() // 触发菜单动作
    }

    /**
     * Needs both a fragment and its activity. If openForView reports false, the user is told to
     * download the media first.
     */
    private fun openInOtherApp() {
        fragment?.let { fragment ->
            fragment.parentActivity?.let { activity ->
                val resourcesProvider = fragment.resourceProvider
                if (org.telegram.messenger.AndroidUtilities.openForView(
                        message,
                        activity,
                        resourcesProvider,
                        false
                    )
                ) {
                    callback?.onMenuAction() // 触发菜单动作
                } else {
                    message?.let { showDownloadDialog(it, activity, fragment, resourcesProvider) }
                }
            }
        }
    }

    private fun openInChat() {
        message.openChat(context)
    }

    /**
     * clearPlayback runs on a VideoTgFragment before the permission check, so it happens even when
     * saving then stops for permission.
     */
    private fun saveVideo() {
        message?.let { message ->
            fragment?.let { fragment ->
                (fragment as? VideoTgFragment)?.clearPlayback(message)
                val activity = fragment.parentActivity ?: return
                // On API 28 and below, or with scoped storage turned off, a missing write
                // permission triggers a request with code 4 and the save stops here.
                if (Build.VERSION.SDK_INT <= 28 || BuildVars.NO_SCOPED_STORAGE) {
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            4
                        )
                        return
                    }
                }
                val isVideo = message.isVideo
                try {
                    var file: File? = null
                    // Lookup order is the attachPath if that file exists, then the loader's path
                    // for the message.
                    if (message.messageOwner.attachPath != null) {
                        val f = File(message.messageOwner.attachPath)
                        if (f.exists()) {
                            file = f
                        }
                    }
                    if (file == null) {
                        file = FileLoader.getInstance(UserConfig.selectedAccount)
                            .getPathToMessage(message.messageOwner)
                    }
                    // If the loader path is missing, the same file name is tried in the cache
                    // directory, for example a missing path ending in abc.mp4 becomes
                    // cache/abc.mp4.
                    if (file != null && !file.exists()) {
                        file = File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), file.name)
                    }
                    if (file != null && file.exists()) {
                        callback?.onMenuAction() // 触发菜单动作
                        // Passes type 1 for video and 0 for anything else; onVideoSaved runs when
                        // the save reports back.
                        MediaController.saveFile(file.toString(), activity, if (isVideo) 1 else 0, null, null) { uri -> onVideoSaved(uri) }
                    }else{
                        showDownloadDialog(message, activity, fragment, fragment.resourceProvider)
                    }
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * The returned uri is not used; only a short confirmation toast is shown.
     */
    private fun onVideoSaved(uri: Uri?) {
        Toast.makeText(context, R.string.VideoSavedHint, Toast.LENGTH_SHORT).show()
    }

    fun setCollectVisible(visible: Boolean) {
        // GONE removes the row from layout rather than leaving an empty gap.
        binding.videoOpCollect.visibility = if (visible) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * Uses the same file lookup as saveVideo, but builds a send intent instead of saving.
     */
    private fun shareFile() {
        val message = message
        fragment?.let { fragment ->
            val activity = fragment.parentActivity ?: return
            // A null message counts as not a video, but the message block below then does nothing.
            val isVideo = message?.let {
                it.isVideo
            } ?: false
            try {
                message?.let { message ->
                    var file: File? = null
                    if (message.messageOwner.attachPath != null) {
                        val f = File(message.messageOwner.attachPath)
                        if (f.exists()) {
                            file = f
                        }
                    }
                    if (file == null) {
                        file = FileLoader.getInstance(UserConfig.selectedAccount)
                            .getPathToMessage(message.messageOwner)
                    }
                    if (file != null && !file.exists()) {
                        file = File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), file.name)
                    }
                    if (file != null && file.exists()) {
                        val intent = Intent(Intent.ACTION_SEND)
                        // Videos are always typed video/mp4; other media use the message's own
                        // mime type.
                        if (isVideo) {
                            intent.type = "video/mp4"
                        } else {
                            intent.type = message.mimeType
                        }
                        // From API 24 the file goes through the app's FileProvider authority; if
                        // getUriForFile throws, a plain file uri is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                val uri = FileProvider.getUriForFile(
                                    activity,
                                    ApplicationLoader.getApplicationId() + ".provider",
                                    file!!
                                )
                                intent.putExtra(Intent.EXTRA_STREAM, uri)
                                // Assignment replaces all earlier flags, so the read grant is the
                                // only flag the intent carries.
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                intent.putExtra("is_open_new_activity", true)
                            } catch (e: Exception) {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                        }
                        // The chooser starts with request code 500; the host is then notified and
                        // asked to dismiss without waiting for a result.
                        activity.startActivityForResult(
                            Intent.createChooser(
                                intent,
                                LocaleController.getString("ShareFile", R.string.ShareFile)
                            ), 500
                        )
                        callback?.onMenuAction() // 触发菜单动作
                        callback?.onDismiss() // 分享后关闭当前页面

                    } else {
                        showDownloadDialog(message, activity, fragment, fragment.resourceProvider)
                    }
                }
            } catch (e: Throwable) {
                Toast.makeText(context, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shared fallback for every action that found no local file, shown through the fragment with a
     * single OK button.
     */
    private fun showDownloadDialog(
        message: MessageObject,
        activity: Activity,
        fragment: BaseFragment,
        resourceProvider: Theme.ResourcesProvider?
    ) {
        val builder = AlertDialog.Builder(activity, resourceProvider)
        builder.setTitle(LocaleController.getString("LanmerexAppName", R.string.LanmerexAppName))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        // A video that is still loading gets the stream-download hint; anything else gets the
        // plain download hint.
        if (message.isVideo && FileLoader.getInstance(message.currentAccount)
                .isLoadingFile(message.fileName)
        ) {
            builder.setMessage(LocaleController.getString("PleaseStreamDownload", R.string.PleaseStreamDownload))
        } else {
            builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload))
        }
        fragment.showDialog(builder.create())
    }

    private fun openBandwidthSettings() {
        UiHelper.openFragment(context, BandwidthSettingFragment())
    }

    /**
     * Returns one fixed opaque colour that does not depend on the theme or resources provider.
     */
    fun getColorForText(): Int {
        return Color.parseColor("#FF333333")
    }

    /**
     * Does nothing unless the fragment is a VideoTgFragment and a message is bound.
     */
    private fun applySpeed(speed: Float) {
        val fragment = fragment as? VideoTgFragment ?: return
        val message = message ?: return
        fragment.setPlaybackSpeed(message, speed)
    }

    companion object
}
