/*
 * Holds three mutable sets of message ids (DialogsTranslateController sorts a dialog's messages into
 * them by their language), with no logic of its own.
 */
package app.translate2;

import java.util.HashSet;
import java.util.Set;

import org.telegram.messenger.MessageObject;

public class PendingTranslationSets {
	public Set<Integer> pendingIds = new HashSet<>();
	public Set<Integer> pendingRequests = new HashSet<>();
	public Set<Integer> activeKeys = new HashSet<>();
}
