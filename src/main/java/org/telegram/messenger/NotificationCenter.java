package org.telegram.messenger;

import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Delivers events to observers on the main thread: one instance per account, plus a global one.
 * An observer added or removed while an event is being delivered takes effect once that delivery
 * ends.
 */
public class NotificationCenter {

    private static int totalEvents = 1;

    public static final int updateInterfaces = totalEvents++;
    public static final int emojiLoaded = totalEvents++;
    public static final int userConfigUpdate = totalEvents++;
    public static final int appConfigUpdate = totalEvents++;
    public static final int adMessageFilterSettingChanged = totalEvents++;
    public static final int aiTranslated = totalEvents++;
    public static final int aiTranslatorChange = totalEvents++;
    public static final int applyGroupCallVisibleParticipants = totalEvents++;
    public static final int archiveDialogFilter = totalEvents++;
    public static final int audioDidSent = totalEvents++;
    public static final int blurGlassResourcesRecreate = totalEvents++;
    public static final int caMarkUpdate = totalEvents++;
    public static final int chatInfoDidLoad = totalEvents++;
    public static final int chatListTitleChanged = totalEvents++;
    public static final int clickSearchTabMore = totalEvents++;
    public static final int closeChats = totalEvents++;
    public static final int closePhoto = totalEvents++;
    public static final int closeProfileActivity = totalEvents++;
    public static final int configLoaded = totalEvents++;
    public static final int contactsDidLoad = totalEvents++;
    public static final int contactsImported = totalEvents++;
    public static final int customDialogFilterArchiveChange = totalEvents++;
    public static final int dialogFiltersUpdated = totalEvents++;
    public static final int dialogIsTranslatable = totalEvents++;
    public static final int dialogSync = totalEvents++;
    public static final int dialogTranslate = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    public static final int didCloseDialog = totalEvents++;
    public static final int didReceiveNewMessages = totalEvents++;
    public static final int didSetNewTheme = totalEvents++;
    public static final int didSetOrRemoveTwoStepPassword = totalEvents++;
    public static final int didUpdateConnectionState = totalEvents++;
    public static final int didUpdateCurrentNetworkInfo = totalEvents++;
    public static final int enableShowScoreDialog = totalEvents++;
    public static final int evravioMessageStateUpdated = totalEvents++;
    public static final int exploreTranslateSetting = totalEvents++;
    public static final int fileLoadFailed = totalEvents++;
    public static final int fileLoadProgressChanged = totalEvents++;
    public static final int fileLoaded = totalEvents++;
    public static final int groupCallUpdated = totalEvents++;
    public static final int groupCallVisibilityChanged = totalEvents++;
    public static final int groupStickersDidLoad = totalEvents++;
    public static final int languageChange = totalEvents++;
    public static final int loadingMessagesFailed = totalEvents++;
    public static final int mainUserInfoChanged = totalEvents++;
    public static final int mdTranslateControllerStart = totalEvents++;
    public static final int mediaCountDidLoad = totalEvents++;
    public static final int mediaDidLoad = totalEvents++;
    public static final int messageFilterConfigChanged = totalEvents++;
    public static final int messagePlayingDidReset = totalEvents++;
    public static final int messagePlayingDidStart = totalEvents++;
    public static final int messagePlayingGoingToStop = totalEvents++;
    public static final int messagePlayingPlayStateChanged = totalEvents++;
    public static final int messagePlayingProgressDidChanged = totalEvents++;
    public static final int messageReceivedByServer = totalEvents++;
    public static final int messageTranslated = totalEvents++;
    public static final int messageTranslating = totalEvents++;
    public static final int messagesDeleted = totalEvents++;
    public static final int messagesDidLoad = totalEvents++;
    public static final int musicListProviderLightUpdate = totalEvents++;
    public static final int navigationContactTabCloseChange = totalEvents++;
    public static final int navigationDiscoverTabCloseChange = totalEvents++;
    public static final int needCheckSystemBarColors = totalEvents++;
    public static final int needDeleteBusinessLink = totalEvents++;
    public static final int needDeleteDialog = totalEvents++;
    public static final int needSetDayNightTheme = totalEvents++;
    public static final int notifySpeedChangeAction = totalEvents++;
    public static final int openBoostForUsersDialog = totalEvents++;
    public static final int openBottomSheet = totalEvents++;
    public static final int preTranslatorChange = totalEvents++;
    public static final int privacyRulesUpdated = totalEvents++;
    public static final int proxySettingsChanged = totalEvents++;
    public static final int recentDialogUpdate = totalEvents++;
    public static final int refreshChannelSelectCount = totalEvents++;
    public static final int refreshFeedVideo = totalEvents++;
    public static final int refreshSettingAccount = totalEvents++;
    public static final int refreshSystemBarColor = totalEvents++;
    public static final int reloadHints = totalEvents++;
    public static final int reloadInterface = totalEvents++;
    public static final int remarkDataNotify = totalEvents++;
    public static final int replaceMessagesObjects = totalEvents++;
    public static final int requestSessionUpdate = totalEvents++;
    public static final int resolveLanguage = totalEvents++;
    public static final int savedMessagesDialogsUpdate = totalEvents++;
    public static final int selectTab = totalEvents++;
    public static final int showBulletin = totalEvents++;
    public static final int showStoryEntryChange = totalEvents++;
    public static final int starBalanceUpdated = totalEvents++;
    public static final int stickersDidLoad = totalEvents++;
    public static final int storiesListUpdated = totalEvents++;
    public static final int storiesUpdated = totalEvents++;
    public static final int storyViewerClose = totalEvents++;
    public static final int suggestedLangpack = totalEvents++;
    public static final int timelineTranslate = totalEvents++;
    public static final int timelineTranslateSetting = totalEvents++;
    public static final int timelineTranslating = totalEvents++;
    public static final int topicsDidLoaded = totalEvents++;
    public static final int translateShowTypeChange = totalEvents++;
    public static final int translatorChange = totalEvents++;
    public static final int unreadSummaryEntryStateChanged = totalEvents++;
    public static final int updateMusicStatus = totalEvents++;
    public static final int updatePlayList = totalEvents++;
    public static final int updateSearchSettings = totalEvents++;
    public static final int uploadLogNotify = totalEvents++;
    public static final int userDidLoad = totalEvents++;
    public static final int userEmojiStatusUpdated = totalEvents++;
    public static final int userInfoDidLoad = totalEvents++;
    public static final int userLabelUpdated = totalEvents++;
    public static final int videoFilterUpdate = totalEvents++;
    public static final int videoSpeedChange = totalEvents++;
    public static final int voiceMuteChange = totalEvents++;
    public static final int voiceTranscriptionUpdate = totalEvents++;
    public static final int waitDownload = totalEvents++;
    public static final int waitDownloadDelete = totalEvents++;
    public static final int walletTransactionsUpdate = totalEvents++;
    public static final int walletUpdate = totalEvents++;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    public static final int MAX_ACCOUNTS = 16;

