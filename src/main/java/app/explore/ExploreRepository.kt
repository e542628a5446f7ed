/*
 * A source of explore data: fetchExploreList gives the categories to show, markExploreRead records
 * that they were seen. `instance` is the timeline's source (the backend's timeline categories, which
 * the timeline shows when it has no posts); remoteRepository() is the explore page's, localRepository() its
 * copy on disk.
 */
package app.explore

import com.lanmerex.explore.bean.Explore

interface ExploreRepository {
    suspend fun fetchExploreList(): Explore?

    suspend fun markExploreRead(explore: Explore?)

    companion object {
        @JvmStatic
        val instance: ExploreRepository by lazy { ExploreRemoteRepository(true) }

        @JvmStatic
        fun remoteRepository(): ExploreRepository = ExploreRemoteRepository()

        /** The explore page's copy on disk (the last answer, per account), shown before the network's. */
        @JvmStatic
        fun localRepository(): ExploreRepository = ExploreCacheStore()
    }
}
