/*
 * Translates single messages for one account and records in-flight requests per dialog, so it can
 * skip a message already recorded and cancel requests per message, per dialog or all at once.
 * checkTranslation either reuses a stored translation in the wanted language or sends a translate
 * request through the parent server. When a request is sent, it records the request id. On the UI
 * thread, the reply stores the preprocessed result on the message, persists it and posts
 * messageTranslated.
 */
package com.lanmerex.language;

import android.util.LongSparseArray;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;

public class MessageTranslateController extends BaseTranslateController {
	private final TranslateRecordSet<ReqRequest> mLoadingTranslationsV2 = new TranslateRecordSet<>();

	public MessageTranslateController(int num, TranslateServer server, TranslateRequestDelegate delegate) {
		super(num, server, delegate);
	}

	public boolean isTranslating(MessageObject message) {
		// Looks up records by the dialog and the message id alone, wrapped in IdAssistedClass.
		return message != null && mLoadingTranslationsV2.container(message.getDialogId(), new IdAssistedClass(message.getId()));
	}

	public void cancelTranslations(long dialogId, int messageId) {
		ReqRequest mesId = mLoadingTranslationsV2.removeGet(dialogId, new IdAssistedClass(messageId));
		if (mesId != null) {
			mParentServer.cancelTranslate(mesId.reqId);
		}
	}

	/**
	 * Empties the record set first, then cancels at the server every request it held.
	 */
	public void cleanup() {
		LongSparseArray<List<ReqRequest>> array = mLoadingTranslationsV2.removeAll();
		for (int i = 0; i < array.size(); i++) {
			List<ReqRequest> list = array.valueAt(i);
			for (ReqRequest req : list) {
				mParentServer.cancelTranslate(req.reqId);
			}
		}
	}

	public void cancelTranslations(long dialogId) {
		List<ReqRequest> olds = mLoadingTranslationsV2.removeAll(dialogId);
		if (olds != null) {
			for (ReqRequest req : olds) {
				mParentServer.cancelTranslate(req.reqId);
			}
		}
	}

	/**
	 * Checks in order: the context-translate setting unless ignoreContextTranslate is set, an
	 * owner message, whether TranslateServer finds it translatable, and that it is not already in
	 * flight.
	 */
	public void checkTranslation(MessageObject message, String toLanguage, boolean ignoreContextTranslate) {
		if (!ignoreContextTranslate && !mParentServer.isContextTranslateEnabled()) {
			return;
		}
		if (message == null || message.messageOwner == null) {
			return;
		}

		if (!TranslateServer.isTranslatableOutOwner(message)) {
			return;
		}

		if (isTranslating(message)) {
			return;
		}
		long dialogId = message.getDialogId();
		// Cancels any dialog-level translation of this message id before starting its own request.
		mParentServer.mDialogsTranslateController.cancelTranslations(message.getId());
		// Sends a request when there is no stored translation or it targets another language; a
		// message stored in "en" and asked for "de" is sent again, and one asked for "en" again
		// only posts messageTranslated.
		if (message.messageOwner.translatedText == null || !toLanguage.equals(message.messageOwner.translatedToLanguage)) {
			NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, message);
			TLRPC.TL_textWithEntities textWithEntities = new TLRPC.TL_textWithEntities();
			textWithEntities.text = message.messageOwner.message;
			textWithEntities.entities = message.messageOwner.entities;
			TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
			req.flags |= 2;
			req.peer = getMessagesController().getInputPeer(dialogId);
			req.id.add(message.getId());
			req.to_lang = toLanguage;
			req.text.add(textWithEntities);
			// The reply runs on the UI thread and is dropped if its record is gone, for example
			// after cancelTranslations or cleanup.
			int reqId = mParentServer.translate(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
				if (!mLoadingTranslationsV2.container(dialogId, new IdAssistedClass(message.getId()))) {
					return;
				}
				mLoadingTranslationsV2.remove(dialogId, new IdAssistedClass(message.getId()));
				if (response instanceof TLRPC.TL_messages_translateResult) {
					TLRPC.TL_messages_translateResult res = (TLRPC.TL_messages_translateResult) response;
					// Only the first result is used; it is preprocessed against the source text,
					// then stored on the message and persisted before listeners are told.
					if (!res.result.isEmpty() && res.result.get(0) != null && res.result.get(0).text != null) {
						TLRPC.TL_textWithEntities translatedText = TranslateServer.preprocess(textWithEntities, res.result.get(0));
						message.messageOwner.translatedToLanguage = toLanguage;
						message.messageOwner.translatedText = translatedText;
						getMessagesStorage().updateMessageCustomParams(dialogId, message.messageOwner);
						NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, message, false, true);
						return;
					}
				}
				// A TO_LANG_INVALID error shows a bulletin; any other failure ends with no notice.
				if (error != null && "TO_LANG_INVALID".equals(error.text)) {
					NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
				}
			}));
			// Records the request id under the dialog so the cancel methods can stop it later.
			mLoadingTranslationsV2.add(message.getDialogId(), new ReqRequest(reqId, message.getId(), dialogId, toLanguage));
		} else {
			// A translation in the wanted language already exists, so listeners are told right
			// away without a request.
			NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, message, false, true);
		}
	}

}
