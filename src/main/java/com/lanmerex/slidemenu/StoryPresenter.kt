/*
 * Builds the slide menu's story list and handles taps on its entries, opening the story viewer,
 * the story recorder or a premium hint. refreshStoryData puts a StoryPostBean header into the list
 * model, then one StoryItem per dialog with stories, with the user's own entry first. The same
 * storyIds list is read again by hasUnreadStories and openStoryForCell to decide which dialogs the
 * viewer pages through and where it starts. openStoryForCell can defer the opening until the story
 * file is loaded, and keeps that pending load in globalCancelable so a later tap or destroy can
 * cancel it.
 */
package com.lanmerex.slidemenu

import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.style.ClickableSpan

import com.lanmerex.TmExApp.adapter.ListModel
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.story.StoryCellV2
import com.lanmerex.story.StoryItem
import com.lanmerex.story.StoryPostBean
import com.lanmerex.story.StoryViewerFragment
import com.lanmerex.util.startFragment

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.BotWebViewVibrationEffect
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.tl.TL_stories
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet
import org.telegram.ui.Components.TypefaceSpan
import org.telegram.ui.PremiumPreviewFragment
import org.telegram.ui.Stories.StoriesController
import org.telegram.ui.Stories.StoriesListPlaceProvider
import org.telegram.ui.Stories.StoriesUtilities
import org.telegram.ui.Stories.StoryViewer
import org.telegram.ui.Stories.recorder.HintView2
import org.telegram.ui.Stories.recorder.StoryRecorder

class StoryPresenter {

    /**
     * Backs the adapter; after a refresh it holds the header at index 0, followed by the entries
     * from storyIds.
     */
    private var listModel: ListModel<Any> = ListModel(ArrayList())

    /**
     * The one pending story-file load started by openStoryForCell; it is cancelled before a new
     * one starts and in destroy.
     */
    private var globalCancelable: StoriesUtilities.EnsureStoryFileLoadedObject? = null

    /**
     * Dialogs shown in the list, in display order, reused to build the dialog id list handed to
     * the viewer.
     */
    private val storyIds = ArrayList<StoryItem>()

    /**
     * Only read as `type == 1`, to choose the pagination mode passed to loadNextStories and
     * setPaginationParaments.
     */
    private var type = 0

    /**
     * Created lazily by makePremiumHint and reused on later calls.
     */
    private var premiumHint: HintView2? = null

    companion object

    /**
     * Read on every call, so controllers and user ids follow the currently selected account.
     */
    private fun getCurrentAccount(): Int {
        return UserConfig.selectedAccount
    }

    fun getStoriesController(): StoriesController {
        return MessagesController.getInstance(getCurrentAccount()).getStoriesController()
    }

    fun getListModel(): ListModel<Any> {
        return listModel
    }

    /**
     * The list is cleared first and the header goes in before the stories, so repeated refreshes
     * never stack old entries.
     */
    fun refreshStoryData() {
        listModel.clear()
        listModel.add(StoryPostBean())
        addStoryData()
    }

    private fun addStoryData() {
        // Cleared so a refresh rebuilds the list instead of appending duplicates.
        storyIds.clear()
        val controller = getStoriesController()
        val userId = UserConfig.getInstance(getCurrentAccount()).getClientUserId()
        // The own entry also appears while an upload is in progress, even before any story is
        // published.
        if (controller.hasStories(userId) || !Utilities.isNullOrEmpty(controller.getUploadingStories(userId))) {
            storyIds.add(StoryItem(UserConfig.getInstance(getCurrentAccount()).getClientUserId()))
        }
        val array: ArrayList<TL_stories.PeerStories> = controller.getDialogListStories()
        val size = array.size
        for (i in 0 until size) {
            val peerId = DialogObject.getPeerDialogId(array[i].peer)
            // The own dialog is skipped here because it was already added above, which keeps it
            // from appearing twice.
            if (peerId != UserConfig.getInstance(getCurrentAccount()).getClientUserId()) {
                storyIds.add(StoryItem(peerId))
            }
        }
        var currentObjectsCount = storyIds.size
        if (!controller.hasSelfStories()) {
            currentObjectsCount--
        }
        val loadedAllStories = controller.getTotalStoriesCount(false).coerceAtLeast(currentObjectsCount)
        1.coerceAtLeast(loadedAllStories)
        listModel.addAll(storyIds)
    }

