/*
 * Creates a RecommendVideoLoader, a MessageSearcher and a FeedVideoRepository only on first
 * access, through lazy holders that call the companion factories.
 */
package app.explore.callback

import app.feed.data.FeedVideoRepository
import app.feed.recommend.RecommendVideoLoader

class ServiceLocator {

    companion object {
         fun createManager(): RecommendVideoLoader {
            return RecommendVideoLoader()
        }
        fun createSearch(): MessageSearcher {
            return MessageSearcher()
        }
        fun createRepository(): FeedVideoRepository {
            return FeedVideoRepository()
        }
    }

    private val items: MutableList<Any> = mutableListOf()

    private val managerLazy = lazy { createManager() }


    private val searchLazy = lazy { createSearch() }

    /**
     * Only this holder is public, and each ServiceLocator instance builds its own repository.
     */
    val repositoryLazy = lazy { createRepository() }

}
