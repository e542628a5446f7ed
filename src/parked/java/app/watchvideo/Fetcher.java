/*
 * Suspend-style fetch of up to limit items for one owner id.
 */
package app.watchvideo;

import coroutines.Continuation2;

public interface Fetcher {

    Object fetch(long ownerId, int limit, Continuation2 continuation);
}
