package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerex.common.MainEntranceHelper;

import com.lanmerex.slidemenu.SlideMenuView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import launch.ILaunchActivity;

/**
 * The launcher activity: hosts the program's fragment stack in one full-screen container.
 */
public class LaunchActivity extends AppCompatActivity implements ILaunchActivity {

    public static LaunchActivity instance;

    /** A host NAME.t.me: group 1 is NAME, read as the link https://t.me/NAME. */
    public static final Pattern PREFIX_T_ME_PATTERN = Pattern.compile("^(?:https?://)?([0-9a-z_-]+)\\.t\\.me", Pattern.CASE_INSENSITIVE);

    protected FrameLayout frameLayout;
    protected ActionBarLayout actionBarLayout;
    protected DrawerLayoutContainer drawerLayoutContainer;
    private final List<BaseFragment> mainFragmentsStack = new ArrayList<>();
    protected int currentAccount = UserConfig.selectedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        actionBarLayout = (ActionBarLayout) INavigationLayout.create(this, true);
        actionBarLayout.setFragmentStack(mainFragmentsStack);
        // the stack lies in the drawer container, with the drawer (SlideMenuView) sliding in over it
        drawerLayoutContainer = new DrawerLayoutContainer(this);
        frameLayout.addView(drawerLayoutContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        drawerLayoutContainer.setParentActionBarLayout(actionBarLayout);
        SlideMenuView slideMenuView = new SlideMenuView(this, null, 0);
        slideMenuView.setDrawerLayoutContainer(drawerLayoutContainer);
        drawerLayoutContainer.setDrawerLayout(slideMenuView);
        currentAccount = UserConfig.selectedAccount;
        MainEntranceHelper.addILaunchActivity(this);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) NotificationCenter.getInstance(a).addObserver(logoutObserver, NotificationCenter.appDidLogout);
        // a profile refresh of the account's settings posts uploadLogNotify
        NotificationCenter.getGlobalInstance().addObserver(uploadLogObserver, NotificationCenter.uploadLogNotify);
        NotificationCenter.getGlobalInstance().addObserver(scoreObserver, NotificationCenter.enableShowScoreDialog);
        NotificationCenter.getGlobalInstance().addObserver(bulletinObserver, NotificationCenter.showBulletin);
        // the own user (the settings card, Saved Messages) and the home's contacts page the account's contacts
        if (UserConfig.getInstance(currentAccount).isClientActivated()) {
            org.telegram.messenger.MessagesController.getInstance(currentAccount).loadCurrentUser();
            org.telegram.messenger.ContactsController.getInstance(currentAccount).loadContacts(false, 0);
            // its privacy rules (the contact privacy page shows their summaries from the cache)
            org.telegram.messenger.ContactsController.getInstance(currentAccount).loadPrivacySettings();
            // and its installed sticker sets (a new chat's greeting sticker comes from them)
            org.telegram.messenger.MediaDataController.getInstance(currentAccount).loadStickers(org.telegram.messenger.MediaDataController.TYPE_IMAGE);
        }
        presentHome();
        handleIntent(getIntent());
        syncWithBackend();
        // the startup helper that activates the fetched Remote Config (showGroupDialog, the style capture's timeout)
        app.db.migration.ReLoginDialogHelper.INSTANCE.fetchRemoteConfig(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Takes the intents the manifest declares: ACTION_VIEW tg://resolve?domain=NAME and t.me/NAME
     * links open that peer's chat; ACTION_SEND with text opens the chat picker, and the picked chat
     * gets the text (a shared vCard: the contact's card). Returns whether the intent was one of these.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (openMessageLink(intent.getData())) {
                return true;
            }
            if (openStickerSetLink(intent.getData())) {
                return true;
            }
            if (openPrivatePostLink(intent.getData())) {
                return true;
            }
            String username = usernameOf(intent.getData());
            if (username == null) {
                return false;
            }
            String startGroup = intent.getData().isHierarchical() ? intent.getData().getQueryParameter("startgroup") : null;
            if (startGroup != null) {
                resolveBotForGroup(username, startGroup);
                return true;
            }
            pendingVoiceChat = intent.getData().isHierarchical() ? intent.getData().getQueryParameter("voicechat") : null;
            pendingComment = commentOf(intent.getData());
            resolveAndOpen(username);
            return true;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            TLRPC.User contact = contactOfShare(intent);
            if (contact != null) {
                openContactSharePicker(contact);
                return true;
            }
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            openSharePicker(text.toString());
            return true;
        }
        return false;
    }

    /** The username of tg://resolve?domain=NAME, https://t.me/NAME[/POST] or https://NAME.t.me, else null. */
    private static String usernameOf(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        String scheme = uri.getScheme().toLowerCase();
        String name = null;
        if ("tg".equals(scheme)) {
            if ("resolve".equalsIgnoreCase(uri.getHost())) {
                name = uri.getQueryParameter("domain");
            }
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
            java.util.regex.Matcher matcher = PREFIX_T_ME_PATTERN.matcher(host);
            if (matcher.find() && !"www".equals(matcher.group(1))) {
                name = matcher.group(1);
            } else if ("t.me".equals(host)) {
                List<String> segments = uri.getPathSegments();
                if (!segments.isEmpty()) {
                    name = segments.get(0);
                }
            }
        }
        if (name != null && name.startsWith("@")) {
            name = name.substring(1);
        }
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** Resolves a username on the server, stores the users/chats it returns and opens the peer's chat (a forum: its topics). */
    private void resolveAndOpen(String username) {
        int account = currentAccount;
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = username;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (error != null || !(response instanceof TLRPC.TL_contacts_resolvedPeer) || ((TLRPC.TL_contacts_resolvedPeer) response).peer == null) {
                BulletinFactory.showError(LocaleController.getString(R.string.NoUsernameFound));
                return;
            }
            TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
            MessagesController controller = MessagesController.getInstance(account);
            controller.putUsers(res.users, false);
            controller.putChats(res.chats, false);
            long dialogId = DialogObject.getPeerDialogId(res.peer);
            TLRPC.Chat chat = dialogId < 0 ? controller.getChat(-dialogId) : null;
            if (chat != null && pendingVoiceChat != null) {
                joinGroupCall(dialogId, pendingVoiceChat);
            } else if (chat != null && pendingComment != null) {
                openComment(chat, pendingComment[0], pendingComment[1]);
            } else if (chat != null && chat.forum) {
                // A forum opens on its list of topics.
                Bundle args = new Bundle();
                args.putLong("chat_id", chat.id);
                presentFragment(new TopicsFragment(args));
            } else {
                presentFragment(ChatActivity.of(dialogId));
            }
        }));
    }

    /** Opens the chat picker; the picked chat gets the shared text and opens in the picker's place. */
    private void openSharePicker(String text) {
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate(new LaunchDialogsDelegate(this, false, currentAccount, text));
        presentFragment(picker);
    }

    /**
     * Starts the stack with the program's home screen (IMainEntrance.newHomeFragment); while the
     * home shell is not built, with the chat list, the home's first tab.
     */
    private void presentHome() {
        BaseFragment home = MainEntranceHelper.newHomeFragment();
        if (home == null) {
            home = new DialogsActivity(null);
        }
        actionBarLayout.presentFragment(home, false, true);
        checkSystemBarColors(true, true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        actionBarLayout.onResume();
        new com.lanmerex.download.ResumeDownloadHelper().tryResumeDownload(this);
        com.lanmerex.widget.ScoreDialog.Companion.getController().enterApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        actionBarLayout.onPause();
        com.lanmerex.widget.ScoreDialog.Companion.getController().exitApp();
    }

    @Override
    protected void onDestroy() {
        MainEntranceHelper.removeILaunchActivity(this);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) NotificationCenter.getInstance(a).removeObserver(logoutObserver, NotificationCenter.appDidLogout);
        NotificationCenter.getGlobalInstance().removeObserver(uploadLogObserver, NotificationCenter.uploadLogNotify);
        NotificationCenter.getGlobalInstance().removeObserver(scoreObserver, NotificationCenter.enableShowScoreDialog);
        NotificationCenter.getGlobalInstance().removeObserver(bulletinObserver, NotificationCenter.showBulletin);
        if (actionBarLayout != null) {
            actionBarLayout.removeAllFragments();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Back goes to the shown fragment and closes it; with one fragment left the activity closes. */
    @Override
    public void onBackPressed() {
        if (actionBarLayout == null || !actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public INavigationLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public BaseFragment getLastFragment() {
        return actionBarLayout == null ? null : actionBarLayout.getLastFragment();
    }

    @Override
    public BaseFragment getSafeLastFragment() {
        return actionBarLayout == null ? null : actionBarLayout.getSafeLastFragment();
    }

    @Override
    public void presentFragment(BaseFragment fragment) {
        actionBarLayout.presentFragment(fragment);
    }

    @Override
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return actionBarLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    @Override
    public int getMainFragmentsCount() {
        return mainFragmentsStack.size();
    }

    @Override
    public void clearFragments() {
        actionBarLayout.removeAllFragments();
    }

    @Override
    public int getCurrentAccount() {
        return currentAccount;
    }

    @Override
    public void switchToAccount(int accountIndex, boolean removeAll) {
        if (accountIndex == currentAccount && !removeAll) {
            return;
        }
        UserConfig.selectedAccount = accountIndex;
        currentAccount = accountIndex;
        if (removeAll) {
            actionBarLayout.removeAllFragments();
            presentHome();
        } else {
            actionBarLayout.rebuildAllFragmentViews(false, true);
        }
    }

    private int lastStatusBarFlags;
    private int lastNavigationBarColor;

    @Override
    public void checkSystemBarColors(boolean status, boolean navigation, boolean force) {
        BaseFragment last = getLastFragment();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (status) {
            boolean light = last != null ? last.isLightStatusBar() : !Theme.isCurrentThemeDark();
            int flags = window.getDecorView().getSystemUiVisibility();
            int newFlags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (force || newFlags != lastStatusBarFlags) {
                window.getDecorView().setSystemUiVisibility(newFlags);
                lastStatusBarFlags = newFlags;
            }
        }
        if (navigation && last != null) {
            int color = last.getNavigationBarColor();
            if (force || color != lastNavigationBarColor) {
                window.setNavigationBarColor(color);
                lastNavigationBarColor = color;
            }
        }
    }

    /**
     * Uploads the logs when the account's server setting (logSt2) asks for them; the profile refresh posts before it takes
     * the new profile in, so the upload runs after it.
     */
    private final NotificationCenter.NotificationCenterDelegate uploadLogObserver = (id, account, args) -> AndroidUtilities.runOnUIThread(() -> org.telegram.messenger.LogHelper.INSTANCE.uploadLog(false));

    /**
     * When the shown account logs out (appDidLogout, posted by MessagesController.performLogout),
     * its screens are closed and the app's intro pages (GuideActivity, then the sign-in screen) are shown for it, once the
     * screen that logged out has finished.
     */
    private final NotificationCenter.NotificationCenterDelegate logoutObserver = (id, account, args) -> {
        if (id != NotificationCenter.appDidLogout || account != currentAccount) {
            return;
        }
        AndroidUtilities.runOnUIThread(() -> {
            // another signed-in account takes the place of the one that left; with none left the intro comes
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (UserConfig.getInstance(a).isClientActivated()) {
                    switchToAccount(a, true);
                    return;
                }
            }
            actionBarLayout.removeAllFragments();
            actionBarLayout.presentFragment(new com.lanmerex.guide.GuideActivity(), false, true);
        });
    };

    /**
     * The chats picked for a shared text: each gets the text (and the comment typed in the picker,
     * if any) from the account given, silently when isSilent or when the picker asked to send
     * without sound, at the picker's schedule date. One chat then opens in the picker's place;
     * several close the picker. Returns whether the picker may close.
     */
    public static boolean onShareDialogsSelected(LaunchActivity activity, boolean isSilent, int account, String text, DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        for (MessagesStorage.TopicKey key : dids) {
            ArrayList<String> texts = new ArrayList<>();
            if (!TextUtils.isEmpty(message)) {
                texts.add(message.toString());
            }
            texts.add(text);
            new org.telegram.messenger.MessageSendTask(texts, null, org.telegram.messenger.AccountInstance.getInstance(account), null, key.dialogId, null, null, null, null,
                    !notify || isSilent, scheduleDate, null, 0, 0, null, null, null, null).run();
        }
        if (dids.size() == 1) {
            fragment.presentFragment(ChatActivity.of(dids.get(0).dialogId), true);
        } else {
            fragment.finishFragment();
        }
        return true;
    }

    /** True while the launcher activity is in the foreground (between onResume and onPause). */
    public static boolean isResumed;

    /**
     * At launch, for the signed-in account (the app's backend serves only an activated one): checks
     * that the backend answers (NetworkProbeManager.runProbe, its outcome in the probe metrics) and
     * refreshes the app config from /common/startup_conf (AppConfig posts appConfigUpdate when a part
     * changed). Without an activated account the config refresh stays pending.
     */
    private void syncWithBackend() {
        if (UserConfig.getInstance(currentAccount).isClientActivated()) {
            app.ids.NetworkProbeManager.runProbe();
        }
        com.lanmerex.config.AppConfig.Companion.getInstance().updateOnNetwork(false, null);
    }

    /**
     * tg://openmessage?user_id=ID or ?chat_id=ID (a chat's home-screen shortcut): opens that chat
     * when the account knows it. Returns whether the link was of this kind.
     */
    private boolean openMessageLink(Uri uri) {
        if (uri == null || !"tg".equalsIgnoreCase(uri.getScheme()) || !"openmessage".equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        long dialogId = 0;
        try {
            if (uri.getQueryParameter("user_id") != null) {
                dialogId = Long.parseLong(uri.getQueryParameter("user_id"));
            } else if (uri.getQueryParameter("chat_id") != null) {
                dialogId = -Long.parseLong(uri.getQueryParameter("chat_id"));
            }
        } catch (NumberFormatException e) {
            return true;
        }
        MessagesController controller = MessagesController.getInstance(currentAccount);
        if (dialogId > 0 ? controller.getUser(dialogId) != null : dialogId < 0 && controller.getChat(-dialogId) != null) {
            presentFragment(ChatActivity.of(dialogId));
        }
        return true;
    }

    /**
     * A bot's startgroup link (tg://resolve?domain=BOT&startgroup=PARAM, t.me/BOT?startgroup=PARAM):
     * resolves the bot, then opens the chat picker, whose pick the bot joins (LaunchDialogSelectDelegate).
     */
    private void resolveBotForGroup(String username, String startParam) {
        int account = currentAccount;
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = username;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            TLRPC.User bot = null;
            if (error == null && response instanceof TLRPC.TL_contacts_resolvedPeer) {
                TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                MessagesController.getInstance(account).putUsers(res.users, false);
                MessagesController.getInstance(account).putChats(res.chats, false);
                bot = res.peer != null && res.peer.user_id != 0 ? MessagesController.getInstance(account).getUser(res.peer.user_id) : null;
            }
            if (bot == null || !bot.bot) {
                BulletinFactory.showError(LocaleController.getString(R.string.NoUsernameFound));
                return;
            }
            Bundle args = new Bundle();
            args.putBoolean("onlySelect", true);
            DialogsActivity picker = new DialogsActivity(args);
            picker.setDelegate(new LaunchDialogSelectDelegate(this, startParam, account, bot));
            presentFragment(picker);
        }));
    }

    /**
     * The chat picked for a bot's startgroup link: a basic group gets the bot as a member
     * (messages.addChatUser from the given account; a bot already there counts as added) and its
     * chat opens in the picker's place. Any other pick is refused with a note and the picker stays.
     * Returns whether the picker may close.
     */
    public static boolean onDialogsSelected(LaunchActivity activity, String startParam, int account, TLRPC.User bot, DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty() || bot == null) {
            return false;
        }
        long dialogId = dids.get(0).dialogId;
        MessagesController controller = MessagesController.getInstance(account);
        TLRPC.Chat chat = dialogId < 0 ? controller.getChat(-dialogId) : null;
        if (!(chat instanceof TLRPC.TL_chat)) {
            BulletinFactory.of(fragment).createSimpleBulletin(0, LocaleController.getString(R.string.BotStartGroupPickGroup)).show();
            return false;
        }
        TLRPC.TL_messages_addChatUser req = new TLRPC.TL_messages_addChatUser();
        req.chat_id = chat.id;
        req.user_id = controller.getInputUser(bot);
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null && !"USER_ALREADY_PARTICIPANT".equals(error.text)) {
                BulletinFactory.of(fragment).createSimpleBulletin(0, error.text).show();
                return;
            }
            fragment.presentFragment(ChatActivity.of(dialogId), true);
        }));
        return true;
    }

    /**
     * The same pick made in a picker opened over another (LaunchDialogSelectTopicDelegate): handled
     * as onDialogsSelected, and the first picker closes with it.
     */
    public static boolean onDialogsSelectedFromActivity(LaunchActivity activity, int account, TLRPC.User bot, String startParam, String extraText, DialogsActivity firstPicker, DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        boolean done = onDialogsSelected(activity, startParam, account, bot, fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
        if (done && firstPicker != null && firstPicker != fragment) {
            firstPicker.removeSelfFromStack();
        }
        return done;
    }

    /**
     * The chats picked to share a user with (LaunchUserDialogsDelegate): each gets the text, or the
     * user's t.me link when there is no text, as onShareDialogsSelected sends it.
     */
    public static boolean onUserShareDialogsSelected(LaunchActivity activity, TLRPC.User user, String text, int account, DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        String username = user != null ? org.telegram.messenger.UserObject.getPublicUsername(user) : null;
        String shared = !TextUtils.isEmpty(text) ? text : username != null ? "https://" + MessagesController.getInstance(account).linkPrefix + "/" + username : null;
        if (shared == null) {
            return false;
        }
        return onShareDialogsSelected(activity, false, account, shared, fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    /**
     * The answer to a request a link made to open a chat (LaunchRequestCallback): the link's progress
     * ends; on an error a note shows when showError asks for one; else the users and chats the answer
     * carries are stored and the chat of dialogId opens over fragment (or the top screen), at replyId
     * when given. runnable runs when the answer was handled.
     */
    public static void onLinkRequestResponse(LaunchActivity activity, Runnable runnable, boolean showError, Long dialogId, org.telegram.messenger.browser.Browser.Progress progress, Long topicId, Integer threadId, Integer replyId, byte[] data, BaseFragment fragment, int flags, Bundle extras, org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            if (progress != null) {
                progress.end();
            }
            if (error != null || dialogId == null) {
                if (showError) {
                    BulletinFactory.showError(error != null ? error.text : LocaleController.getString(R.string.NoUsernameFound));
                }
            } else if (!activity.isFinishing()) {
                MessagesController controller = MessagesController.getInstance(activity.currentAccount);
                if (response instanceof TLRPC.messages_Chats) {
                    controller.putChats(((TLRPC.messages_Chats) response).chats, false);
                } else if (response instanceof TLRPC.messages_Messages) {
                    controller.putUsers(((TLRPC.messages_Messages) response).users, false);
                    controller.putChats(((TLRPC.messages_Messages) response).chats, false);
                }
                Bundle args = extras != null ? new Bundle(extras) : new Bundle();
                if (dialogId < 0) {
                    args.putLong("chat_id", -dialogId);
                } else {
                    args.putLong("user_id", dialogId);
                }
                if (replyId != null) {
                    args.putInt("message_id", replyId);
                }
                ChatActivity chat = new ChatActivity(args);
                if (fragment != null) {
                    fragment.presentFragment(chat);
                } else {
                    activity.presentFragment(chat);
                }
            }
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    /** The rating prompt: after 20 minutes in the app (onResume to onPause) DisplayControl asks, and the dialog shows here. */
    private final NotificationCenter.NotificationCenterDelegate scoreObserver = (id, account, args) ->
            com.lanmerex.widget.ScoreDialog.Companion.getController().checkShowDialog(this, null);

    /**
     * A contact picked in the phonebook sheet of a share (LaunchPhonebookDelegate,
     * ContactsShareDelegate): each chat of dids (TopicKey or dialog id) gets the comment, when there
     * is one, then the contact's card (name, then phone) as the chat's attach menu sends it; notify
     * and scheduleDate as the sheet gave them. Then chatActivity, when given, opens in place of the
     * top screen (the picker).
     */
    public static void onPhonebookContactSelected(LaunchActivity activity, ChatActivity chatActivity, ArrayList dids, int flags, int count, CharSequence comment, int index, boolean enabled, TLRPC.User user, boolean notify, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        if (user == null || dids == null) {
            return;
        }
        int account = activity != null ? activity.currentAccount : UserConfig.selectedAccount;
        String card = org.telegram.messenger.UserObject.getUserName(user) + (TextUtils.isEmpty(user.phone) ? "" : "\n+" + user.phone);
        for (Object key : dids) {
            long dialogId = key instanceof MessagesStorage.TopicKey ? ((MessagesStorage.TopicKey) key).dialogId : (Long) key;
            if (!TextUtils.isEmpty(comment)) {
                SendMessagesHelper.SendMessageParams text = SendMessagesHelper.SendMessageParams.of(comment.toString(), dialogId);
                text.notify = notify;
                text.scheduleDate = scheduleDate;
                SendMessagesHelper.getInstance(account).sendMessage(text);
            }
            SendMessagesHelper.SendMessageParams params = SendMessagesHelper.SendMessageParams.of(card, dialogId);
            params.notify = notify;
            params.scheduleDate = scheduleDate;
            SendMessagesHelper.getInstance(account).sendMessage(params);
        }
        if (chatActivity != null && activity != null) {
            activity.presentFragment(chatActivity, true, false);
        }
    }

    /**
     * The contact of a shared vCard (text/x-vcard or text/vcard, as a stream or as the text): its
     * FN (else the N's first and last names) and first TEL; null for any other share or an empty card.
     */
    private TLRPC.User contactOfShare(Intent intent) {
        String type = intent.getType();
        if (type == null || !("text/x-vcard".equalsIgnoreCase(type) || "text/vcard".equalsIgnoreCase(type))) {
            return null;
        }
        String vcard = null;
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            try (java.io.InputStream in = getContentResolver().openInputStream(stream)) {
                vcard = in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (Exception e) {
                org.telegram.messenger.FileLog.e(e);
            }
        } else {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            vcard = text == null ? null : text.toString();
        }
        if (vcard == null) {
            return null;
        }
        String name = null;
        String phone = null;
        for (String line : vcard.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String key = line.substring(0, colon).split(";")[0].trim().toUpperCase();
            String value = line.substring(colon + 1).trim();
            if ("FN".equals(key) && !value.isEmpty()) {
                name = value;
            } else if ("N".equals(key) && name == null) {
                String[] parts = value.split(";", -1);
                name = ((parts.length > 1 ? parts[1] : "") + " " + parts[0]).trim();
            } else if ("TEL".equals(key) && phone == null) {
                phone = value.replaceAll("[^0-9]", "");
            }
        }
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
            return null;
        }
        TLRPC.User user = new TLRPC.TL_user();
        user.first_name = TextUtils.isEmpty(name) ? "" : name;
        user.phone = phone;
        return user;
    }

    /** Opens the chat picker; the picked chats get the shared contact (LaunchPhonebookDelegate), one chat then opens. */
    private void openContactSharePicker(TLRPC.User contact) {
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate((fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment) -> {
            if (dids == null || dids.isEmpty()) {
                return false;
            }
            ChatActivity chat = dids.size() == 1 ? ChatActivity.of(dids.get(0).dialogId) : null;
            new LaunchPhonebookDelegate(this, chat, dids, 0, 0, message, 0, false).didSelectContact(contact, notify, scheduleDate, 0, false, 0);
            if (chat == null) {
                fragment.finishFragment();
            }
            return true;
        });
        presentFragment(picker);
    }

    /**
     * A sticker set's link (tg://addstickers?set=NAME, https://t.me/addstickers/NAME): the set
     * opens in a StickersAlert over the current screen. Returns whether the link was of this kind.
     */
    private boolean openStickerSetLink(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String name = null;
        if ("tg".equalsIgnoreCase(uri.getScheme()) && "addstickers".equalsIgnoreCase(uri.getHost())) {
            name = uri.getQueryParameter("set");
        } else if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && "t.me".equalsIgnoreCase(uri.getHost())) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() < 2 || !"addstickers".equalsIgnoreCase(segments.get(0))) {
                return false;
            }
            name = segments.get(1);
        } else {
            return false;
        }
        if (!TextUtils.isEmpty(name)) {
            TLRPC.TL_inputStickerSetShortName input = new TLRPC.TL_inputStickerSetShortName();
            input.short_name = name;
            new org.telegram.ui.Components.StickersAlert(this, getLastFragment(), input).show();
        }
        return true;
    }

    /** The voicechat parameter of the link being resolved (t.me/NAME?voicechat[=HASH]); null for other links. */
    private String pendingVoiceChat;

    /**
     * A voice chat's link (t.me/NAME?voicechat, tg://resolve?domain=NAME&voicechat) resolved to a
     * chat: its call is loaded, then the chat opens and its running call is joined (JoinGroupCallback).
     */
    private void joinGroupCall(long dialogId, String hash) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        Bundle args = new Bundle();
        args.putLong("chat_id", -dialogId);
        controller.getGroupCall(-dialogId, true, () -> controller.ensureMessagesLoaded(dialogId, 0,
                new com.lanmerex.slidemenu.JoinGroupCallback(this, () -> { }, hash, getLastFragment(), dialogId, null, args)));
    }

    /** The activity's stack of screens (JoinGroupCallback reads the top one). */
    public static java.util.List<BaseFragment> getFragmentStack(LaunchActivity activity) {
        return activity.getActionBarLayout().getFragmentStack();
    }

    public static int getCurrentAccount(LaunchActivity activity) {
        return activity.currentAccount;
    }

    /** The post and comment ids of the link being resolved (t.me/NAME/POST?comment=ID); null for other links. */
    private int[] pendingComment;

    private static int[] commentOf(Uri uri) {
        if (!uri.isHierarchical() || uri.getQueryParameter("comment") == null || uri.getPathSegments().size() < 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(uri.getPathSegments().get(1)), Integer.parseInt(uri.getQueryParameter("comment"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A comment's link resolved to its channel: the post's discussion (messages.getDiscussionMessage,
     * answered in DiscussionRequestDelegate) opens at the comment; a post without one opens the channel at the post.
     */
    private void openComment(TLRPC.Chat chat, int postId, int commentId) {
        TLRPC.TL_messages_getDiscussionMessage req = new TLRPC.TL_messages_getDiscussionMessage();
        req.peer = MessagesController.getInputPeer(chat);
        req.msg_id = postId;
        Bundle args = new Bundle();
        args.putLong("chat_id", chat.id);
        args.putInt("message_id", postId);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new DiscussionRequestDelegate(this, currentAccount, chat, -chat.id, postId, commentId,
                null, null, null, null, 0, 0, req, () -> presentFragment(new ChatActivity(args))));
    }

    /**
     * The answer to a comment link's messages.getDiscussionMessage: the users and chats it carries are
     * stored and the discussion group's chat opens in thread mode on the post's thread (its heading
     * messages, oldest first), at replyId; then onSuccess runs. Without a thread (an error, no
     * discussion) onError runs. The other values the delegate carries are not used here.
     */
    public static void handleDiscussionMessageResponse(LaunchActivity activity, int account, TLRPC.Chat chat, Long dialogId, Integer threadId, Integer replyId, Runnable onSuccess, String threadTag, Integer groupId, byte[] payloadBytes, int rowCount, int colCount, TLRPC.TL_messages_getDiscussionMessage req, Runnable onError, org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            ArrayList<org.telegram.messenger.MessageObject> objects = new ArrayList<>();
            TLRPC.TL_messages_discussionMessage res = response instanceof TLRPC.TL_messages_discussionMessage ? (TLRPC.TL_messages_discussionMessage) response : null;
            if (res != null) {
                MessagesController controller = MessagesController.getInstance(account);
                controller.putUsers(res.users, false);
                controller.putChats(res.chats, false);
                for (TLRPC.Message message : res.messages) {
                    if (!(message instanceof TLRPC.TL_messageEmpty)) {
                        message.isThreadMessage = true;
                        objects.add(new org.telegram.messenger.MessageObject(account, message, true, true));
                    }
                }
            }
            if (objects.isEmpty()) {
                if (onError != null) {
                    onError.run();
                }
                return;
            }
            Bundle args = new Bundle();
            args.putLong("chat_id", -objects.get(0).getDialogId());
            args.putInt("message_id", replyId != null ? replyId : Math.max(1, res.read_inbox_max_id));
            args.putInt("unread_count", res.unread_count);
            ChatActivity thread = new ChatActivity(args);
            thread.setThreadMessages(objects, chat, req.msg_id, res.read_inbox_max_id, res.read_outbox_max_id, null);
            activity.presentFragment(thread);
            if (onSuccess != null) {
                onSuccess.run();
            }
        });
    }

    /**
     * A post's link by its channel's id, t.me/c/CHANNEL_ID/POST (tg://privatepost?channel=CHANNEL_ID&post=POST): the
     * channel is asked for by id (channels.getChannels) and, its answer stored, opens at the post (LaunchRequestCallback).
     */
    private boolean openPrivatePostLink(Uri uri) {
        if (uri == null || uri.getScheme() == null || !uri.isHierarchical()) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        String channel;
        String post;
        if ("tg".equalsIgnoreCase(uri.getScheme()) && "privatepost".equalsIgnoreCase(uri.getHost())) {
            channel = uri.getQueryParameter("channel");
            post = uri.getQueryParameter("post");
        } else if ("t.me".equalsIgnoreCase(uri.getHost()) && segments.size() >= 3 && "c".equals(segments.get(0))) {
            channel = segments.get(1);
            post = segments.get(2);
        } else {
            return false;
        }
        TLRPC.TL_channels_getChannels req = new TLRPC.TL_channels_getChannels();
        TLRPC.TL_inputChannel input = new TLRPC.TL_inputChannel();
        int postId;
        try {
            input.channel_id = Long.parseLong(channel);
            postId = Integer.parseInt(post);
        } catch (NumberFormatException e) {
            return false;
        }
        req.id.add(input);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new LaunchRequestCallback(this, null, true, -input.channel_id, null, null, null, postId, null, null, 0, null));
        return true;
    }

    /** showBulletin (type 1, a text), posted by the translation when it fails: the text as an error bulletin. */
    private final NotificationCenter.NotificationCenterDelegate bulletinObserver = (id, account, args) -> {
        if (args.length > 1 && args[1] instanceof CharSequence) {
            org.telegram.ui.Components.BulletinFactory.showError(args[1].toString());
        }
    };

    /** Opens a messenger link (as a VIEW intent would); false when it is not one the app takes. */
    boolean openLink(Uri uri) {
        return handleIntent(new Intent(Intent.ACTION_VIEW, uri));
    }

    // ---- Members of the link handlers (BrowserRequestDelegate, LaunchRequestDelegate(2,3), LaunchBooleanConsumer,
    // LaunchLongConsumer, LaunchRequestRunnable, LaunchRunnable).

    /** The dialog id a contacts.resolveUsername answer names (null for another answer); its users and chats are stored. */
    private static Long resolvedDialogId(LaunchActivity activity, org.telegram.tgnet.TLObject response) {
        if (!(response instanceof TLRPC.TL_contacts_resolvedPeer)) {
            return null;
        }
        TLRPC.TL_contacts_resolvedPeer peer = (TLRPC.TL_contacts_resolvedPeer) response;
        MessagesController.getInstance(activity.currentAccount).putUsers(peer.users, false);
        MessagesController.getInstance(activity.currentAccount).putChats(peer.chats, false);
        return org.telegram.messenger.DialogObject.getPeerDialogId(peer.peer);
    }

    /** A link request answered (BrowserRequestDelegate): the user, chat or resolved peer it names opens at messageId, as onLinkRequestResponse opens it; onFinish runs after. */
    public static void handleLinkRequestResponse(LaunchActivity launchActivity, org.telegram.messenger.browser.Browser.Progress progress,
            int index, String botUsername, String startParam, String shortName, String title, String description, String imageUrl,
            String thumbUrl, String hash, String slug, String theme, String referrer, String extraParam, boolean openInBrowser,
            Integer maxCount, Long chatId, Long userId, Integer messageId, String payload, java.util.HashMap params, String locale,
            String token, String source, String callbackUrl, TLRPC.TL_wallPaper wallPaper, String fileName, String mimeType,
            String caption, String folder, boolean autoPlay, String query, int offset, int limit, String cursor, String nextCursor,
            String prevCursor, boolean isSilent, int priority, boolean isCache, int retries, int timeout, boolean isRetry,
            String errorText, boolean isDone, boolean isLoading, boolean isEnabled, boolean isPinned, boolean isOwner, String sessionId,
            boolean isPrivate, Runnable onFinish, TLRPC.User user, String userName, boolean isFirstRun, boolean isTablet,
            org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        if (user != null) {
            MessagesController.getInstance(launchActivity.currentAccount).putUser(user, false);
        }
        Long dialogId = userId != null ? userId : chatId != null ? Long.valueOf(-chatId) : user != null ? Long.valueOf(user.id) : resolvedDialogId(launchActivity, response);
        onLinkRequestResponse(launchActivity, onFinish, true, dialogId, progress, null, null, messageId, null, null, 0, null, response, error);
    }

    /** The answer to a question a link asked before opening (LaunchBooleanConsumer): yes opens the chat of peerId (else the sender's); no only ends the link's progress. onDone runs after. */
    public static void onLinkRequestBooleanResult(LaunchActivity activity, TLRPC.TL_attachMenuBot attachMenuBot, int index, Long peerId,
            String url, String startParam, String path, String title, String text, String username, String hash, String slug, String lang,
            String botName, String shortName, String description, boolean compact, Integer size, Long timestamp, Long ownerId,
            Integer width, String mimeType, java.util.HashMap params, String token, String payload, String prefix, String referrer,
            TLRPC.TL_wallPaper wallPaper, String fileName, String color, String coverUrl, String locale, boolean isPremium,
            String sourceUrl, int height, int duration, String chatName, String format, String query, String category, String note,
            org.telegram.messenger.browser.Browser.Progress progress, boolean isAutoplay, int offset, int limit, int position,
            boolean isEnabled, String caption, TLRPC.User sender, Runnable onDone, boolean isSilent, boolean isOutgoing, boolean isReply,
            boolean isPinned, boolean isMuted, boolean isHidden, String extra, boolean isRetry, Boolean valueResult) {
        Long dialogId = peerId != null ? peerId : sender != null ? Long.valueOf(sender.id) : null;
        if (Boolean.TRUE.equals(valueResult) && dialogId != null) {
            onLinkRequestResponse(activity, onDone, true, dialogId, progress, null, null, null, null, null, 0, null, null, null);
            return;
        }
        if (progress != null) {
            progress.end();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** A link's peer came as its dialog id (LaunchLongConsumer): its chat opens; none shows the not-found note. onDone runs after. */
    public static void onLinkRequestPeerIdResult(LaunchActivity activity, Runnable onDone, boolean isSilent, int index, int count,
            String url, String startParam, boolean isOutgoing, String path, String title, int flags, String text, String username,
            String hash, String slug, String lang, String botName, String shortName, String description, String locale, String token,
            String payload, String prefix, boolean compact, Integer size, Long timestamp, Long ownerId, Integer width,
            java.util.HashMap params, String referrer, String color, String coverUrl, String localeName, TLRPC.TL_wallPaper wallPaper,
            String fileName, String sourceUrl, String chatName, int height, int duration, String format, String query, String category,
            org.telegram.messenger.browser.Browser.Progress progress, boolean isAutoplay, int offset, String note, String caption,
            boolean isPremium, String extra, boolean isEnabled, boolean isReply, boolean isPinned, boolean isMuted, boolean isHidden,
            String alias, Integer limit, boolean isRetry, byte[] blob, String tag, int[] ids, Long valueResult) {
        onLinkRequestResponse(activity, onDone, true, valueResult, progress, null, null, null, null, null, 0, null, null, null);
    }

    /** A link request answered (LaunchRequestDelegate): the chat of dialogId (else chat, else the resolved peer) opens at messageId; completion runs after. */
    public static void onLinkRequestResponse(LaunchActivity launchActivity, int currentAccount, TLRPC.Chat chat, Runnable completion,
            String slug, String title, String description, String imageUrl, String buttonText, String buttonUrl, String shareText,
            String shareUrl, String messageText, String messageUrl, String caption, String captionUrl, boolean isPublic, Integer topicId,
            Long dialogId, Long threadId, Integer messageId, String hash, java.util.HashMap extraParams, String locale, String referrer,
            String source, String username, TLRPC.TL_wallPaper wallPaper, String wallPaperSlug, String themeName, String themeUrl,
            String inviteHash, boolean isVideo, String startParam, int startPage, int pageIndex, String query, String phone, String code,
            String password, String passwordHint, org.telegram.messenger.browser.Browser.Progress progress, boolean isSilent,
            int requestFlags, boolean isNewTask, int flags, int mode, String encryptedData, String extraData, boolean isTemporary,
            String deepLink, boolean isFromNotification, boolean isFromWidget, boolean allowChatSwitch, boolean forceInstant,
            boolean isSecure, String sessionId, Integer userId, boolean isIncoming, byte[] data, org.telegram.tgnet.TLObject response,
            TLRPC.TL_error error) {
        Long target = dialogId != null ? dialogId : chat != null ? Long.valueOf(-chat.id) : resolvedDialogId(launchActivity, response);
        onLinkRequestResponse(launchActivity, completion, true, target, progress, null, null, messageId, data, null, flags, null, response, error);
    }

    /** A link request answered (LaunchRequestDelegate2): the user it was about (else the resolved peer) opens; runnable runs after. */
    public static void onRequestResponse(LaunchActivity activity, int number1, String text1, String text2, String text3, String text4,
            String text5, String text6, String text7, String text8, String text9, String text10, String text11, String text12,
            boolean flag1, Integer optionalNumber1, Long optionalLong1, Long optionalLong2, Integer optionalNumber2, String text13,
            java.util.HashMap map, String text14, String text15, String text16, String text17, TLRPC.TL_wallPaper wallPaper, String text18,
            String text19, String text20, String text21, boolean flag2, String text22, int number2, int number3, String text23,
            String text24, String text25, org.telegram.messenger.browser.Browser.Progress progress, boolean flag3, int number4,
            boolean flag4, int number5, int number6, String text26, String text27, boolean flag5, String text28, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, String text29, Integer optionalNumber3, boolean flag11,
            byte[] bytes, Long optionalLong3, String text30, String text31, TLRPC.User user, Runnable runnable,
            org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        if (user != null) {
            MessagesController.getInstance(activity.currentAccount).putUser(user, false);
        }
        Long dialogId = user != null ? Long.valueOf(user.id) : resolvedDialogId(activity, response);
        onLinkRequestResponse(activity, runnable, true, dialogId, progress, null, null, null, bytes, null, 0, null, response, error);
    }

    /** A request for a chat a link names came back (LaunchRequestDelegate3): the chat (else the resolved peer) opens at boxedValue when given; onDone runs after. */
    public static void onRequestComplete(LaunchActivity activity, int index, TLRPC.Chat targetChat, int firstValue, int secondValue,
            Runnable onDone, String text, Integer boxedValue, byte[] data, int count, ArrayList items, int mode,
            org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        Long dialogId = targetChat != null ? Long.valueOf(-targetChat.id) : resolvedDialogId(activity, response);
        onLinkRequestResponse(activity, onDone, true, dialogId, null, null, null, boxedValue, data, null, mode, null, response, error);
    }

    /** A link held back until the app was ready (LaunchRequestRunnable): unless cancelled, the chat of dialogId (else the sender's) opens; onDone runs after. */
    public static void runPendingLinkRequest(LaunchActivity activity, Long dialogId, TLRPC.TL_attachMenuBot attachMenuBot,
            java.util.concurrent.atomic.AtomicBoolean cancelled, int index, String url, String startParam, String path, String title,
            String text, String username, String hash, String slug, String lang, String botName, String shortName, String description,
            boolean isSilentFlag, Integer size, Long timestamp, Long ownerId, Integer width, String mimeType, java.util.HashMap params,
            String token, String payload, String prefix, String referrer, TLRPC.TL_wallPaper wallPaper, String fileName, String color,
            String coverUrl, String locale, boolean isPremium, String sourceUrl, int height, int duration, String chatName, String format,
            String query, String category, String note, org.telegram.messenger.browser.Browser.Progress progress, boolean isAutoplay,
            int offset, int limit, int position, boolean isEnabled, String caption, TLRPC.User sender, Runnable onDone, boolean isSilent,
            boolean isOutgoing, boolean isReply, boolean isPinned, boolean isMuted, String extra, boolean isRetry) {
        if (cancelled != null && cancelled.get()) {
            return;
        }
        Long target = dialogId != null ? dialogId : sender != null ? Long.valueOf(sender.id) : null;
        onLinkRequestResponse(activity, onDone, true, target, progress, null, null, null, null, null, 0, null, null, null);
    }

    /** A bot app's link (LaunchRunnable): there is no web view for bot apps here, so the bot's chat opens over fragment (in its place with replaceTop), once. */
    public static void runBotAppLaunch(LaunchActivity launchActivity, BaseFragment fragment, int startMode, TLRPC.User user,
            TLRPC.TL_messages_botApp botApp, java.util.concurrent.atomic.AtomicBoolean handledFlag, String startParam, boolean forceOpen,
            boolean silent, boolean replaceTop, boolean fromNotification) {
        if (user == null || handledFlag != null && !handledFlag.compareAndSet(false, true)) {
            return;
        }
        MessagesController.getInstance(launchActivity.currentAccount).putUser(user, false);
        ChatActivity chat = ChatActivity.of(user.id);
        if (fragment != null) {
            fragment.presentFragment(chat, replaceTop);
        } else {
            launchActivity.presentFragment(chat);
        }
    }
}
