/*
 * Holds three mutable sets, of message objects, request ids and message keys, with no logic of its
 * own.
 */
package app.translate2;

import java.util.HashSet;
import java.util.Set;

import org.telegram.messenger.MessageObject;

public class PendingTranslationSets {
	public Set<MessageObject> pendingIds = new HashSet<>();
	public Set<Integer> pendingRequests = new HashSet<>();
	public Set<MessageKey> activeKeys = new HashSet<>();
}
