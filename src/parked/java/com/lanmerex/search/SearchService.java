/*
 * Declares a keyed text search service: chat items are registered, string entries are put, updated
 * or removed by key, results are fetched by key and value, and listeners receive events and
 * completion.
 */
package com.lanmerex.search;

import session.ChatItem;

import delegates.SearchResult;

public interface SearchService {
    void register(ChatItem chatItem);

    interface SearchListener{
        void onComplete();

        void onEvent(String key, String content);
    }

    void addListener(SearchListener listener);

    void removeListener(SearchListener listener);

    void putString(String key, String content);

    SearchResult getResult(String key,String value);

    void clearKey(String key);

    void updateEntry(String key, String value);

    void removeEntry(String target, String uid);
}
