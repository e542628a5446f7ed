/*
 * Loads a single page for an owner, given a cursor, page number, limit and running total count.
 */
package app.watchvideo;

import kotlin.coroutines.Continuation;

public interface Loader2 {

    Object load(          // 挂起函数
            long ownerId,
            String cursor,
            int limit,
            int page,
            int totalCount,
            Continuation continuation
    );
}
