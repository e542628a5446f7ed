/*
 * Pairs an issued translation request id with its message id. Equality compares the other object
 * with the boxed message id.
 */
package com.lanmerex.language;

import java.util.Objects;

class ReqRequest {
	final int reqId;
	final int messageId;

	ReqRequest(int id, int messageId, long mId, String language) {
		this.reqId = id;
		this.messageId = messageId;
	}
	@Override
	public boolean equals(Object obj) {
		return Objects.equals(obj, messageId);
	}
}