    private static final NotificationCenter[] Instance = new NotificationCenter[MAX_ACCOUNTS];
    private static volatile NotificationCenter globalInstance;

    private final int currentAccount;
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> removeAfterBroadcast = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> addAfterBroadcast = new SparseArray<>();
    private int broadcasting = 0;

    public static NotificationCenter getInstance(int num) {
        NotificationCenter localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationCenter(num);
                }
            }
        }
        return localInstance;
    }

    public static NotificationCenter getGlobalInstance() {
        NotificationCenter localInstance = globalInstance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = globalInstance;
                if (localInstance == null) {
                    globalInstance = localInstance = new NotificationCenter(-1);
                }
            }
        }
        return localInstance;
    }

    public NotificationCenter(int account) {
        currentAccount = account;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public void postNotificationName(final int id, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        if (!isAllowedDuringAnimation(id)) {
            delayedPosts.add(new DelayedPost(id, args));
            return;
        }
        broadcasting++;
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null && !objects.isEmpty()) {
            for (int a = 0; a < objects.size(); a++) {
                objects.get(a).didReceivedNotification(id, currentAccount, args);
            }
        }
        ArrayList<WeakReference<NotificationCenterDelegate>> weak = weakObservers.get(id);
        if (weak != null && !weak.isEmpty()) {
            for (int a = 0; a < weak.size(); a++) {
                NotificationCenterDelegate observer = weak.get(a).get();
                if (observer != null) {
                    observer.didReceivedNotification(id, currentAccount, args);
                }
            }
        }
        broadcasting--;
        if (broadcasting == 0) {
            for (int a = 0; a < removeAfterBroadcast.size(); a++) {
                int key = removeAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : removeAfterBroadcast.get(key)) {
                    removeObserver(observer, key);
                }
            }
            removeAfterBroadcast.clear();
            for (int a = 0; a < addAfterBroadcast.size(); a++) {
                int key = addAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : addAfterBroadcast.get(key)) {
                    addObserver(observer, key);
                }
            }
            addAfterBroadcast.clear();
            for (int a = 0; a < addWeakAfterBroadcast.size(); a++) {
                int key = addWeakAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : addWeakAfterBroadcast.get(key)) {
                    addWeakObserver(observer, key);
                }
            }
            addWeakAfterBroadcast.clear();
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            pending(addAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = pending(observers, id);
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            pending(removeAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
        ArrayList<WeakReference<NotificationCenterDelegate>> weak = weakObservers.get(id);
        if (weak != null) {
            for (int a = weak.size() - 1; a >= 0; a--) {
                NotificationCenterDelegate o = weak.get(a).get();
                if (o == null || o == observer) {
                    weak.remove(a);
                }
            }
        }
    }

    public boolean hasObservers(int id) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null && !objects.isEmpty()) {
            return true;
        }
        ArrayList<WeakReference<NotificationCenterDelegate>> weak = weakObservers.get(id);
        if (weak != null) {
            for (int a = 0; a < weak.size(); a++) {
                if (weak.get(a).get() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ArrayList<NotificationCenterDelegate> pending(SparseArray<ArrayList<NotificationCenterDelegate>> map, int id) {
        ArrayList<NotificationCenterDelegate> list = map.get(id);
        if (list == null) {
            map.put(id, list = new ArrayList<>());
        }
        return list;
    }

    private final SparseArray<ArrayList<WeakReference<NotificationCenterDelegate>>> weakObservers = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> addWeakAfterBroadcast = new SparseArray<>();

    /**
     * Adds an observer that this centre holds only weakly: once nothing else keeps the observer, it
     * stops receiving events and its entry is dropped. Added during a broadcast, it takes effect
     * once that delivery ends, like addObserver.
     */
    public void addWeakObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            pending(addWeakAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<WeakReference<NotificationCenterDelegate>> weak = weakObservers.get(id);
        if (weak == null) {
            weakObservers.put(id, weak = new ArrayList<>());
        }
        for (int a = weak.size() - 1; a >= 0; a--) {
            NotificationCenterDelegate o = weak.get(a).get();
            if (o == null) {
                weak.remove(a);
            } else if (o == observer) {
                return;
            }
        }
        weak.add(new WeakReference<>(observer));
    }

    private static final class DelayedPost {
        final int id;
        final Object[] args;

        DelayedPost(int id, Object[] args) {
            this.id = id;
            this.args = args;
        }
    }

    private final SparseArray<int[]> animationsInProgress = new SparseArray<>();
    private final ArrayList<DelayedPost> delayedPosts = new ArrayList<>();
    private final ArrayList<Runnable> idleRunnables = new ArrayList<>();
    private int animationIndex;

    /**
     * Marks an animation as running until onAnimationFinish is called with the returned index.
     * While any animation runs, events other than the allowed ones are held back and delivered in
     * their order when the last animation ends. oldIndex, when still running, is finished first.
     */
    public int setAnimationInProgress(int oldIndex, int[] allowedNotifications, boolean stopHeavyOperations) {
        if (oldIndex >= 0) {
            onAnimationFinish(oldIndex);
        }
        int index = animationIndex++;
        animationsInProgress.put(index, allowedNotifications != null ? allowedNotifications : new int[0]);
        return index;
    }

    public int setAnimationInProgress(int oldIndex, int[] allowedNotifications) {
        return setAnimationInProgress(oldIndex, allowedNotifications, true);
    }

    public boolean isAnimationInProgress() {
        return animationsInProgress.size() > 0;
    }

    public void onAnimationFinish(int index) {
        if (animationsInProgress.indexOfKey(index) < 0) {
            return;
        }
        animationsInProgress.remove(index);
        if (animationsInProgress.size() == 0) {
            runDelayedNotifications();
        }
    }

    /** Runs the runnable now when no animation is running, else once the last one ends. */
    public void doOnIdle(Runnable runnable) {
        if (isAnimationInProgress()) {
            idleRunnables.add(runnable);
        } else {
            runnable.run();
        }
    }

    private boolean isAllowedDuringAnimation(int id) {
        for (int a = 0; a < animationsInProgress.size(); a++) {
            int[] allowed = animationsInProgress.valueAt(a);
            boolean found = false;
            for (int allowedId : allowed) {
                if (allowedId == id) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private void runDelayedNotifications() {
        if (!delayedPosts.isEmpty()) {
            ArrayList<DelayedPost> posts = new ArrayList<>(delayedPosts);
            delayedPosts.clear();
            for (DelayedPost post : posts) {
                postNotificationName(post.id, post.args);
            }
        }
        if (!idleRunnables.isEmpty() && !isAnimationInProgress()) {
            ArrayList<Runnable> runnables = new ArrayList<>(idleRunnables);
            idleRunnables.clear();
            for (Runnable r : runnables) {
                r.run();
            }
        }
    }

    /**
     * Redraws the view each time emoji images finish loading (the global emojiLoaded event), for
     * as long as the view is attached to a window.
     */
    public static void listenEmojiLoading(View view) {
        if (view == null) {
            return;
        }
        NotificationCenterDelegate delegate = (id, account, args) -> {
            if (id == emojiLoaded && view.isShown()) {
                view.invalidate();
            }
        };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                getGlobalInstance().addObserver(delegate, emojiLoaded);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                getGlobalInstance().removeObserver(delegate, emojiLoaded);
            }
        });
        if (view.isAttachedToWindow()) {
            getGlobalInstance().addObserver(delegate, emojiLoaded);
        }
    }

    /** A message could not be sent: (random id, dialog id, TL_error or null). */
    public static final int messageSendError = totalEvents++;

    /** The account was logged out (performLogout): its user and saved settings are gone. */
    public static final int appDidLogout = totalEvents++;

    /**
     * In-chat search moved to a result: (guid, message id or 0 when none, result index, result
     * count, dialog id, end of results reached). Posted by MediaDataController.searchMessagesInChat.
     */
    public static final int chatSearchResultsAvailable = totalEvents++;

    /**
     * A download left the wait queue and started (DownloadManager's pump); the wait-queue screen and
     * the download lists reload.
     */
    public static final int waitDownload2Download = totalEvents++;

    /** A poll's results (or options) changed: (poll id, the poll or null when only results changed, its results). */
    public static final int didUpdatePollResults = totalEvents++;
}
