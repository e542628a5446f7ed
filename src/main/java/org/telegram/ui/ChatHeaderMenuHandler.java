/*
 * Routes each tap on a chat screen's action-bar menu to the matching ChatActivity operation,
 * chosen by the integer item id passed to onItemClick. Almost every branch reads or changes state
 * on the owning ChatActivity, such as the selection arrays, the current user, chat or encrypted
 * chat, and action mode. It then refreshes views, shows a dialog or presents another fragment.
 * Selection-mode ids (copy, download, edit, stickers) use up the selected messages and then close
 * or clear action mode. Only one branch runs per tap, after any popup from getMessageMenu() has been
 * closed where that applies.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.download.DownloadManager;
import com.lanmerex.video.VideoTgFragment;

import java.util.ArrayList;
import java.util.Collections;

import nexus.NexusAuthHelper;

import shortcut.ChatShortcutHelper;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Business.BusinessLinksActivity;
import org.telegram.ui.Business.QuickRepliesActivity;
import org.telegram.ui.Business.QuickRepliesController;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.Stars.StarsController;

/**
 * Registered as the action bar's click handler, so onItemClick receives the id of whichever menu
 * item was tapped.
 */
class ChatHeaderMenuHandler extends ActionBar.ActionBarMenuOnItemClick {
    /**
     * Owning chat screen; every branch acts on its fields and methods.
     */
    final ChatActivity chatActivity;
    /**
     * Used only to build the attach-menu sub-item in the id 14 branch.
     */
    final Context context;

    public ChatHeaderMenuHandler(ChatActivity activity, Context context) {
        this.chatActivity = activity;
        this.context = context;
    }

