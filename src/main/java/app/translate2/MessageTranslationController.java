/*
 * Drives translation of a chat message and reports progress to the UI through timelineTranslating
 * and timelineTranslate notifications. translateMessage picks the path. Forwarded groups fan out
 * to their children, open summaries go to summarizeAndTranslate, and rich messages go to
 * applyRichTranslation. The rest go to sendTranslateRequest, whose reply lands in
 * onTranslateResult. Pending work is looked up with hasPendingRequest under key types 0 to 3,
 * which the busy checks and clearMessage share.
 */
package app.translate2;

import android.text.TextUtils;

import com.lanmerex.language.AbstractTranslationController;
import com.lanmerex.language.MessageTranslateContentReqBuildHelp;
import com.lanmerex.language.TranslationManager;

import java.util.ArrayList;

import app.tabs.ForwardMessageObject;

import app.translate.DeliveryRequestDelegate;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

public class MessageTranslationController extends AbstractTranslationController {

	public MessageTranslationController(int currentAccount, TranslationManager parentServer) {
		super(currentAccount, parentServer);
	}

	public void cleanup() {
		clearState();
	}

	/**
	 * Cancels under all four key types the busy checks read (0 plain, 1 rich, 2 and 3 summary), so
	 * any in-flight work for the message is dropped.
	 */
	public void clearMessage(long dialogId, int messageId) {
		cancelRequestByKey(1, dialogId, messageId);
		cancelRequestByKey(0, dialogId, messageId);
		cancelRequestByKey(2, dialogId, messageId);
		cancelRequestByKey(3, dialogId, messageId);
	}

