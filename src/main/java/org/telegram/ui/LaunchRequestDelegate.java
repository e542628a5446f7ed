/*
 * Carries the full context of a link request so that, when the network layer calls run with the
 * reply, LaunchActivity.onLinkRequestResponse gets that context together with the response and
 * error. The constructor only copies its arguments into final fields, one to one, with no checks,
 * conversion or defaults. run then passes every stored field back in declaration order, followed
 * by response and error, so the delegate adds no logic of its own between the request and its
 * handler.
 */
package org.telegram.ui;

public final class LaunchRequestDelegate implements org.telegram.tgnet.RequestDelegate {
    public final LaunchActivity launchActivity;
    public final int currentAccount;
    public final org.telegram.tgnet.TLRPC.Chat chat;
    /**
     * Not invoked by this class; it is forwarded untouched to onLinkRequestResponse along with
     * everything else.
     */
    public final Runnable completion;
    public final String slug;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final String buttonText;
    public final String buttonUrl;
    public final String shareText;
    public final String shareUrl;
    public final String messageText;
    public final String messageUrl;
    public final String caption;
    public final String captionUrl;
    public final boolean isPublic;
    /**
     * topicId, dialogId, threadId, messageId and userId are boxed types and may be null, which the
     * int and long fields cannot be; unboxing a null one into a primitive throws
     * NullPointerException.
     */
    public final Integer topicId;
    public final Long dialogId;
    public final Long threadId;
    public final Integer messageId;
    public final String hash;
    /**
     * Raw HashMap kept by reference rather than copied, so edits the caller makes before the reply
     * arrives are what the handler sees.
     */
    public final java.util.HashMap extraParams;
    public final String locale;
    public final String referrer;
    public final String source;
    public final String username;
    public final org.telegram.tgnet.TLRPC.TL_wallPaper wallPaper;
    public final String wallPaperSlug;
    public final String themeName;
    public final String themeUrl;
    public final String inviteHash;
    public final boolean isVideo;
    public final String startParam;
    public final int startPage;
    public final int pageIndex;
    public final String query;
    public final String phone;
    public final String code;
    public final String password;
    public final String passwordHint;
    public final org.telegram.messenger.browser.Browser.Progress progress;
    public final boolean isSilent;
    public final int requestFlags;
    public final boolean isNewTask;
    /**
     * requestFlags and flags are separate ints, like startPage, pageIndex and mode; their types
     * cannot tell them apart, so only matching positions in the constructor and the run call keep
     * them from being swapped.
     */
    public final int flags;
    public final int mode;
    public final String encryptedData;
    public final String extraData;
    public final boolean isTemporary;
    public final String deepLink;
    public final boolean isFromNotification;
    public final boolean isFromWidget;
    public final boolean allowChatSwitch;
    public final boolean forceInstant;
    public final boolean isSecure;
    public final String sessionId;
    public final Integer userId;
    public final boolean isIncoming;
    /**
     * Array held by reference, not cloned; writes to it after construction are visible when run
     * forwards it.
     */
    public final byte[] data;

    /**
     * Stores each parameter in the same-named field with no validation, so nulls and zeros reach
     * the handler exactly as given. Many neighbouring parameters share a type, so a swapped pair
     * still compiles; callers must follow this order exactly.
     */
    public LaunchRequestDelegate(LaunchActivity launchActivity, int currentAccount, org.telegram.tgnet.TLRPC.Chat chat, Runnable completion, String slug, String title, String description, String imageUrl, String buttonText, String buttonUrl, String shareText, String shareUrl, String messageText, String messageUrl, String caption, String captionUrl, boolean isPublic, Integer topicId, Long dialogId, Long threadId, Integer messageId, String hash, java.util.HashMap extraParams, String locale, String referrer, String source, String username, org.telegram.tgnet.TLRPC.TL_wallPaper wallPaper, String wallPaperSlug, String themeName, String themeUrl, String inviteHash, boolean isVideo, String startParam, int startPage, int pageIndex, String query, String phone, String code, String password, String passwordHint, org.telegram.messenger.browser.Browser.Progress progress, boolean isSilent, int requestFlags, boolean isNewTask, int flags, int mode, String encryptedData, String extraData, boolean isTemporary, String deepLink, boolean isFromNotification, boolean isFromWidget, boolean allowChatSwitch, boolean forceInstant, boolean isSecure, String sessionId, Integer userId, boolean isIncoming, byte[] data) {
        this.launchActivity = launchActivity;
        this.currentAccount = currentAccount;
        this.chat = chat;
        this.completion = completion;
        this.slug = slug;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
        this.buttonUrl = buttonUrl;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.messageText = messageText;
        this.messageUrl = messageUrl;
        this.caption = caption;
        this.captionUrl = captionUrl;
        this.isPublic = isPublic;
        this.topicId = topicId;
        this.dialogId = dialogId;
        this.threadId = threadId;
        this.messageId = messageId;
        this.hash = hash;
        this.extraParams = extraParams;
        this.locale = locale;
        this.referrer = referrer;
        this.source = source;
        this.username = username;
        this.wallPaper = wallPaper;
        this.wallPaperSlug = wallPaperSlug;
        this.themeName = themeName;
        this.themeUrl = themeUrl;
        this.inviteHash = inviteHash;
        this.isVideo = isVideo;
        this.startParam = startParam;
        this.startPage = startPage;
        this.pageIndex = pageIndex;
        this.query = query;
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.passwordHint = passwordHint;
        this.progress = progress;
        this.isSilent = isSilent;
        this.requestFlags = requestFlags;
        this.isNewTask = isNewTask;
        this.flags = flags;
        this.mode = mode;
        this.encryptedData = encryptedData;
        this.extraData = extraData;
        this.isTemporary = isTemporary;
        this.deepLink = deepLink;
        this.isFromNotification = isFromNotification;
        this.isFromWidget = isFromWidget;
        this.allowChatSwitch = allowChatSwitch;
        this.forceInstant = forceInstant;
        this.isSecure = isSecure;
        this.sessionId = sessionId;
        this.userId = userId;
        this.isIncoming = isIncoming;
        this.data = data;
    }

    @Override
    public final void run(org.telegram.tgnet.TLObject response, org.telegram.tgnet.TLRPC.TL_error error) {
        // Arguments follow field declaration order; adding a value means changing the field list,
        // the constructor, this call and the handler's signature together.
        LaunchActivity.onLinkRequestResponse(launchActivity, currentAccount, chat, completion, slug, title, description, imageUrl, buttonText, buttonUrl, shareText, shareUrl, messageText, messageUrl, caption, captionUrl, isPublic, topicId, dialogId, threadId, messageId, hash, extraParams, locale, referrer, source, username, wallPaper, wallPaperSlug, themeName, themeUrl, inviteHash, isVideo, startParam, startPage, pageIndex, query, phone, code, password, passwordHint, progress, isSilent, requestFlags, isNewTask, flags, mode, encryptedData, extraData, isTemporary, deepLink, isFromNotification, isFromWidget, allowChatSwitch, forceInstant, isSecure, sessionId, userId, isIncoming, data, response, error);
    }
}
