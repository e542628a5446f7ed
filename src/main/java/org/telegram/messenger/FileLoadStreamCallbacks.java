/*
 * Supplies two static stream hooks: one ignores its event, and the other passes the token on with
 * a zero first argument.
 */
package org.telegram.messenger;

public abstract class FileLoadStreamCallbacks {
	public static void ignoreStreamEvent(FileLoadOperationStream fileLoadOperationStream, long position, String str) {
	}

	public static void reportStreamError(FileLoadOperationStream fileLoadOperationStream, String token) {
		fileLoadOperationStream.onTelegramErrorToken(0L, token);
	}
}
