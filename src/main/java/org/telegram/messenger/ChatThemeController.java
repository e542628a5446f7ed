package org.telegram.messenger;

import android.util.Pair;

import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.EmojiThemes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The account's chat themes (account.getChatThemes, kept with the server's hash: an unchanged list
 * is not sent again) and the theme each chat was given here (messages.setChatTheme).
 */
public class ChatThemeController extends BaseController {

    private static final ChatThemeController[] Instance = new ChatThemeController[UserConfig.MAX_ACCOUNT_COUNT];

    public static ChatThemeController getInstance(int num) {
        ChatThemeController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ChatThemeController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ChatThemeController(num);
                }
            }
        }
        return localInstance;
    }

    private long themesHash;
    private ArrayList<EmojiThemes> allChatThemes;
    /** Asks waiting for the list being loaded; one request serves them all. */
    private final ArrayList<ResultCallback<List<EmojiThemes>>> pendingCallbacks = new ArrayList<>();
    private final HashMap<Long, String> dialogEmoticons = new HashMap<>();

    public ChatThemeController(int num) {
        super(num);
    }

    /** The chat themes, asked from the server each time (its hash keeps an unchanged list); answered on the UI thread. */
    public void requestAllChatThemes(ResultCallback<List<EmojiThemes>> callback) {
        pendingCallbacks.add(callback);
        if (pendingCallbacks.size() > 1) {
            return;
        }
        TLRPC.TL_account_getChatThemes req = new TLRPC.TL_account_getChatThemes();
        req.hash = themesHash;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            ChatThemeCallback result = new ChatThemeCallback(this);
            if (response instanceof TLRPC.TL_account_themes) {
                TLRPC.TL_account_themes res = (TLRPC.TL_account_themes) response;
                ArrayList<EmojiThemes> themes = new ArrayList<>();
                for (TLRPC.TL_theme theme : res.themes) {
                    EmojiThemes emojiThemes = new EmojiThemes();
                    emojiThemes.id = theme.id;
                    emojiThemes.emoticon = theme.emoticon;
                    emojiThemes.title = theme.title;
                    themes.add(emojiThemes);
                }
                result.onComplete(new Pair<>(res.hash, themes));
            } else if (response instanceof TLRPC.TL_account_themesNotModified && allChatThemes != null) {
                result.onComplete(new Pair<>(themesHash, allChatThemes));
            } else {
                result.onError(error);
                ArrayList<ResultCallback<List<EmojiThemes>>> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (ResultCallback<List<EmojiThemes>> pending : callbacks) {
                    pending.onError(error);
                }
            }
        }));
    }

    /** The list loaded (ChatThemeCallback): its hash and themes are kept and the waiting asks answered. */
    @SuppressWarnings("unchecked")
    public static void onThemesResult(ChatThemeController controller, Pair result) {
        controller.themesHash = (Long) result.first;
        controller.allChatThemes = (ArrayList<EmojiThemes>) result.second;
        ArrayList<ResultCallback<List<EmojiThemes>>> callbacks = new ArrayList<>(controller.pendingCallbacks);
        controller.pendingCallbacks.clear();
        for (ResultCallback<List<EmojiThemes>> callback : callbacks) {
            callback.onComplete(controller.allChatThemes);
        }
    }

    /** The emoticon of the theme the chat was given (null: none). */
    public String getDialogTheme(long dialogId) {
        return dialogEmoticons.get(dialogId);
    }

    /** Gives the chat a theme by its emoticon (null: none) with messages.setChatTheme; callback hears the server's answer. */
    public void setDialogTheme(long dialogId, String emoticon, ResultCallback<Boolean> callback) {
        TLRPC.TL_messages_setChatTheme req = new TLRPC.TL_messages_setChatTheme();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.emoticon = emoticon == null ? "" : emoticon;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.Updates) {
                if (emoticon == null) {
                    dialogEmoticons.remove(dialogId);
                } else {
                    dialogEmoticons.put(dialogId, emoticon);
                }
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
                callback.onComplete(true);
            } else {
                callback.onError(error);
            }
        }));
    }

    /**
     * The chat's theme as the server gave it (the user's full info): its emoticon is kept as the chat's
     * and, once the themes are loaded, callback gets the theme of that emoticon (none: not called).
     */
    public void getTheme(long dialogId, String emoticon, ResultCallback<EmojiThemes> callback) {
        if (emoticon == null || emoticon.isEmpty()) {
            dialogEmoticons.remove(dialogId);
            return;
        }
        dialogEmoticons.put(dialogId, emoticon);
        requestAllChatThemes(themes -> {
            for (EmojiThemes theme : themes) {
                if (emoticon.equals(theme.emoticon)) {
                    callback.onComplete(theme);
                }
            }
        });
    }
}
