package org.telegram.ui;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import android.view.View;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/**
 * Recent calls: the phone-call service messages of all private chats (messages.search with the
 * phone-calls filter), newest first, each with its direction, date and length. A tap opens the
 * chat with that user.
 */
public class CallLogActivity extends UniversalFragment {

    private final ArrayList<TLRPC.Message> calls = new ArrayList<>();
    private boolean loading;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        loadCalls();
        return true;
    }

    private void loadCalls() {
        loading = true;
        TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
        req.peer = new TLRPC.TL_inputPeerEmpty();
        req.q = "";
        req.filter = new TLRPC.TL_inputMessagesFilterPhoneCalls();
        req.limit = 100;
        getConnectionsManager().sendRequest(req, (response, error) -> org.telegram.messenger.AndroidUtilities.runOnUIThread(() -> {
            loading = false;
            calls.clear();
            if (response instanceof TLRPC.messages_Messages) {
                TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
                getMessagesController().putUsers(res.users, false);
                for (TLRPC.Message m : res.messages) {
                    if (m.action instanceof TLRPC.TL_messageActionPhoneCall) {
                        calls.add(m);
                    }
                }
            }
            if (listView != null) {
                listView.adapter.update(true);
            }
        }));
    }

    /** The calls listed, newest first. */
    public ArrayList<TLRPC.Message> getCalls() {
        return calls;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString("Calls", R.string.Calls);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (loading) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            return;
        }
        for (TLRPC.Message m : calls) {
            long userId = m.peer_id != null ? m.peer_id.user_id : 0;
            TLRPC.User user = getMessagesController().getUser(userId);
            UItem row = UItem.asButton(m.id, user != null ? ContactsController.formatName(user.first_name, user.last_name) : "");
            row.subtext = describe(m);
            row.object = user;
            items.add(row);
        }
        if (items.isEmpty()) {
            items.add(UItem.asShadow(LocaleController.getString("NoCallLog", R.string.NoCallLog)));
        }
    }

    /** "Outgoing call, 12 Dec 10:04 (2:05)"; an unanswered incoming call is a missed call. */
    static String describe(TLRPC.Message m) {
        TLRPC.TL_messageActionPhoneCall call = (TLRPC.TL_messageActionPhoneCall) m.action;
        String kind = org.telegram.messenger.MessageObject.phoneCallKind(m);
        String text = kind + ", " + LocaleController.formatDateChat(m.date);
        if (call.duration > 0) {
            text += String.format(java.util.Locale.US, " (%d:%02d)", call.duration / 60, call.duration % 60);
        }
        return text;
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.object instanceof TLRPC.User) {
            presentFragment(ChatActivity.of(((TLRPC.User) item.object).id));
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new CallLogThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the call rows are bound again in the new colours. */
    public static void onThemeDescriptionColorSet(CallLogActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The call link sheet's link row was tapped (CallLinkClickListener): the link (strings[0])
     * is copied and a bulletin over the layout says so; with dismiss the sheet closes, then
     * onDone runs.
     */
    public static void onCallLinkClicked(org.telegram.ui.ActionBar.BottomSheet sheet, Theme.ResourcesProvider resourcesProvider, android.widget.FrameLayout layout,
                                         String[] strings, android.content.Context context, boolean dismiss, Runnable onDone, View view) {
        if (strings == null || strings.length == 0 || strings[0] == null) {
            return;
        }
        org.telegram.messenger.AndroidUtilities.addToClipboard(strings[0]);
        if (layout != null) {
            org.telegram.ui.Components.BulletinFactory.of(layout, resourcesProvider).createCopyLinkBulletin().show();
        }
        if (dismiss && sheet != null) {
            sheet.dismiss();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** The link made for the call (strings[index]) shows in the sheet's link row (CallLinksRunnable). */
    public static void showCallLinks(TLRPC.InputGroupCall call, int index, String[] strings, android.widget.FrameLayout layout,
                                     org.telegram.ui.Components.LinkSpanDrawable.LinksTextView textView, org.telegram.ui.ActionBar.BottomSheet sheet,
                                     Theme.ResourcesProvider resourcesProvider) {
        if (strings == null || index < 0 || index >= strings.length || strings[index] == null) {
            return;
        }
        if (textView != null) {
            textView.setText(strings[index]);
        }
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }
    /** Whether user is the one with id userId (UserIdPredicate picks a call's user by it). */
    public static boolean isCallWithUser(long userId, TLRPC.User user) {
        return user != null && user.id == userId;
    }

    /** The same test for UserIdFilterPredicate. */
    public static boolean isCallWithUserFilter(long userId, TLRPC.User user) {
        return isCallWithUser(userId, user);
    }
}
