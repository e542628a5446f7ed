/*
 * Storage of synced items, keyed by SyncSession, that can be observed as an ItemFlow, changed,
 * refreshed, and closed.
 */
package app.watchvideo;

import flow.FlowState;
import flow.ItemFlow;

public interface Storage {

    ItemFlow observe(SyncSession session);

    void add(SyncSession session);

    void update(SyncSession session);

    void remove(SyncSession session);

    void refresh(SyncSession session);

    void setMessage(String message);

    FlowState getState();

    void close();
}
