/*
 * Wraps a message id and decides equality by calling the other object's equals with the boxed id.
 */
package com.lanmerex.language;

class IdAssistedClass {
	public final int messageId;

	IdAssistedClass(int messageId) {
		this.messageId = messageId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.equals(messageId);
	}
}