    @Override
    public void onItemClick(final int id) {
        // Closes an open popup from getMessageMenu() before any action except -2, -1 and 75, so it does
        // not stay on screen while a dialog or fragment opens; back (-1), 75 and -2 leave it as it
        // is.
        if (id != -2 && id != 75 && id != -1 && chatActivity.getMessageMenu() != null && chatActivity.getMessageMenu().isOpen()) {
            chatActivity.getMessageMenu().close();
        }
        // Back press unwinds one layer at a time: poll add-option mode first, then action mode,
        // and only then the screen itself.
        if (id == -1) {
            if (chatActivity.isInPollAddOptionMode()) {
                chatActivity.pollAddOptionModeClose();
            } else if (chatActivity.actionBar.isActionModeShowed()) {
                // When isFinishOnActionModeBack() is true, back in action mode closes the whole screen instead
                // of just clearing the selection.
                if (chatActivity.isFinishOnActionModeBack()) {
                    chatActivity.finishFragment();
                } else {
                    chatActivity.clearSelectionMode();
                }
            } else {
                // In mode 5 from getChatMode(), with no messages or getQuickReplyMessagesCount() equal to zero, back
                // asks about removing the quick reply and returns without closing the screen.
                if (chatActivity.getChatMode() == 5 && (chatActivity.messages.isEmpty() || chatActivity.getQuickReplyMessagesCount() == 0)) {
                    chatActivity.showQuickRepliesRemoveAlert();
                    return;
                }
                // In mode 6 with unsaved business-link edits, the screen closes only after the
                // discard prompt is confirmed. Otherwise it closes unless checkRecordLocked(true,
                // true) returns true, which keeps it open.
                if (chatActivity.getChatMode() == 6 && chatActivity.chatActivityEnterView.businessLinkHasChanges()) {
                    chatActivity.showBusinessLinksDiscardAlert(() -> chatActivity.finishFragment());
                } else if (!chatActivity.checkRecordLocked(true, true)) {
                    chatActivity.finishFragment();
                }
            }
        } else if (id == 59) {
            // The double negative reads as "dialog id equals own user id": that case opens the
            // profile in saved-view mode. Any other dialog toggles the forum view for -did,
            // turning the negative chat dialog id back into a positive chat id.
            if (!(chatActivity.getUserConfig().getClientUserId() != chatActivity.getDialogId())) {
                chatActivity.getMessagesController().setSavedViewAs(true);
                chatActivity.avatarContainer.openProfile(false, true, true);
            } else {
                chatActivity.getMessagesController().getTopicsController().toggleViewForumAsMessages(-chatActivity.getDialogId(), false);
                TopicsFragment.prepareToSwitchAnimation(chatActivity);
            }
        } else if (id == 10) {
            // Copy builds one text from both maps of getSelectedMessagesCanCopyIds(), with a blank line between
            // messages.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            long prevGroupId = 0;
            // Index 1 is walked before index 0, so messages from map 1 come first in the copied
            // text.
            for (int a = 1; a >= 0; a--) {
                ArrayList<Integer> ids = new ArrayList<>();
                for (int b = 0; b < chatActivity.getSelectedMessagesCanCopyIds()[a].size(); b++) {
                    ids.add(chatActivity.getSelectedMessagesCanCopyIds()[a].keyAt(b));
                }
                // Ids are sorted ascending for regular chats and descending for encrypted ones.
                // For example, keys {7, 3, 5} give 3, 5, 7 normally and 7, 5, 3 in an encrypted
                // chat.
                if (chatActivity.currentEncryptedChat == null) {
                    Collections.sort(ids);
                } else {
                    Collections.sort(ids, Collections.reverseOrder());
                }
                for (int b = 0; b < ids.size(); b++) {
                    Integer messageId = ids.get(b);
                    MessageObject messageObject = chatActivity.getSelectedMessagesCanCopyIds()[a].get(messageId);
                    if (sb.length() != 0) {
                        sb.append("\n\n");
                    }
                    // us is true only when this map holds more than one message and the chat is
                    // not with self. prevGroupId carries the last sender's getFromChatId across
                    // messages, including from map 1 into map 0.
                    boolean us = ids.size() != 1 && (chatActivity.currentUser == null || !chatActivity.currentUser.self);
                    sb.append(ChatActivity.getMessageContent(messageObject, prevGroupId, us));
                    prevGroupId = messageObject.getFromChatId();
                }
            }
            // The clipboard and undo notice appear only when some text was produced; the selection
            // is cleared either way.
            if (sb.length() != 0) {
                AndroidUtilities.addToClipboard(sb);
                chatActivity.createUndoView();
                chatActivity.currentUndoView().showWithAction(0, 58, null);
            }
            chatActivity.clearSelectionMode();
        } else if (id == 12) {
            // Without a parent activity, nothing is shown.
            if (chatActivity.getParentActivity() == null) {
                return;
            }
            chatActivity.createDeleteMessagesAlert(null, null);
        } else if (id == 11) {
            // Passes the action-mode forward item, or null without an action bar, to openForward,
            // after setForwardNoQuote() is called with false.
            ActionBarMenuItem item = chatActivity.actionBar != null ? chatActivity.actionBar.getActionMode().getItem(11) : null;
            ChatActivity.setForwardNoQuote(false);
            chatActivity.openForward(true, item);
        } else if (id == 69) {
            chatActivity.share();
        } else if (id == 70) {
            if (chatActivity.currentChat != null) {
                // Opens the linked monoforum, negating its id to get the chat dialog id; nothing
                // happens without a current chat.
                chatActivity.presentFragment(ChatActivity.of(-chatActivity.currentChat.linked_monoforum_id));
            }
        } else if (id == 72) {
            // For a monoforum the user can manage, the roles swap: the dialog id becomes the topic
            // id and the thread id becomes the dialog id. For example, did -100 and thread 42 give
            // stopPaidMessages(42, -100, false, false).
            long did = chatActivity.getDialogId(), topicId = 0;
            if (ChatObject.isMonoForum(chatActivity.currentChat) && ChatObject.canManageMonoForum(chatActivity.currentAccount, chatActivity.currentChat)) {
                topicId = did;
                did = chatActivity.getThreadId();
            }
            StarsController.getInstance(chatActivity.currentAccount).stopPaidMessages(did, topicId, false, false);
        } else if (id == 71) {
            // Same id swap as the stop branch, but it first asks for revenue so the confirmation
            // can offer a refund.
            long did = chatActivity.getDialogId();
            long topicId = 0;
            if (ChatObject.isMonoForum(chatActivity.currentChat) && ChatObject.canManageMonoForum(chatActivity.currentAccount, chatActivity.currentChat)) {
                topicId = did;
                did = chatActivity.getThreadId();
            }
            long finalTopicId = topicId, finalDid = did;
            // The callback returns early if the screen has lost its context by the time the
            // revenue arrives.
            StarsController.getInstance(chatActivity.currentAccount).getPaidRevenue(did, topicId, count -> {
                if (chatActivity.getContext() == null) return;
                AlertsCreator.showAlertWithCheckboxWithBalance(
                    chatActivity.getContext(),
                    LocaleController.getString(R.string.RemoveMessageFeeTitle),
                    AndroidUtilities.replaceTags(LocaleController.formatString(ChatObject.isMonoForum(chatActivity.currentChat) ? R.string.RemoveMessageFeeMessageChannel : R.string.RemoveMessageFeeMessage, DialogObject.getShortName(finalDid))),
                    count > 0 ? LocaleController.formatPluralStringComma("RemoveMessageFeeRefund", (int) (long) count) : null,
                    LocaleController.getString(R.string.Confirm),
                    needRefund -> {
                        // A refund is requested only when count is above zero and the checkbox is
                        // ticked. With count 0, no refund line is shown and false is passed
                        // whatever needRefund holds.
                        StarsController.getInstance(chatActivity.currentAccount).stopPaidMessages(finalDid, finalTopicId, count > 0 && needRefund, true);
                    },
                    chatActivity.resourceProvider
                );
            });
        } else if (id == 28) {
            // Toggles the tag selector: it is shown when getShownTagSelector() is null and hidden
            // otherwise.
            if (chatActivity.getShownTagSelector() == null) {
                chatActivity.showTagSelector();
            } else {
                chatActivity.hideTagSelector();
            }
        } else if (id == 630) {
            ActionBarMenuItem item = chatActivity.actionBar != null ? chatActivity.actionBar.getActionMode().getItem(630) : null;
            // Forwards the selection from getSelectedMessagesIds() through createForwardHelper() only when
            // checkCanForward passes for the tapped item.
            if (chatActivity.checkCanForward(true, item))
                chatActivity.createForwardHelper().forwardSelectedMessages(chatActivity.getSelectedMessagesIds(), chatActivity);

        } else if (id == 631) {
            // Hands the selection and current chat to createMessagePinner(), then leaves action mode and
            // refreshes the pinned bar and visible rows.
            chatActivity.createMessagePinner().processSelectedMessages(chatActivity.getSelectedMessagesIds(), chatActivity.currentChat);
            chatActivity.hideActionMode();
            chatActivity.updatePinnedMessageView(true);
            chatActivity.updateVisibleRows();
        } else if (id == 25) {
            // Gathers every selected message from both maps, map 1 first, and clears all three
            // selection arrays as it goes. Action mode therefore closes with an empty selection
            // before the download starts.
            ArrayList<MessageObject> list = new ArrayList<>();
            for (int a = 1; a >= 0; a--) {
                for (int b = 0; b < chatActivity.getSelectedMessagesIds()[a].size(); b++) {
                    list.add(chatActivity.getSelectedMessagesIds()[a].valueAt(b));
                }
                chatActivity.getSelectedMessagesIds()[a].clear();
                chatActivity.getSelectedMessagesCanCopyIds()[a].clear();
                chatActivity.getSelectedMessagesCanStarIds()[a].clear();
            }
            chatActivity.updateActionModeTitle();
            chatActivity.hideActionMode();
            chatActivity.updatePinnedMessageView(true);
            chatActivity.updateVisibleRows();
            DownloadManager downloadManager = DownloadManager.Companion.getInstance();

            // Queue the download unless every selected message is already downloaded
            boolean isAllDownloaded = true;
            // Stops at the first message that is not downloaded. An empty list counts as all
            // downloaded, so only the bulletin appears.
            for (MessageObject eachMsg : list) {
                if (!downloadManager.isMessageDownloaded(eachMsg)) {
                    isAllDownloaded = false;
                    break;
                }
            }
            if (isAllDownloaded) {
                BulletinFactory.of(chatActivity).createSimpleBulletin(R.raw.ic_download, LocaleController.getString(R.string.RecentlyDownloaded)).show(false);
            } else {
                DownloadManager.Companion.getInstance().downloadMessages(list);
            }

        } else if (id == 13) {
            if (chatActivity.getParentActivity() == null) {
                return;
            }
            // Shows the self-destruct timer alert built for the current encrypted chat.
            chatActivity.showDialog(AlertsCreator.createTTLAlert(chatActivity.getParentActivity(), chatActivity.currentEncryptedChat, chatActivity.themeDelegate).create());
        } else if (id == 15 || id == 16 || id == 26) {
            if (chatActivity.getParentActivity() == null) {
                return;
            }
            // Clearing history in a monoforum only works per thread. Nothing happens when the
            // thread id is 0 or its user is not known, and the branch always returns here.
            if (id == 15 && ChatObject.isMonoForum(chatActivity.currentChat)) {
                if (chatActivity.getThreadId() != 0) {
                    TLRPC.User user = chatActivity.getMessagesController().getUser(chatActivity.getThreadId());
                    if (user != null) {
                        AlertsCreator.createClearDaysDialogAlert(chatActivity, -1, user, chatActivity.currentChat, true, clearForBoth -> {
                            // Skips the clear if, at confirmation time, the screen's thread id no
                            // longer matches the user the dialog was built for.
                            if (user.id != chatActivity.getThreadId()) return;
                            chatActivity.performHistoryClear(false, true);
                        }, chatActivity.getResourceProvider());
                    }
                }
                return;
            }
            // False whenever chatInfo is not loaded yet.
            boolean canDeleteChannel = chatActivity.chatInfo != null && chatActivity.chatInfo.can_delete_channel;
            // Id 26 always gets the day-based clear dialog. Id 15 gets it in a non-encrypted chat
            // whose user exists and is neither self nor deleted, or when chatInfo allows channel
            // deletion. Everything else, including id 16, gets the clear-or-delete alert.
            if (id == 26 || (id == 15 && chatActivity.currentEncryptedChat == null && (!(chatActivity.currentUser == null || UserObject.isUserSelf(chatActivity.currentUser) || UserObject.isDeleted(chatActivity.currentUser)) || (chatActivity.chatInfo != null && chatActivity.chatInfo.can_delete_channel)))) {
                AlertsCreator.createClearDaysDialogAlert(chatActivity, -1, chatActivity.currentUser, chatActivity.currentChat, canDeleteChannel, new ChatClearHistoryCallback(this, canDeleteChannel), chatActivity.getResourceProvider());
            } else {
                AlertsCreator.createClearOrDeleteDialogAlert(chatActivity, id == 15, chatActivity.currentChat, chatActivity.currentUser, chatActivity.currentEncryptedChat != null, true, false, canDeleteChannel, (param) -> {
                    // Clearing a broadcast channel or a public megagroup goes through deleteDialog
                    // with mode 2 instead of a local history clear.
                    if (id == 15 && (ChatObject.isChannel(chatActivity.currentChat) && (!chatActivity.currentChat.megagroup || ChatObject.isPublic(chatActivity.currentChat)))) {
                        chatActivity.getMessagesController().deleteDialog(chatActivity.getDialogId(), 2, param);
                    } else {
                        // For deletion, this screen stops observing closeChats before posting it,
                        // so it closes itself through finishFragment. needDeleteDialog is posted
                        // only after the screen has finished.
                        if (id != 15) {
                            chatActivity.getNotificationCenter().removeObserver(chatActivity, NotificationCenter.closeChats);
                            chatActivity.getNotificationCenter().postNotificationName(NotificationCenter.selectTab, 0);
                            chatActivity.getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
                            chatActivity.finishFragment();
                            chatActivity.getNotificationCenter().postNotificationName(NotificationCenter.needDeleteDialog, chatActivity.getDialogId(), chatActivity.currentUser, chatActivity.currentChat, param);
                        } else {
                            chatActivity.performHistoryClear(param, canDeleteChannel);
                        }
                    }
                });
            }
        } else if (id == 17) {
            if (chatActivity.currentUser == null || chatActivity.getParentActivity() == null) {
                return;
            }
            // If the view from getAddContactItem() carries a tag, its Integer value is used to share the
            // own contact. Otherwise the add-contact screen opens for the current user.
            if (chatActivity.getAddContactItem() != null && chatActivity.getAddContactItem().getTag() != null) {
                chatActivity.shareMyContact((Integer) chatActivity.getAddContactItem().getTag(), null);
            } else {
                Bundle args = new Bundle();
                args.putLong("user_id", chatActivity.currentUser.id);
                args.putBoolean("addContact", true);
                // When isUserDialogMuted() is true, the contact screen also gets close_info_tips true and
                // select_exception false.
                if (chatActivity.isUserDialogMuted()) {
                    args.putBoolean("close_info_tips", true);
                    args.putBoolean("select_exception", false);
                }
                chatActivity.presentFragment(new ContactAddActivity(args));
            }
        } else if (id == 18) {
            chatActivity.toggleMute(false);
        } else if (id == 24) {
            // Any exception while installing the home-screen shortcut is only logged.
            try {
                chatActivity.getMediaDataController().installShortcut(chatActivity.currentUser.id, MediaDataController.SHORTCUT_TYPE_USER_OR_CHAT);
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if (id == 29) {
            // Admins get the boosts screen, preloaded with the status from getBoostsStatus(); other
            // users trigger an openBoostForUsersDialog notification.
            if (ChatObject.hasAdminRights(chatActivity.currentChat)) {
                BoostsActivity boostsActivity = new BoostsActivity(chatActivity.getDialogId());
                boostsActivity.setBoostsStatus(chatActivity.getBoostsStatus());
                chatActivity.presentFragment(boostsActivity);
            } else {
                chatActivity.getNotificationCenter().postNotificationName(NotificationCenter.openBoostForUsersDialog, chatActivity.getDialogId());
            }
        } else if (id == 21) {
            ReportBottomSheet.openChat(chatActivity);
        } else if (id == 200) {
            // Scrolls to message id 1.
            chatActivity.scrollToMessageId(1, 0, false, 0, true, 0);
        } else if (id == 2006) {
            // Clears the cache only when the user is in the chat, with title and description
            // chosen by megagroup versus channel.
            if (!ChatObject.isNotInChat(chatActivity.currentChat)) {
                if (chatActivity.currentChat.megagroup)
                    chatActivity.getMessageHelper().clearCache(chatActivity, chatActivity.currentChat, chatActivity.getForumTopic(), chatActivity.getDialogId(), LocaleController.getString("ClearGroupCache", R.string.ClearGroupCache),
                            LocaleController.getString("ClearCacheGroupDesc", R.string.ClearCacheGroupDesc), chatActivity.themeDelegate);
                else
                    chatActivity.getMessageHelper().clearCache(chatActivity, chatActivity.currentChat, chatActivity.getForumTopic(), chatActivity.getDialogId(), LocaleController.getString("ClearChannelCache", R.string.ClearChannelCache),
                            LocaleController.getString("ClearCacheChannelDesc", R.string.ClearCacheChannelDesc), chatActivity.themeDelegate);
            }
        } else if (id == 2004) {
            // Clears the cache without the titled confirmation, passing getMergeDialogId() in place of
            // the dialog id.
            chatActivity.getMessageHelper().clearCacheDirect(chatActivity, chatActivity.currentChat, chatActivity.getForumTopic(), chatActivity.getMergeDialogId(), chatActivity.themeDelegate);
        } else if (id == 2005) {
            // Opens the linked chat only when chatInfo is loaded and checkCanOpenChat allows it.
            if (chatActivity.chatInfo != null) {
                Bundle args = new Bundle();
                args.putLong("chat_id", chatActivity.chatInfo.linked_chat_id);
                if (chatActivity.getMessagesController().checkCanOpenChat(args, chatActivity)) {
                    chatActivity.presentFragment(new ChatActivity(args));
                }
            }
        } else if (id == 10073) {
            // Ids 10073, 10074 and 10075 each open a different NexusAuthHelper URL built from
            // groupRole().
            chatActivity.nexusOpenAuthWeb(NexusAuthHelper.Companion.getAuthUrl(chatActivity.groupRole()));
        } else if (id == 10074) {
            chatActivity.nexusOpenAuthWeb(NexusAuthHelper.Companion.getAuthUrlAlt(chatActivity.groupRole()));
        } else if (id == 10075) {
            chatActivity.nexusOpenAuthWeb(NexusAuthHelper.Companion.getAuthUrlOther(chatActivity.groupRole()));
        } else if (id == 22) {
            // Adds every selected item in both getSelectedMessagesCanStarIds() maps to recent stickers of type 2,
            // stamped with the current Unix time in seconds.
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < chatActivity.getSelectedMessagesCanStarIds()[a].size(); b++) {
                    MessageObject messageObject = chatActivity.getSelectedMessagesCanStarIds()[a].valueAt(b);
                    chatActivity.getMediaDataController().addRecentSticker(2, messageObject, messageObject.getDocument(), (int) (System.currentTimeMillis() / 1000), !chatActivity.isEncryptedChat());
                }
            }
            chatActivity.clearSelectionMode();
        } else if (id == 23) {
            // Editing needs exactly one selected message in a single map. Map 1 is checked first
            // and the first match wins, and all three selection arrays are cleared whatever is
            // found.
            MessageObject messageObject = null;
            for (int a = 1; a >= 0; a--) {
                if (messageObject == null && chatActivity.getSelectedMessagesIds()[a].size() == 1) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (int b = 0; b < chatActivity.getSelectedMessagesIds()[a].size(); b++) {
                        ids.add(chatActivity.getSelectedMessagesIds()[a].keyAt(b));
                    }
                    // The message is looked up in getMessagesDict() by the selected key, not taken from
                    // the selection map itself.
                    messageObject = chatActivity.getMessagesDict()[a].get(ids.get(0));
                }
                chatActivity.getSelectedMessagesIds()[a].clear();
                chatActivity.getSelectedMessagesCanCopyIds()[a].clear();
                chatActivity.getSelectedMessagesCanStarIds()[a].clear();
            }
            if (messageObject != null && messageObject.isTodo()) {
                chatActivity.setSelectedObject(messageObject);
                chatActivity.processSelectedOption(109);
            } else {
                chatActivity.startEditingMessageObject(messageObject);
            }
            chatActivity.hideActionMode();
            chatActivity.updatePinnedMessageView(true);
            chatActivity.updateVisibleRows();
        } else if (id == 64) {
            QuickRepliesController.QuickReply reply = QuickRepliesController.getInstance(chatActivity.currentAccount).findReply(chatActivity.getQuickReplyId());
            // The title and quickReplyShortcut change even when no reply was found; only the
            // controller rename is skipped in that case.
            QuickRepliesActivity.openRenameReplyAlert(chatActivity.getContext(), chatActivity.currentAccount, chatActivity.quickReplyShortcut, reply, chatActivity.getResourceProvider(), false, newName -> {
                if (reply != null) {
                    QuickRepliesController.getInstance(chatActivity.currentAccount).renameReply(reply.id, newName);
                }
                chatActivity.quickReplyShortcut = newName;
                chatActivity.avatarContainer.setTitle(newName);
            });
        } else if (id == 14) {
            // Builds a single attach item for the submenu from getHeaderItem(). Tapping it closes the
            // submenu, resets any editing state on chatAttachAlert and opens the attach menu.
            ActionBarMenuSubItem cell = new ActionBarMenuSubItem(context, false, true, true, chatActivity.getResourceProvider());
            cell.setTextAndIcon(LocaleController.getString(R.string.AttachMenu), R.drawable.input_attach);
            cell.setOnClickListener(v1 -> {
                chatActivity.getHeaderItem().closeSubMenu();
                if (chatActivity.chatAttachAlert != null) {
                    chatActivity.chatAttachAlert.setEditingMessageObject(0, null);
                }
                chatActivity.openAttachMenu();
            });
            chatActivity.getHeaderItem().toggleSubMenu(cell, chatActivity.createAttachMenuGap().createView());
        } else if (id == 30) {
            // Sends the literal text "/help" to the current dialog; id 31 does the same with
            // "/settings".
            SendMessagesHelper.SendMessageParams params = SendMessagesHelper.SendMessageParams.of("/help", chatActivity.getDialogId(), null, null, null, false, null, null, null, true, 0, 0, null, false);
            chatActivity.getSendMessagesHelper().sendMessage(params);
        } else if (id == 31) {
            SendMessagesHelper.SendMessageParams params = SendMessagesHelper.SendMessageParams.of("/settings", chatActivity.getDialogId(), null, null, null, false, null, null, null, true, 0, 0, null, false);
            chatActivity.getSendMessagesHelper().sendMessage(params);
        } else if (id == 40) {
            // An empty string opens search with text when tags are supported; null opens it
            // without.
            chatActivity.openSearchWithText(chatActivity.isSupportedTags() ? "" : null);
        } else if (id == 62) {
            // Turns translation off and auto-translate on, then refreshes the top panel and
            // broadcasts the resulting translate state.
            chatActivity.getMessagesController().getTranslateController().setDialogTranslate(chatActivity.getDialogId(), false, true);
            chatActivity.getMessagesController().getTranslateController().setDialogTranslateAuto(chatActivity.getDialogId(), true, true);
            chatActivity.updateTopPanel(true);
            NotificationCenter.getInstance(chatActivity.currentAccount).postNotificationName(NotificationCenter.dialogTranslate, chatActivity.getDialogId(), chatActivity.getMessagesController().getTranslateController().getDialogTranslateState(chatActivity.getDialogId()));
        } else if (id == 32 || id == 33) {
            if (chatActivity.currentUser == null || chatActivity.getParentActivity() == null) {
                return;
            }
            // Id 33 starts a video call. Video support comes from userInfo and counts as false
            // while it is not loaded.
            VoIPHelper.startCall(chatActivity.currentUser, id == 33, chatActivity.userInfo != null && chatActivity.userInfo.video_calls_available, chatActivity.getParentActivity(), chatActivity.getMessagesController().getUserFull(chatActivity.currentUser.id), chatActivity.getAccountInstance());
        } else if (id == 27) {
            chatActivity.showChatThemeBottomSheet();
        } else if (id == 60) {
            if (chatActivity.getForumTopic() != null) {
                // The assignment inside the argument marks the local topic as closed and passes
                // true, so local state and the request agree before the views refresh.
                chatActivity.getMessagesController().getTopicsController().toggleCloseTopic(chatActivity.currentChat.id, chatActivity.getForumTopic().id, chatActivity.getForumTopic().closed = true);
                chatActivity.updateTopicButtons();
                chatActivity.updateBottomOverlay();
                chatActivity.updateTopPanel(true);
            }
        } else if (id == 61) {
            TopicsFragment.prepareToSwitchAnimation(chatActivity);
        } else if (id == 65) {
            // Copies the business link and shows the copy bulletin on the launch activity's last
            // fragment.
            AndroidUtilities.addToClipboard(chatActivity.businessLink.link);
            BulletinFactory.of(MainEntranceHelper.getILaunchActivity().getLastFragment()).createCopyLinkBulletin().show();
        } else if (id == 66) {
            // The share intent targets the main entrance activity with request code 500. It runs
            // right away, or only after the discard prompt when the link has unsaved changes.
            Runnable runShare = () -> {
                Intent shareIntent = new Intent(chatActivity.getContext(), MainEntranceHelper.getMainEnTranceActivity());
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, chatActivity.businessLink.link);
                chatActivity.startActivityForResult(shareIntent, 500);
            };
            if (chatActivity.chatActivityEnterView.businessLinkHasChanges()) {
                chatActivity.showBusinessLinksDiscardAlert(runShare);
            } else {
                runShare.run();
            }
        } else if (id == 67) {
            BusinessLinksActivity.openRenameAlert(chatActivity.getContext(), chatActivity.currentAccount, chatActivity.businessLink, chatActivity.resourceProvider, false);
        } else if (id == 68) {
            // Confirming closes the screen first, then posts needDeleteBusinessLink with the link.
            AlertDialog alert = new AlertDialog.Builder(chatActivity.getContext(), chatActivity.getResourceProvider())
                .setTitle(LocaleController.getString(R.string.BusinessLinksDeleteTitle))
                .setMessage(LocaleController.getString(R.string.BusinessLinksDeleteMessage))
                .setPositiveButton(LocaleController.getString(R.string.Remove), (di, ii) -> {
                    chatActivity.finishFragment();
                    chatActivity.getNotificationCenter().postNotificationName(NotificationCenter.needDeleteBusinessLink, chatActivity.businessLink);
                })
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                .create();
            chatActivity.showDialog(alert);
            // The positive button is fetched after showDialog and tinted red only if it exists.
            TextView button = (TextView) alert.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                ThemeBind.textColor(button, Theme.key_text_RedBold, chatActivity.getResourceProvider());
            }
        } else if (id == 75) {
            chatActivity.openTopicsPanel();
        } else if (id == 73) {
            // Opens topic creation for the chat id, negating the dialog id, and links it back to
            // this screen.
            chatActivity.presentFragment(TopicCreateFragment.create(-chatActivity.getDialogId(), 0).setOpenInChatActivity(chatActivity));
        } else if (id == 888) {
            chatActivity.dumpCanvas();
        } else if (id == 10065) {
            chatActivity.updateSubscribeState();
        } else if (id == 10066) {
            chatActivity.updateVideoState();
        } else if (id == 10067) {
            long did;

            // The first available peer decides the id: a positive user id, a negative chat id, or
            // an encrypted dialog id. With none of them, nothing opens.
            if (chatActivity.currentUser != null) {
                did = chatActivity.currentUser.id;
            } else if (chatActivity.currentChat != null) {
                did = -chatActivity.currentChat.id;
            } else if (chatActivity.currentEncryptedChat != null) {
                did = DialogObject.makeEncryptedDialogId(chatActivity.currentEncryptedChat.id);
            } else {
                return;
            }

            Bundle args = new Bundle();
            args.putLong("dialog_id", did);
            chatActivity.presentFragment(new VideoTgFragment(args, null));
        } else if (id == 10071) {
            chatActivity.openWatchVideoMode();
        } else if (id == 10069) {
            // Creates a home-screen shortcut for the current dialog id.
            ChatShortcutHelper.Companion.createShortcut(chatActivity, chatActivity.getDialogId());
        } else if (id == 10070) {
            chatActivity.presentFragment(new ChannelAdminLogActivity(chatActivity.currentChat));
        } else if (id == 100011) {
            chatActivity.openMessageAnalyze();
        } else if (id == 889) {
            chatActivity.sendDebugRichMessage();
        }
    }
}
