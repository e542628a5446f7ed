package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.FileLog;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Ready-made alerts of the messenger.
 */
public class AlertsCreator {

    /**
     * Explains why the app asks for the contacts permission before the system asks. The callback
     * gets 0 for "Not now" and 1 for "Continue"; cancelling the dialog calls neither.
     */
    public static AlertDialog.Builder createContactsPermissionDialog(Context parentActivity, MessagesStorage.IntCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(LocaleController.getString("UpdateContactsTitle", R.string.UpdateContactsTitle));
        builder.setMessage(LocaleController.getString("UpdateContactsMessage", R.string.UpdateContactsMessage));
        builder.setPositiveButton(LocaleController.getString("Continue", R.string.Continue), (dialog, which) -> callback.run(1));
        builder.setNegativeButton(LocaleController.getString("NotNow", R.string.NotNow), (dialog, which) -> callback.run(0));
        return builder;
    }

    /**
     * Tells the user this version can't do what was asked. With updateApp the alert also offers to
     * open the app's store page. Returns the shown dialog, or null without a context.
     */
    public static AlertDialog showUpdateAppAlert(Context context, String text, boolean updateApp) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        if (updateApp) {
            builder.setNegativeButton(LocaleController.getString("UpdateApp", R.string.UpdateApp), (dialog, which) -> {
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("market://details?id=" + context.getPackageName()));
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    org.telegram.messenger.FileLog.e(e);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A plain alert with a title (the app's name when null), the text and an OK button that only
     * closes it. Callers may replace the button or add listeners before showing it.
     */
    public static AlertDialog.Builder createSimpleAlert(Context context, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title == null ? LocaleController.getString("AppName", R.string.AppName) : title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder;
    }

    /** Shows the text in a simple alert titled with the app's name on the fragment. */
    public static Dialog showSimpleAlert(BaseFragment fragment, String text) {
        return showSimpleAlert(fragment, null, text);
    }

    /**
     * Shows a simple alert on the fragment. Returns the shown dialog, or null when the fragment or
     * its activity is gone.
     */
    public static Dialog showSimpleAlert(BaseFragment fragment, String title, String text) {
        if (fragment == null || fragment.getParentActivity() == null || text == null) {
            return null;
        }
        AlertDialog dialog = createSimpleAlert(fragment.getParentActivity(), title, text).create();
        return fragment.showDialog(dialog);
    }

    /**
     * Turns a server error for the request into a readable text and shows it on the fragment.
     * Returns the shown dialog, or null when there is no error, fragment or activity.
     */
    public static Dialog processError(int currentAccount, TLRPC.TL_error error, BaseFragment fragment, TLObject request, Object... args) {
        if (error == null || error.text == null || fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        return showSimpleAlert(fragment, errorText(error));
    }

    static String errorText(TLRPC.TL_error error) {
        String text = error.text;
        if (text.startsWith("FLOOD_WAIT")) {
            int seconds = parseTrailingNumber(text);
            return LocaleController.formatString("FloodWaitTime", R.string.FloodWaitTime, seconds);
        }
        switch (text) {
            case "PEER_FLOOD":
                return LocaleController.getString("PeerFloodError", R.string.PeerFloodError);
            case "USER_PRIVACY_RESTRICTED":
                return LocaleController.getString("PrivacyRestrictedError", R.string.PrivacyRestrictedError);
            case "PHONE_NUMBER_INVALID":
                return LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber);
            default:
                return LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + text;
        }
    }

    private static int parseTrailingNumber(String text) {
        int i = text.length();
        while (i > 0 && Character.isDigit(text.charAt(i - 1))) {
            i--;
        }
        return i < text.length() ? Integer.parseInt(text.substring(i)) : 0;
    }

    /**
     * A dialog listing the items as radio buttons with the current one checked. Picking an item
     * closes the dialog and passes its index to the listener.
     */
    public static AlertDialog createSingleChoiceDialog(Context context, String[] items, String title, int selected, AlertDialog.OnButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), 0);
        builder.setView(group);
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        for (int a = 0; a < items.length; a++) {
            RadioButton button = new RadioButton(context);
            button.setText(items[a]);
            button.setId(a + 1);
            button.setChecked(a == selected);
            final int which = a;
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            });
            group.addView(button);
        }
        return dialog;
    }

    /**
     * Asks whether to invite the contact; confirming opens the SMS app addressed to the phone
     * with the invite text.
     */
    public static Dialog createContactInviteDialog(BaseFragment fragment, String firstName, String lastName, String phone) {
        if (fragment == null || fragment.getParentActivity() == null || TextUtils.isEmpty(phone)) {
            return null;
        }
        Context context = fragment.getParentActivity();
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        if (name.isEmpty()) {
            name = phone;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.formatString("InviteUserToApp", R.string.InviteUserToApp, name));
        builder.setPositiveButton(LocaleController.getString("Invite", R.string.Invite), (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", phone, null));
            intent.putExtra("sms_body", LocaleController.getString("InviteTextSms", R.string.InviteTextSms));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return fragment.showDialog(builder.create());
    }

    /**
     * Whether the object names the peer: a Peer by its dialog id, a user by its id, a chat by its
     * negated id. Null and other objects never match.
     */
    public static boolean matchesPeer(long peerId, TLObject object) {
        if (object instanceof TLRPC.Peer) {
            return DialogObject.getPeerDialogId((TLRPC.Peer) object) == peerId;
        } else if (object instanceof TLRPC.User) {
            return ((TLRPC.User) object).id == peerId;
        } else if (object instanceof TLRPC.Chat) {
            return -((TLRPC.Chat) object).id == peerId;
        }
        return false;
    }

    /** A dialog's message with a checkbox under it; returns the box (checked when the dialog is built). */
    private static android.widget.CheckBox addCheckBox(AlertDialog.Builder builder, Context context, CharSequence message, CharSequence checkText) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(8), AndroidUtilities.dp(24), 0);
        android.widget.TextView text = new android.widget.TextView(context);
        text.setText(message);
        text.setTextSize(16);
        layout.addView(text);
        android.widget.CheckBox box = null;
        if (checkText != null) {
            box = new android.widget.CheckBox(context);
            box.setText(checkText);
            layout.addView(box);
        }
        builder.setView(layout);
        return box;
    }

    /**
     * Clear history of a chat: asks, with "Also clear for NAME" for a private chat with another user
     * (or "for all members" where canDeleteHistory); onClear gets whether the box was ticked.
     */
    public static void createClearDaysDialogAlert(BaseFragment fragment, int days, TLRPC.User user, TLRPC.Chat chat, boolean canDeleteHistory,
                                                  MessagesStorage.BooleanCallback onClear, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return;
        }
        Context context = fragment.getParentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, resourcesProvider);
        builder.setTitle(LocaleController.getString(R.string.ClearHistoryTitle));
        CharSequence checkText = null;
        if (user != null && !user.self) {
            checkText = LocaleController.formatString(R.string.ClearHistoryForBoth, org.telegram.messenger.UserObject.getFirstName(user));
        } else if (chat != null && canDeleteHistory) {
            checkText = LocaleController.getString(R.string.DeleteForAll);
        }
        android.widget.CheckBox box = addCheckBox(builder, context, LocaleController.getString(R.string.AreYouSureClearHistory), checkText);
        builder.setPositiveButton(LocaleController.getString(R.string.ClearButton), (d, w) -> onClear.run(box != null && box.isChecked()));
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        fragment.showDialog(builder.create());
    }

    /**
     * Clear (clear true) or delete a chat: asks, with a "for the other side / all members" box when
     * checkDeleteForAll and the chat allows it (a user other than self, or canDeleteHistory; never a
     * secret chat); onProcess gets whether the box was ticked.
     */
    public static void createClearOrDeleteDialogAlert(BaseFragment fragment, boolean clear, TLRPC.Chat chat, TLRPC.User user, boolean secret,
                                                      boolean checkDeleteForAll, boolean admin, boolean canDeleteHistory, MessagesStorage.BooleanCallback onProcess) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return;
        }
        Context context = fragment.getParentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, fragment.getResourceProvider());
        boolean channel = org.telegram.messenger.ChatObject.isChannel(chat) && !chat.megagroup;
        builder.setTitle(LocaleController.getString(clear ? R.string.ClearHistoryTitle : channel ? R.string.LeaveChannelMenu : chat != null ? R.string.DeleteAndExit : R.string.DeleteChatUser));
        CharSequence checkText = null;
        if (checkDeleteForAll && !secret) {
            if (user != null && !user.self) {
                checkText = LocaleController.formatString(R.string.ClearHistoryForBoth, org.telegram.messenger.UserObject.getFirstName(user));
            } else if (chat != null && (canDeleteHistory || admin)) {
                checkText = LocaleController.getString(R.string.DeleteForAll);
            }
        }
        android.widget.CheckBox box = addCheckBox(builder, context,
                LocaleController.getString(clear ? R.string.AreYouSureClearHistory : R.string.AreYouSureDeleteThisChat), checkText);
        boolean[] checks = new boolean[1];
        if (box != null) {
            box.setOnCheckedChangeListener((b, checked) -> checks[0] = checked);
        }
        builder.setPositiveButton(LocaleController.getString(clear ? R.string.ClearButton : R.string.Delete), new AlertButtonClickListener(clear, secret, checkDeleteForAll,
                user, fragment, admin, chat, canDeleteHistory, checks, box != null, onProcess, fragment.getResourceProvider(), builder, -1, context));
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        fragment.showDialog(builder.create());
    }

    /** The self-destruct timer of a secret chat: off, 5 s, 1 min, 1 h, 1 day, 1 week; the pick is the chat's ttl. */
    public static AlertDialog.Builder createTTLAlert(Context context, TLRPC.EncryptedChat encryptedChat, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
        int[] seconds = {0, 5, 60, 60 * 60, 60 * 60 * 24, 60 * 60 * 24 * 7};
        String[] names = {LocaleController.getString(R.string.ShortMessageLifetimeForever), "5 s", "1 min", "1 h", "1 d", "1 w"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context, resourcesProvider);
        builder.setTitle(LocaleController.getString(R.string.MessageLifetime));
        RadioGroup group = new RadioGroup(context);
        group.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(8), AndroidUtilities.dp(24), 0);
        for (int a = 0; a < seconds.length; a++) {
            RadioButton button = new RadioButton(context);
            button.setId(a + 1);
            button.setText(names[a]);
            button.setChecked(encryptedChat != null && encryptedChat.ttl == seconds[a]);
            group.addView(button);
        }
        builder.setView(group);
        builder.setPositiveButton(LocaleController.getString(R.string.Done), (d, w) -> {
            int index = group.getCheckedRadioButtonId() - 1;
            if (encryptedChat != null && index >= 0) {
                encryptedChat.ttl = seconds[index];
            }
        });
        return builder;
    }

    /** A confirmation with an optional checkbox (null checkText: none); onConfirm gets whether it was ticked. */
    public static void showAlertWithCheckboxWithBalance(Context context, String title, CharSequence message, String checkText, String positive,
                                                        org.telegram.messenger.Utilities.Callback<Boolean> onConfirm,
                                                        org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, resourcesProvider);
        builder.setTitle(title);
        android.widget.CheckBox box = addCheckBox(builder, context, message, checkText);
        builder.setPositiveButton(positive, (d, w) -> onConfirm.run(box != null && box.isChecked()));
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        builder.create().show();
    }

    // ---- handlers of the schedule picker, the notification option lists and the photo report ----

    /** Hears the moment picked on the schedule picker (unix seconds) and whether to notify. */
    public interface ScheduleDatePickerDelegate {
        void didSelectDate(boolean notify, int scheduleDate);
    }

    /** A message of the user's own (the filter the message alerts apply to a selection). */
    public static boolean testMessage(org.telegram.messenger.MessageObject message) {
        return message != null && message.isOut();
    }

    /** The moment the day (days from the base date), hour and minute pickers show, in unix seconds. */
    static int getPickedTime(java.util.Calendar base, NumberPicker dayPicker, NumberPicker hourPicker, NumberPicker minutePicker) {
        java.util.Calendar calendar = (java.util.Calendar) (base != null ? base : java.util.Calendar.getInstance()).clone();
        calendar.add(java.util.Calendar.DAY_OF_YEAR, dayPicker.getValue());
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(java.util.Calendar.MINUTE, minutePicker.getValue());
        calendar.set(java.util.Calendar.SECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * A schedule picker moved: a moment already past moves to the next day, and the button
     * (textView) shows text with the picked moment.
     */
    public static void onPickerValueChange(android.widget.TextView textView, String text, long dialogId, long selfId, NumberPicker dayPicker,
                                           NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker picker, int oldValue, int newValue) {
        int time = getPickedTime(null, dayPicker, hourPicker, minutePicker);
        if (time <= System.currentTimeMillis() / 1000 && dayPicker.getValue() < dayPicker.getMaxValue()) {
            dayPicker.setValue(dayPicker.getValue() + 1);
            time = getPickedTime(null, dayPicker, hourPicker, minutePicker);
        }
        if (textView != null) {
            textView.setText(text + " " + LocaleController.formatShortDateTime(time));
        }
    }

    /**
     * The schedule picker's button: the picked moment, at least minSeconds from now, goes to the
     * delegate (done[0] marks the pick so closing the sheet is no cancel) and the sheet closes.
     */
    public static void onScheduleButtonClick(boolean[] done, int minSeconds, NumberPicker dayPicker, NumberPicker hourPicker, NumberPicker minutePicker,
                                             android.widget.TextView timeView, java.util.Calendar calendar, ScheduleDatePickerDelegate delegate, org.telegram.ui.ActionBar.BottomSheet.Builder builder, android.view.View v) {
        done[0] = true;
        int time = Math.max(getPickedTime(calendar, dayPicker, hourPicker, minutePicker), (int) (System.currentTimeMillis() / 1000) + minSeconds);
        delegate.didSelectDate(true, time);
        builder.create().dismiss();
    }

    /**
     * The schedule picker's switch: on, the day picker spans minDay..maxDay, the hour picker takes
     * input and the layout shows; off, the layout takes hiddenVisibility.
     */
    public static void onScheduleToggle(int minDay, int maxDay, NumberPicker dayPicker, NumberPicker hourPicker, int hiddenVisibility, LinearLayout layout, Boolean on) {
        boolean value = on != null && on;
        if (value) {
            dayPicker.setMinValue(minDay);
            dayPicker.setMaxValue(maxDay);
        }
        hourPicker.setEnabled(value);
        layout.setVisibility(value ? android.view.View.VISIBLE : hiddenVisibility);
    }

    /**
     * A row of a notification option list (its tag is the index): selected[0] and the dialog's (and
     * topic's) setting, key + dialogId, take the index; the dialog closes and onSelect runs.
     */
    public static void onBuilderViewClick(int[] selected, long dialogId, String key, long topicId, AlertDialog.Builder builder, Runnable onSelect, android.view.View view) {
        int index = (Integer) view.getTag();
        selected[0] = index;
        String name = key + dialogId + (topicId != 0 ? "_" + topicId : "");
        org.telegram.messenger.MessagesController.getMainSettings(org.telegram.messenger.UserConfig.selectedAccount).edit().putInt(name, index).apply();
        builder.create().dismiss();
        if (onSelect != null) {
            onSelect.run();
        }
    }

    /** Priority keys of the chat kinds (private, group, channel) when no dialog is given. */
    static final String[] PRIORITY_KEYS = {"priority_messages", "priority_group", "priority_channel"};

    /**
     * A row of the notification priority list (its tag is the priority): saved for the dialog
     * ("priority_" + dialogId, with the topic) or for the chat kind kindIndex; the dialog closes.
     */
    public static void onPreferencesViewClick(int[] selected, long dialogId, long topicId, int kindIndex, android.content.SharedPreferences preferences,
                                              AlertDialog.Builder builder, Runnable onSelect, android.view.View view) {
        selected[0] = (Integer) view.getTag();
        String key = dialogId != 0 ? "priority_" + dialogId + (topicId != 0 ? "_" + topicId : "") : PRIORITY_KEYS[kindIndex];
        preferences.edit().putInt(key, selected[0]).apply();
        builder.create().dismiss();
        if (onSelect != null) {
            onSelect.run();
        }
    }

    /**
     * Reports a profile photo (account.reportProfilePhoto) with the reason picked (index into the
     * report reasons) and the typed comment; says thanks or shows the server's error.
     */
    public static void onPhotoCallback(int account, long dialogId, TLRPC.Photo photo, Context context, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider, Integer reason, String comment) {
        TLRPC.TL_account_reportProfilePhoto req = new TLRPC.TL_account_reportProfilePhoto();
        req.peer = org.telegram.messenger.MessagesController.getInstance(account).getInputPeer(dialogId);
        req.photo_id = new TLRPC.TL_inputPhoto();
        req.photo_id.id = photo.id;
        req.photo_id.access_hash = photo.access_hash;
        req.reason = org.telegram.ui.ReportBottomSheet.reasonAt(reason == null ? -1 : reason);
        req.message = comment == null ? "" : comment;
        org.telegram.tgnet.ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                BulletinFactory.global().showForError(error);
            } else {
                BulletinFactory.global().createSimpleBulletin(0, LocaleController.getString(R.string.ReportChatSent)).show();
            }
        }));
    }

    /**
     * The confirm button of createClearOrDeleteDialogAlert (clear, secret, checkDeleteForAll, user,
     * fragment, admin, chat, canDeleteHistory, the box's state, whether the box is shown, onProcess, ...):
     * onProcess gets whether "for both / for all members" was ticked.
     */
    public static void handleAlertButtonClick(boolean clear, boolean secret, boolean checkDeleteForAll, TLRPC.User user, BaseFragment fragment, boolean admin,
                                              TLRPC.Chat chat, boolean canDeleteHistory, boolean[] checks, boolean checkShown, MessagesStorage.BooleanCallback onProcess,
                                              org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider, AlertDialog.Builder builder, int days, Context context,
                                              AlertDialog dialog, int which) {
        if (onProcess != null) {
            onProcess.run(checkShown && checks[0]);
        }
    }

    /**
     * The confirm button of a delete-messages alert (GroupedMessageClickListener): deletes the message (all of
     * its album when it is in one) or, with no message, the selected ones of both lists; for everyone when the
     * alert's box (checks[0]) is ticked; scheduled ones leave the chat's (dialogId's) scheduled list. onDelete runs once
     * the request is on its way.
     */
    public static void onGroupedMessageButtonClick(long dialogId, boolean scheduled, int account, MessageObject messageObject, MessageObject.GroupedMessages group,
                                                   TLRPC.EncryptedChat encryptedChat, long mergeDialogId, int topicId, boolean[] checks, int mode,
                                                   android.util.SparseArray[] selectedMessages, Runnable onDelete, AlertDialog dialog, int which) {
        deleteMessagesOf(account, dialogId, scheduled, messageObject, group, selectedMessages, checks != null && checks[0], onDelete);
    }

    /** The same button where the alert has no "for everyone" box (GroupedMessageSilentClickListener): deletes for this side only. */
    public static void onGroupedMessageSilentButtonClick(long dialogId, boolean scheduled, int account, MessageObject messageObject, MessageObject.GroupedMessages group,
                                                         TLRPC.EncryptedChat encryptedChat, long mergeDialogId, int topicId, int mode,
                                                         android.util.SparseArray[] selectedMessages, Runnable onDelete, AlertDialog dialog, int which) {
        deleteMessagesOf(account, dialogId, scheduled, messageObject, group, selectedMessages, false, onDelete);
    }

    private static void deleteMessagesOf(int account, long dialogId, boolean scheduled, MessageObject messageObject, MessageObject.GroupedMessages group,
                                         android.util.SparseArray[] selectedMessages, boolean revoke, Runnable onDelete) {
        TLRPC.TL_messages_deleteMessages req = new TLRPC.TL_messages_deleteMessages();
        req.revoke = revoke;
        TLRPC.TL_messages_deleteScheduledMessages scheduledReq = new TLRPC.TL_messages_deleteScheduledMessages();
        if (scheduled) {
            scheduledReq.peer = org.telegram.messenger.MessagesController.getInstance(account).getInputPeer(dialogId);
            req.id = scheduledReq.id; // the ids below go into the scheduled list's request
        }
        if (messageObject != null) {
            if (group != null && !group.isEmpty()) {
                for (MessageObject m : group.messages) {
                    req.id.add(m.getId());
                }
            } else {
                req.id.add(messageObject.getId());
            }
        } else if (selectedMessages != null) {
            for (android.util.SparseArray selected : selectedMessages) {
                for (int b = 0; selected != null && b < selected.size(); b++) {
                    req.id.add(selected.keyAt(b));
                }
            }
        }
        if (!req.id.isEmpty()) {
            org.telegram.tgnet.ConnectionsManager.getInstance(account).sendRequest(scheduled ? scheduledReq : req, (response, error) -> {
                if (error != null) {
                    FileLog.e("delete messages: " + error.text);
                }
            });
        }
        if (onDelete != null) {
            onDelete.run();
        }
    }

    /**
     * Done (or Enter) on the keyboard of an alert's text field (EditorActionListener): the text goes to the
     * callback and the alert closes. Other actions are left to the field.
     */
    public static boolean onEditTextEditorAction(org.telegram.ui.Components.EditTextBoldCursor editText, int index, MessagesStorage.StringCallback callback,
                                                 AlertDialog[] dialogs, android.view.View view, android.widget.TextView textView, int actionId,
                                                 android.view.KeyEvent keyEvent) {
        boolean enter = keyEvent != null && keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == android.view.KeyEvent.ACTION_DOWN;
        if (actionId != android.view.inputmethod.EditorInfo.IME_ACTION_DONE && !enter) {
            return false;
        }
        if (callback != null) {
            callback.run(editText.getText() == null ? "" : editText.getText().toString());
        }
        if (dialogs != null && dialogs.length > 0 && dialogs[0] != null) {
            dialogs[0].dismiss();
        }
        return true;
    }

    /**
     * The schedule picker in a sheet: wheels for the day (today and the next 365), hour and minute,
     * starting a minute from now, and a button that shows the picked moment (NumberPickerChangeListener)
     * and hands it, at least five seconds from now, to the delegate (ScheduleDatePickerClickListener).
     */
    public static org.telegram.ui.ActionBar.BottomSheet.Builder createScheduleDatePickerDialog(Context context, long dialogId, ScheduleDatePickerDelegate delegate) {
        org.telegram.ui.ActionBar.BottomSheet.Builder builder = new org.telegram.ui.ActionBar.BottomSheet.Builder(context, false);
        builder.setTitle(LocaleController.getString(R.string.ScheduleMessage), true);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        long today = calendar.getTimeInMillis() / 1000;
        NumberPicker dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(365);
        String[] days = new String[366];
        for (int i = 0; i < days.length; i++) {
            days[i] = i == 0 ? LocaleController.getString(R.string.MessageScheduleToday) : LocaleController.formatDateChat(today + i * 86400L);
        }
        dayPicker.setDisplayedValues(days);
        dayPicker.setWrapSelectorWheel(false);
        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(value -> String.format(java.util.Locale.US, "%02d", value));
        java.util.Calendar start = (java.util.Calendar) calendar.clone();
        start.add(java.util.Calendar.MINUTE, 1);
        dayPicker.setValue(start.get(java.util.Calendar.DAY_OF_YEAR) != calendar.get(java.util.Calendar.DAY_OF_YEAR) ? 1 : 0);
        hourPicker.setValue(start.get(java.util.Calendar.HOUR_OF_DAY));
        minutePicker.setValue(start.get(java.util.Calendar.MINUTE));
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(dayPicker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 0.5f));
        pickers.addView(hourPicker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 0.25f));
        pickers.addView(minutePicker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 0.25f));
        android.widget.TextView button = new android.widget.TextView(context);
        button.setGravity(android.view.Gravity.CENTER);
        button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(org.telegram.ui.ActionBar.Theme.getColor(org.telegram.ui.ActionBar.Theme.key_dialogTextBlue));
        NumberPickerChangeListener onChange = new NumberPickerChangeListener(button, LocaleController.getString(R.string.ScheduleFor), dialogId,
                org.telegram.messenger.UserConfig.getInstance(org.telegram.messenger.UserConfig.selectedAccount).getClientUserId(), dayPicker, hourPicker, minutePicker);
        dayPicker.setOnValueChangedListener(onChange);
        hourPicker.setOnValueChangedListener(onChange);
        minutePicker.setOnValueChangedListener(onChange);
        onChange.onValueChange(minutePicker, minutePicker.getValue(), minutePicker.getValue());
        button.setOnClickListener(new ScheduleDatePickerClickListener(new boolean[1], 5, dayPicker, hourPicker, minutePicker, button, calendar, delegate, builder));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pickers, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        builder.setCustomView(layout);
        builder.show();
        return builder;
    }

    /**
     * The button of a notification option list (DialogButtonClickListener): the option picked in the list (values[0],
     * else index) is kept as key + dialogId (with the topic), as a tapped row keeps it; the dialog closes and onSelect runs.
     */
    public static void onDialogButtonClick(long dialogId, String key, int[] values, long topicId, int index, Runnable onSelect, AlertDialog alertDialog, int which) {
        int option = values != null && values.length > 0 && values[0] >= 0 ? values[0] : index;
        String name = key + dialogId + (topicId != 0 ? "_" + topicId : "");
        org.telegram.messenger.MessagesController.getMainSettings(org.telegram.messenger.UserConfig.selectedAccount).edit().putInt(name, option).apply();
        alertDialog.dismiss();
        if (onSelect != null) {
            onSelect.run();
        }
    }

    /**
     * A row of an option list (AlertsCreatorClickListener; the row's tag is its index): the dialog closes and callback
     * gets the index.
     */
    public static void handleOptionClick(long dialogId, int firstValue, boolean flag, int secondValue, MessagesStorage.IntCallback callback, int thirdValue,
                                         BaseFragment fragment, java.util.ArrayList firstList, java.util.ArrayList secondList, MessagesStorage.IntCallback secondCallback,
                                         AlertDialog.Builder builder, android.view.View view) {
        int index = (Integer) view.getTag();
        builder.create().dismiss();
        if (callback != null) {
            callback.run(index);
        }
    }

    /**
     * One answer to the delete-messages alert's member lookups (channels.getParticipant, ChannelParticipantsRequestDelegate):
     * lookup index is done (ids[index] = 0) and its member, when found, goes to participants[index]; counts[0] counts the
     * answers. With the last of participantCount answers the progress dialogs[0] closes and onSuccess runs when every
     * member was found, else onFailure.
     */
    public static void processParticipantResponse(int[] ids, int[] counts, int index, TLRPC.ChannelParticipant[] participants, int participantCount,
                                                  AlertDialog[] dialogs, BaseFragment fragment, TLRPC.User user, TLRPC.Chat chat, TLRPC.EncryptedChat encryptedChat,
                                                  TLRPC.ChatFull chatFull, long dialogId, MessageObject messageObject, android.util.SparseArray[] sparseArrays,
                                                  MessageObject.GroupedMessages groupedMessages, int flags, int mode, Runnable onSuccess, Runnable onFailure,
                                                  org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider, TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            ids[index] = 0;
            if (error == null && response instanceof TLRPC.TL_channels_channelParticipant) {
                participants[index] = ((TLRPC.TL_channels_channelParticipant) response).participant;
            }
            if (++counts[0] < participantCount) {
                return;
            }
            if (dialogs[0] != null) {
                dialogs[0].dismiss();
                dialogs[0] = null;
            }
            boolean found = true;
            for (int i = 0; i < participantCount; i++) {
                found &= participants[i] != null;
            }
            Runnable next = found ? onSuccess : onFailure;
            if (next != null) {
                next.run();
            }
        });
    }
}