	/**
	 * On failure timelineTranslating is posted again for the context message and a failure
	 * bulletin is shown; on success timelineTranslate is posted.
	 */
	public final void translateSummary(MessageObject target, MessageObject contextMessage, String toLang) {
		getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, contextMessage);
		summarizeAndTranslate(target, toLang, error -> {
			if (error == null) {
				getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, contextMessage);
				return;
			}
			getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, contextMessage);
			NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
		});
	}

	/**
	 * contextMessage is the object the notifications name. For a forwarded group it is the group,
	 * so the UI refreshes the group while each child is translated. Passing findParent false on
	 * the recursive call stops children from fanning out again.
	 */
	public final void translateMessage(MessageObject target, MessageObject contextMessage, String toLang, boolean textOnly, boolean findParent) {
		if (findParent && target instanceof ForwardMessageObject && !((ForwardMessageObject) target).getChildren().isEmpty()) {
			for (MessageObject child : ((ForwardMessageObject) target).getChildren()) {
				translateMessage(child, target, toLang, textOnly, false);
			}
			return;
		}

		if (target != null && target.messageOwner != null && target.messageOwner.summarizedOpen) {
			translateSummary(target, contextMessage, toLang);
			return;
		}

		if (!shouldUseTranslation(target, toLang)) {
			return;
		}

		TranslationTarget translationTarget = new TranslationTarget(target, contextMessage);
		// Each early return below sends nothing: a plain or rich request is already pending, or
		// the message already holds a translation into toLang and only the UI is notified.
		if (isPendingTarget(translationTarget)) {
			return;
		}

		if (target.messageOwner.rich_message != null && hasPendingRequest(1, target.getDialogId(), target.getId())) {
			return;
		}

		if (target.isTranslated() && toLang.equals(target.messageOwner.translatedToLanguage)) {
			getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, contextMessage);
			return;
		}

		if (target.messageOwner.rich_message != null) {
			getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, contextMessage);
			translateRichMessage(target, toLang, error -> {
				if (error == null) {
					getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, contextMessage);
					return;
				}

				getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, contextMessage);
				NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
			});
			return;
		}

		sendTranslateRequest(translationTarget, toLang, textOnly);
	}

	public void translateLocal(MessageObject messageObject, boolean textOnly) {
		translateMessage(messageObject, messageObject, TranslationManager.getTargetLanguage(), textOnly, true);
	}

	public final boolean isPendingTarget(TranslationTarget target) {
		return hasPendingRequest(0, target.dialogId, target.messageId);
	}

	/**
	 * For a forwarded group, any translatable child answers true; if none does, the group object
	 * itself is still checked below. Type 17 messages, restricted source languages and text
	 * already in toLang are refused.
	 */
	public boolean needsTranslation(MessageObject messageObject, String toLang, boolean findParent) {
		if (findParent && messageObject instanceof ForwardMessageObject && !((ForwardMessageObject) messageObject).getChildren().isEmpty()) {
			for (MessageObject child : ((ForwardMessageObject) messageObject).getChildren()) {
				if (needsTranslation(child, toLang, false)) {
					return true;
				}
			}
		}

		return TranslationManager.hasTranslatableText(messageObject)
				&& messageObject.type != 17
				&& !RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(messageObject.messageOwner.originalLanguage)
				&& !TextUtils.equals(messageObject.messageOwner.originalLanguage, toLang);
	}

	public boolean canTranslate(MessageObject messageObject) {
		return shouldUseTranslation(messageObject, TranslationManager.getTargetLanguage());
	}

	/**
	 * A forwarded group is busy if any child is; the group object itself is not checked in that
	 * case.
	 */
	public boolean isTranslationBusy(MessageObject messageObject) {
		if (messageObject instanceof ForwardMessageObject && !((ForwardMessageObject) messageObject).getChildren().isEmpty()) {
			for (MessageObject child : ((ForwardMessageObject) messageObject).getChildren()) {
				if (isObjectBusy(child)) {
					return true;
				}
			}
			return false;
		}
		return isObjectBusy(messageObject);
	}

	/**
	 * Checks the key type matching the message's path: 2 or 3 for an open summary, 1 for a rich
	 * message, otherwise 0 through isPendingTarget.
	 */
	public final boolean isObjectBusy(MessageObject messageObject) {
		if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.summarizedOpen) {
			return hasPendingRequest(2, messageObject.getDialogId(), messageObject.getId())
					|| hasPendingRequest(3, messageObject.getDialogId(), messageObject.getId());
		}
		if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.rich_message != null) {
			return hasPendingRequest(1, messageObject.getDialogId(), messageObject.getId());
		}
		return messageObject != null && isPendingTarget(new TranslationTarget(messageObject, null));
	}

	public final void sendTranslateRequest(TranslationTarget target, String toLang, boolean textOnly) {
		MessageObject messageObject = target.message;
		if (messageObject.messageOwner == null) {
			getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, target.contextMessage);
			return;
		}

		ArrayList<TLRPC.TL_textWithEntities> textWithEntities;
		// textOnly collects the translatable pieces through MessageTranslateContentReqBuildHelp;
		// otherwise the whole message text with its entities is sent as one item.
		if (textOnly) {
			textWithEntities = MessageTranslateContentReqBuildHelp.instance.collectTranslatableTexts(messageObject);
		} else {
			textWithEntities = new ArrayList<>(1);
			TLRPC.TL_textWithEntities entities = new TLRPC.TL_textWithEntities();
			entities.text = messageObject.messageOwner.message;
			entities.entities = messageObject.messageOwner.entities;
			textWithEntities.add(entities);
		}

		boolean isTranslatableWp = MessageTranslateContentReqBuildHelp.instance.isTranslatableWebPage(messageObject);
		// Messages are normally sent by peer and id (flag 1). Type 17, open voice transcriptions
		// and translatable web pages send their text instead (flag 2).
		boolean isUseMsgId = messageObject.type != 17 && !messageObject.isVoiceTranscriptionOpen() && !isTranslatableWp;

		TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
		req.to_lang = TranslationManager.normalizeLocale(toLang);
		if (isUseMsgId) {
			req.flags |= 1;
			req.peer = getMessagesController().getInputPeer(target.dialogId);
			req.id.add(target.messageId);
		} else {
			req.flags |= 2;
			req.text = textWithEntities;
		}

		RequestDelegate requestDelegate = new DeliveryRequestDelegate() {
			@Override
			public Boolean deliver(TLObject res, TLRPC.TL_error error) {
				return onTranslateResult(target, toLang, res, error);
			}
		};

		getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target.contextMessage);
		// A nonzero return means a request is in flight and the delegate runs later. Zero falls
		// through to run the delegate at once with no result and no error, which makes
		// onTranslateResult return FALSE.
		if (translateWithFallbackList(req, messageObject, textWithEntities, target.dialogId, target.messageId, messageObject.messageOwner.edit_date,
				parentServer.getTranslatorId(), requestDelegate) != 0) {
			return;
		}

		requestDelegate.run(null, null);
	}

	public boolean shouldUseTranslation(MessageObject target, String toLang) {
		return needsTranslation(target, toLang, true);
	}

	/**
	 * Succeeds only when the reply is a translateResult whose first item has text and
	 * applyTranslation accepts it. Then the target language is stored, bit 0 of translatedTextFlag
	 * is cleared, and the message is saved before the UI is told. A TO_LANG_INVALID error shows
	 * the failure bulletin; other failures return FALSE without one.
	 */
	public final Boolean onTranslateResult(TranslationTarget target, String toLang, TLObject res, TLRPC.TL_error error) {
		MessageObject messageObject = target.message;
		if (res instanceof TLRPC.TL_messages_translateResult) {
			TLRPC.TL_messages_translateResult result = (TLRPC.TL_messages_translateResult) res;
			if (!result.result.isEmpty() && result.result.get(0) != null && result.result.get(0).text != null) {
				if (MessageTranslateContentReqBuildHelp.instance.applyTranslation(messageObject, result.result)) {
					messageObject.messageOwner.translatedToLanguage = toLang;
					messageObject.messageOwner.translatedTextFlag &= ~1;
					getMessagesStorage().updateMessageCustomParams(target.dialogId, messageObject.messageOwner);
					getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, target.contextMessage);
					return Boolean.TRUE;
				}

				// applyTranslation refused the result, so the translating notification is posted
				// again without a bulletin.
				getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target.contextMessage);
			} else if (error != null && "TO_LANG_INVALID".equals(error.text)) {
				getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target.contextMessage);
				NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
			}
		} else if (error != null && "TO_LANG_INVALID".equals(error.text)) {
			getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target.contextMessage);
			NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
		}
		return Boolean.FALSE;
	}

	/**
	 * Key of type 2 carrying the message and the object to notify. contextMessage falls back to
	 * message when null. message must be non-null because its ids are read first.
	 */
	public static class TranslationTarget extends MessageKey {
		public final MessageObject message;
		public final MessageObject contextMessage;

		public TranslationTarget(MessageObject message, MessageObject contextMessage) {
			super(message.getDialogId(), message.getId(), 2);
			this.message = message;
			this.contextMessage = contextMessage == null ? message : contextMessage;
		}
	}

	/** Whether the timeline offers the translate bar for this message (it, or a part of its album, is in another language). */
	public boolean isExploreEnabled(MessageObject messageObject) {
		return messageObject != null && messageObject.messageOwner != null
				&& needsTranslation(messageObject, TranslationManager.getTargetLanguage(), true);
	}

	/** Whether the timeline translates posts and this one's translation is on its way (its text shows the loading shimmer). */
	public boolean isTimelineEnabled(MessageObject messageObject) {
		return messageObject != null && parentServer.isTimelineEnabled() && isTranslationBusy(messageObject);
	}

	/** Whether this post's translation is on its way (its text card shows the loading shimmer). */
	public boolean isLoading(MessageObject messageObject) {
		return messageObject != null && isTranslationBusy(messageObject);
	}

	/**
	 * Translates a timeline post (its album parts too) into the user's language. Without force a
	 * post that needs no translation is left alone; force sends it through regardless.
	 */
	public void startTranslation(MessageObject message, boolean force) {
		if (message == null || message.messageOwner == null) {
			return;
		}
		String toLang = TranslationManager.getTargetLanguage();
		if (!force && !needsTranslation(message, toLang, true)) {
			return;
		}
		translateMessage(message, message, toLang, false, true);
	}
}