    /**
     * The own entry is ignored; returns at the first other dialog with unread stories, and returns
     * false for an empty list.
     */
    fun hasUnreadStories(): Boolean {
        val controller = getStoriesController()
        for (peerId in storyIds) {
            if (peerId.dialogId != UserConfig.getInstance(getCurrentAccount()).getClientUserId()) {
                if (controller.hasUnreadStories(peerId.dialogId)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * openNow runs the opening at once, otherwise only after the story file is loaded;
     * useStoryFragment opens a separate StoryViewerFragment instead of the fragment's in-place
     * StoryViewer.
     */
    fun openStoryForCell(cell: StoryCellV2, openNow: Boolean, useStoryFragment: Boolean) {
        val storiesController = getStoriesController()
        // Tapping the own entry with no own stories opens no viewer; it shows the premium hint
        // when stories are disabled, otherwise the recorder.
        if (cell.isSelf && !storiesController.hasSelfStories()) {
            if (!MessagesController.getInstance(getCurrentAccount()).storiesEnabled()) {
                showPremiumHint()
            } else {
                openStoryRecorder()
            }
            return
        }
        val stories: TL_stories.PeerStories? = storiesController.getStories(cell.dialogId)
        // Nothing happens when the dialog has neither published nor uploading stories.
        if (storiesController.hasStories(cell.dialogId) || storiesController.hasUploadingStories(cell.dialogId)) {
            val userId: Long = cell.dialogId
            // Cancelling the earlier pending load keeps an older tap from opening the viewer after
            // a newer one.
            if ((globalCancelable != null)) {
                globalCancelable!!.cancel()
            }
            globalCancelable = null
            // Captured at tap time; the runnable returns early if that fragment has lost its
            // activity by the time it runs.
            val launchFragment = getHomeFragment()
            val runnable = Runnable {
                if (launchFragment?.getParentActivity() == null) {
                    return@Runnable
                }
                var cellPosition: Int = cell.position
                var self = false
                var unreaded = false
                val dialogIds = ArrayList<Long>()
                // true when any other peer still has unread stories
                var hasUnread = false
                for (peerId in storyIds) {
                    if (peerId.dialogId != UserConfig.getInstance(getCurrentAccount()).getClientUserId()) {
                        if (storiesController.hasUnreadStories(peerId.dialogId)) {
                            hasUnread = true
                            break
                        }
                    }
                }
                // There are three cases: the own entry opens alone when others have unread stories
                // or it is the only entry; another entry with unread stories pages only through
                // unread dialogs; otherwise every dialog with stories is included.
                if (cell.isSelf && (hasUnread || storyIds.size == 1)) {
                    dialogIds.add(cell.dialogId)
                    self = true
                } else if (!cell.isSelf && storiesController.hasUnreadStories(cell.dialogId)) {
                    val idsSize = storyIds.size
                    // Remaps the tapped position into the filtered list; e.g. with entries [self,
                    // A, B, C], where only A and C are unread, tapping C gives dialogIds [A, C]
                    // and cellIndex 1.
                    var cellIndex = cellPosition
                    for (i in 0 until idsSize) {
                        val peerId = storyIds[i].dialogId
                        if ((!cell.isSelf && storiesController.hasUnreadStories(peerId))) {
                            dialogIds.add(peerId)
                        }
                        if (peerId == cell.dialogId) {
                            cellIndex = dialogIds.size - 1
                        }
                    }
                    cellPosition = cellIndex
                    unreaded = true
                } else {
                    // Every entry without stories at or before the tapped index shifts the start
                    // back by one; e.g. [self without stories, A, B], tapping B at 2 gives [A, B]
                    // and position 1.
                    val idsSize = storyIds.size
                    val tappedIndex = cellPosition
                    for (i in 0 until idsSize) {
                        if (storiesController.hasStories(storyIds[i].dialogId)) {
                            dialogIds.add(storyIds[i].dialogId)
                        } else if (i <= tappedIndex) {
                            cellPosition--
                        }
                    }
                }
                // These copies are captured by the lambdas below.
                var finalCellPosition = cellPosition
                var fragmentSelf = self
                var fragmentUnread = unreaded
                // The fragment receives the same dialog list, start position and self/unread flags
                // that the in-place viewer gets.
                if (useStoryFragment) {
                    val storyFragmentArguments = Bundle()
                    storyFragmentArguments.putLong("startFromDialogId", userId)
                    storyFragmentArguments.putBoolean("onlySelfStories", fragmentSelf)
                    storyFragmentArguments.putSerializable("peerIds", dialogIds)
                    storyFragmentArguments.putInt("position", finalCellPosition)
                    storyFragmentArguments.putBoolean("onlyUnreadStories", fragmentUnread)
                    val storiesViewerFragment = StoryViewerFragment(storyFragmentArguments)
                    startFragment(launchFragment!!.getContext(), storiesViewerFragment)
                } else {
                    val storyViewer: StoryViewer? = launchFragment!!.getOrCreateStoryViewer()
                    // Clears the loading flag set when the deferred load started, once the opening
                    // animation is ready.
                    storyViewer?.doOnAnimationReady(Runnable { storiesController.setLoading(userId, false) })
                    storyViewer?.open(launchFragment!!.getContext(), null, dialogIds, cellPosition, null, null, StoriesListPlaceProvider.of(null)
                        .with { captureSurface ->
                            if (fragmentSelf) {
                                return@with
                            }
                            if (captureSurface) {
                                storiesController.loadNextStories(type == 1)
                            }
                        }
                        .setPaginationParaments(type == 1, fragmentUnread, fragmentSelf), false)
                }
            }
            if (openNow) {
                runnable.run()
            } else {
                // The runnable is handed to the loader; the loading state is set only when a
                // cancellable load object comes back.
                val progress: StoriesUtilities.EnsureStoryFileLoadedObject? = StoriesUtilities.ensureStoryFileLoaded(stories, runnable)
                cell.cancellable = progress
                globalCancelable = progress
                if ((globalCancelable != null)) {
                    storiesController.setLoading(cell.dialogId, true)
                }
            }
        }
    }

    /**
     * When the story limit check returns a limit, a limit-reached sheet is shown instead of the
     * recorder; both paths need a current fragment.
     */
    fun openStoryRecorder() {
        val launchFragment = getHomeFragment()
        val limitParams: StoriesController.StoryLimit? = MessagesController.getInstance(getCurrentAccount()).getStoriesController().checkStoryLimit()
        if (limitParams != null) {
            if (launchFragment != null) {
                launchFragment!!.showDialog(LimitReachedBottomSheet(launchFragment!!, launchFragment!!.getContext(), limitParams.getLimitReachedType(), getCurrentAccount(), null))
            }
            return
        }
        if (launchFragment != null) {
            val activity = launchFragment!!.getParentActivity()
            if (activity != null) {
                StoryRecorder.getInstance(activity, getCurrentAccount()).open(StoryRecorder.SourceView(), true)
            }
        }
    }

    /**
     * If the hint is already visible, an error vibration signals the repeated tap before show is
     * called again.
     */
    fun showPremiumHint() {
        makePremiumHint()
        if (premiumHint != null && premiumHint!!.shown()) {
            BotWebViewVibrationEffect.APP_ERROR.vibrate()
        }
        premiumHint?.show()
    }

    /**
     * The last fragment in the launch activity's action bar layout; it may be null.
     */
    private fun getHomeFragment(): BaseFragment? {
        return MainEntranceHelper.getILaunchActivity().getActionBarLayout().getLastFragment()
    }

    /**
     * Built only once, so later calls return the cached hint with its original context and text.
     */
    private fun makePremiumHint(): HintView2? {
        if (premiumHint != null) return premiumHint
        val launchActivity = getHomeFragment()
        premiumHint = HintView2(launchActivity?.getContext(), 1)
            .setBgColor(Theme.getColor(Theme.key_undo_background))
            .setMultilineText(true)
            .setTextAlign(Layout.Alignment.ALIGN_CENTER)
            .setJoint(0f, 29f)

        val string = LocaleController.getString("StoriesPremiumHint2")
        // Newlines are flattened to spaces before the tagged part becomes a link that hides the
        // hint and opens the premium preview.
        val text = AndroidUtilities.replaceSingleTag(string.replace('\n', ' '), Theme.key_undo_cancelColor, 0, Runnable {
            if (premiumHint != null) {
                premiumHint!!.hide()
            }
            launchActivity?.presentFragment(PremiumPreviewFragment("stories"))
        })
        // Only the first clickable span gets the medium typeface.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        if (spans != null && spans.isNotEmpty()) {
            val start = text.getSpanStart(spans[0])
            val end = text.getSpanEnd(spans[0])
            text.setSpan(TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        premiumHint?.apply {
            // The maximum width comes from cutInFancyHalf using the hint's own text paint, so it
            // is computed before the text is set.
            setMaxWidthPx(HintView2.cutInFancyHalf(text, getTextPaint()))
            setText(text)
            setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(24f), AndroidUtilities.dp(8f), 0)
        }
        return premiumHint
    }

    /**
     * Cancels any pending story-file load and drops the reference to it.
     */
    fun destroy() {
        if ((globalCancelable != null)) {
            globalCancelable!!.cancel()
        }
        globalCancelable = null
    }
}
