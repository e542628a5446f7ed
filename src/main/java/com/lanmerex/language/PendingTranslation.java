/*
 * Holds one dialog's batched translation state. Message ids, their texts and their result
 * callbacks sit in three lists, with a request id that starts at -1 and a default delay of 80.
 */
package com.lanmerex.language;

import java.util.ArrayList;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;

class PendingTranslation {
	ArrayList<Integer> messageIds = new ArrayList<>();
	ArrayList<TLRPC.TL_textWithEntities> messageTexts = new ArrayList<>();
	ArrayList<Utilities.Callback2<TLRPC.TL_textWithEntities, String>> callbacks = new ArrayList<>();
	int reqId = -1;
	final long dialogId;
	Runnable runnable;
	String language;
	int delay = 80;
	int symbolsCount;

	PendingTranslation(long dialogId) {
		this.dialogId = dialogId;
	}
}
