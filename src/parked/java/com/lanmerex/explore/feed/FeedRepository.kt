/*
 * Holds an item list and three collaborators: a FeedVideoStore, a FeedDataStore and a
 * SearchMessagesLoader. Each collaborator is created on first access through a lazy delegate fed
 * by a function object in the companion.
 */
package com.lanmerex.explore.feed

import feeddata.FeedDataStore
import feedstore.FeedVideoStore

class FeedRepository {

    private val items = ArrayList<Any>()
    private val messageStore by lazy(ManagerFactory)
    private val dataStore by lazy(StoreFactory)

    private val feedLoader by lazy(LoaderFactory)

    companion object Companion {
        // Each factory is a singleton implementing a no-argument function type, so it can be
        // passed to lazy directly and builds a new instance once, on first read.
        private object ManagerFactory : () -> FeedVideoStore {
            override fun invoke(): FeedVideoStore {
                return FeedVideoStore()
            }
        }

        private object StoreFactory : () -> FeedDataStore {
            override fun invoke(): FeedDataStore {
                return FeedDataStore()
            }
        }

        private object LoaderFactory : () -> SearchMessagesLoader {
            override fun invoke(): SearchMessagesLoader {
                return SearchMessagesLoader()
            }
        }
    }
}
