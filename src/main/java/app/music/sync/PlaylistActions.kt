/*
 * Helpers that post bulletins and open music screens after tracks are added to playlists, plus one
 * that turns file records into a list of fids. Bulletins are only posted when a launch activity
 * exists. The fragment on top at posting time is captured in the tap handlers, and the screen it
 * presents is keyed by the fid of a MusicManager provider. The folder picker sheet reports through
 * the caller's FolderResultCallback when the user selects a folder.
 */
package app.music.sync

import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import app.callback.FolderResultCallback
import app.ui.BulletinHelper
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.music.view.MusicFragment
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.PlayListBottomSheet

object PlaylistActions {

    /**
     * 显示播放列表选择底部弹窗
     */
    private fun showPlayListSheet(
        list: List<FileInfo>?,
        layout: FrameLayout?,
        fragment: BaseFragment,
        callback: FolderResultCallback
    ) {
        // A null list shows no sheet, so the callback is never invoked.
        if (list != null) {
            // Selecting any folder in the sheet makes the callback receive true.
            PlayListBottomSheet(layout, fragment.context, list) { info ->
                reportSuccess(callback, info as FolderInfo)
            }.show()
        }
    }

    /**
     * 打开指定播放列表页面
     */
    private fun openPlayListById(pid: String?, fragment: BaseFragment) {
        val manager = MusicManager.getInstance()
        val provider = manager.getProvider(pid)
        val args = Bundle()
        // checkNotNull throws IllegalStateException when no provider exists for pid, for example
        // when pid matches no folder.
        args.putString("play_list_id", checkNotNull(provider).folderInfo.fid)
        fragment.presentFragment(MusicFragment(args))
    }

    /**
     * 打开我喜欢的音乐页面
     */
    private fun openLikedMusic(fragment: BaseFragment) {
        val manager = MusicManager.getInstance()
        // A null id makes MusicManager pick the first available folder, so this opens whichever
        // folder that is.
        val provider = manager.getProvider(null)
        val args = Bundle()
        args.putString("play_list_id", checkNotNull(provider).folderInfo.fid)
        fragment.presentFragment(MusicFragment(args))
    }

    /**
     * 回调成功结果
     */
    private fun reportSuccess(callback: FolderResultCallback, info: FolderInfo) {
        callback.result(true)
    }

    /**
     * 显示添加成功 Toast
     */
    fun showAddedToast(
        layout: FrameLayout?,
        name: String?,
        pid: String?,
        count: Int?
    ) {
        // With no launch activity, nothing is shown and the count and id are not used.
        if (MainEntranceHelper.getILaunchActivity() != null) {
            val fragment = MainEntranceHelper.getILaunchActivity().getSafeLastFragment()
            // A non-empty name gives a bulletin whose link opens the playlist named by pid;
            // otherwise a plain tip is formatted with count.
            if (!TextUtils.isEmpty(name)) {
                BulletinHelper.postTipsLinkButtonBulletin(
                    R.raw.contact_check,
                    LocaleController.formatString(
                        R.string.LanmerexAddedPlayList, name
                    ),
                    "",
                    3000,
                    { openPlayListById(pid, fragment) },
                    null,
                    layout
                )
            } else {
                BulletinHelper.postSimpleTips(
                    LocaleController.formatString(R.string.LanmerexAddedPlayListNum, count), layout)
            }
        }
    }

    /**
     * 显示添加收藏音乐 Toast
     */
    fun showAddLikeMusicToast(
        layout: FrameLayout?,
        list: List<FileInfo>?,
        resultCallBack: FolderResultCallback
    ) {
        if (MainEntranceHelper.getILaunchActivity() != null) {
            val fragment = MainEntranceHelper.getILaunchActivity().getSafeLastFragment()
            // The link opens the default folder, and the button opens the folder picker for the
            // given list.
            BulletinHelper.postTipsLinkButtonBulletin(
                    R.raw.contact_check,
                    LocaleController.formatString(
                        R.string.LanmerexAddLikeMusic, LocaleController.getString(R.string.my_like_music)
                    ),
                    LocaleController.getString(R.string.LanmerexAddToMusicList),
                    3000,
                    { openLikedMusic(fragment) },
                    { showPlayListSheet(list, layout, fragment, resultCallBack) },
                    layout
            )
        }
    }

    /**
     * 显示简单 Toast
     */
    fun showToast(
        layout: FrameLayout?,
        str: String,
        b: Boolean?
    ) {
        // The text and flag are passed to BulletinHelper unchanged.
        BulletinHelper.postSimpleTips(str, layout, b)
    }

    /**
     * 将文件列表转为 fid 列表
     */
    fun collectFids(fileInfoList: List<FileInfo?>): List<String> {
        // Null entries and entries with a null or empty fid are skipped, and order and duplicates
        // are kept: [a, null, a] gives [a, a].
        val fids = ArrayList<String>()
        for (info in fileInfoList) {
            if (info != null && !TextUtils.isEmpty(info.fid)) {
                fids.add(info.fid!!)
            }
        }
        return fids
    }
}
