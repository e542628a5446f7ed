/*
 * Suspend-style fetch of up to limit items for one owner id.
 */
package app.watchvideo;

import kotlin.coroutines.Continuation;

public interface Fetcher {

    Object fetch(long ownerId, int limit, Continuation continuation);
}
