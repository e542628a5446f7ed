/*
 * Static fallback bodies for the enter view delegate, each taking the delegate as its first
 * argument and ignoring it. Value-returning methods give null, false or 0, except
 * canShowEmojiSuggestions, which gives true. Every void method returns at once without side
 * effects. A delegate that relies on these gets a plain enter view: no send-as peers, no reply
 * quote or story, no record or bot mode, and no topic or effect id.
 */
package org.telegram.ui.Components;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;

// Default implementations for ChatActivityEnterView.ChatActivityEnterViewDelegate.
public abstract class ChatActivityEnterViewDelegateHelper {

    /**
     * Returns null, so callers must treat a missing send-as list as the normal case.
     */
    public static TLRPC.TL_channels_sendAsPeers getSendAsPeers(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return null;
    }

    public static boolean isOpenKeyboard(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return false;
    }

    /**
     * The progress value is dropped. Nothing is animated or stored.
     */
    public static void setAnimationProgress(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory, float progress) {

    }

    public static boolean isInRecordMode(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return false;
    }

    public static void onMessageSent(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    /**
     * A null peer means no peer was chosen. Callers must check for it before use.
     */
    public static TLRPC.Peer getSelectedPeer(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return null;
    }

    /**
     * Returns 0 as the topic id, which is the same value getMessageEffectId uses for "none".
     */
    public static int getCurrentTopicId(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return 0;
    }

    /**
     * Returns null, so callers must handle the case with no quoted part of a reply.
     */
    public static ChatActivity.ReplyQuote getReplyQuote(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return null;
    }

    public static TL_stories.StoryItem getReplyStory(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return null;
    }

    /**
     * Returns false regardless of getReplyStory, which is null here anyway.
     */
    public static boolean isStoryReplyEnabled(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return false;
    }

    /**
     * This is the only fallback that returns true, so emoji suggestions stay on unless a delegate
     * turns them off.
     */
    public static boolean canShowEmojiSuggestions(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return true;
    }

    public static int getMessageEffectId(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return 0;
    }

    public static void onStickersExpanded(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    public static void onKeyboardShown(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    /**
     * Does nothing, so a send press produces no delegate-side effect unless this is overridden.
     */
    public static void onSendButtonClicked(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    public static void onAttachButtonClicked(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    /**
     * Start and end of voice recording are both no-ops. No order between them is enforced here.
     */
    public static void onVoiceRecordStart(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    public static void onVoiceRecordEnd(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    public static void onEmojiViewVisibilityChanged(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory, boolean visible) {

    }


    /**
     * Both ids are ignored, and every message is reported as not editable.
     */
    public static boolean isMessageEditable(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory, long max_id, long min_id) {
        return false;
    }

    public static void onStopTyping(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    /**
     * Returns false, matching isInRecordMode, so the fallback view is never in a special input
     * mode.
     */
    public static boolean isInBotMode(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {
        return false;
    }

    public static void onContextButtonClicked(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }

    public static void onWebPagePreviewChanged(ChatActivityEnterView.ChatActivityEnterViewDelegate delegateFactory) {

    }
}
