/*
 * Shows short toast-style tips after music is added to playlists, with actions that open a
 * playlist screen or a bottom sheet for picking a folder. The public tip methods take the last
 * fragment of the registered launch activity and do nothing when no activity is registered. The
 * toast actions resolve playlists through the current account's PlayListManager and push a
 * MusicFragment that receives the folder id under "play_list_id". A folder picked in the sheet is
 * reported to the caller's ResultCallback2.
 */
package app.music.sync

import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import toast.DownloadToast
import app.util.ResultCallback2
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.music.view.MusicFragment
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.Components.PlayListBottomSheet

object PlayListHelper {
    private fun showPlayListSheet(
        list: List<FolderInfo?>?,
        layout: FrameLayout?,
        fragment: BaseFragment,
        callback: ResultCallback2
    ) {
        // A null list means no sheet is built and nothing is shown.
        val sheet: BottomSheet? = if (list != null) {
            PlayListBottomSheet(layout, fragment.context, list) { info ->
                notifyResult(callback, info)
            }
        } else {
            null
        }
        sheet?.show()
    }

    /**
     * The picked folder is not forwarded; the callback only receives true.
     */
    private fun notifyResult(callback: ResultCallback2, info: FolderInfo?) {
        callback.result(true)
    }

    /**
     * checkNotNull throws IllegalStateException when no folder in the current account matches
     * playListId.
     */
    private fun openPlayList(playListId: String?, fragment: BaseFragment) {
        val provider = PlayListManager.currentInstance.getProvider(playListId)
        val args = Bundle()
        args.putString("play_list_id", checkNotNull(provider).folderInfo.fid)
        val musicFragment = MusicFragment(args)
        fragment.presentFragment(musicFragment)
    }

    /**
     * A null folder id makes PlayListManager pick the account's default folder, so this throws the
     * same way when no default folder exists.
     */
    private fun openDefaultPlayList(fragment: BaseFragment) {
        val provider = PlayListManager.currentInstance.getProvider(null)
        val args = Bundle()
        args.putString("play_list_id", checkNotNull(provider).folderInfo.fid)
        val musicFragment = MusicFragment(args)
        fragment.presentFragment(musicFragment)
    }

    /**
     * A non-empty name gets a 3000 ms toast whose action opens that playlist. Otherwise a plain
     * tip shows only the count. The fragment is read once when the tip is shown and captured by
     * the action.
     */
    fun showAddedToPlayList(
        layout: FrameLayout?,
        playListName: String?,
        playListId: String?,
        count: Int?
    ) {
        if (MainEntranceHelper.iLaunchActivity != null) {
            val fragment = MainEntranceHelper.iLaunchActivity!!.safeLastFragment
            if (!TextUtils.isEmpty(playListName)) {
                DownloadToast.showWithAction(
                    R.raw.contact_check,
                    LocaleController.formatString(R.string.LanmerexAddedPlayList, playListName),
                    "",
                    3000,
                    { openPlayList(playListId, fragment) },
                    null,
                    layout
                )

            } else {
                DownloadToast.showTip(
                    LocaleController.formatString(
                        R.string.LanmerexAddedPlayListNum,
                        count
                    ), layout
                )
            }
        }
    }

    /**
     * The first toast action opens the default playlist. The second opens the folder picker over
     * list, whose result goes to resultCallBack.
     */
    fun showAddLikeMusicTip(
        layout: FrameLayout?,
        list: List<FolderInfo?>?,
        resultCallBack: ResultCallback2
    ) {
        if (MainEntranceHelper.iLaunchActivity != null) {
            val fragment = MainEntranceHelper.iLaunchActivity!!.safeLastFragment
            DownloadToast.showWithAction(
                R.raw.contact_check,
                LocaleController.formatString(
                    R.string.LanmerexAddLikeMusic,
                    LocaleController.getString(R.string.my_like_music)
                ),
                LocaleController.getString(R.string.LanmerexAddToMusicList),
                3000,
                { openDefaultPlayList(fragment) },
                { showPlayListSheet(list, layout, fragment, resultCallBack) },
                layout
            )
        }
    }

    fun showTip(layout: FrameLayout?, str: String, flag: Boolean?) {
        DownloadToast.showTip(str, layout, flag)
    }

    /**
     * Order and duplicates are kept. Null entries and entries with a null or empty fid are
     * dropped, so files with fids "a", null entry and "" yield ["a"].
     */
    fun collectFids(fileInfoList: MutableList<FileInfo?>): List<String?> {
        val ids: MutableList<String?> = ArrayList()
        for (info in fileInfoList) {
            if (info != null && !TextUtils.isEmpty(info.fid)) {
                ids.add(info.fid)
            }
        }
        return ids
    }
}
