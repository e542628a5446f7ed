/*
 * Fans each change callback out to every observer registered in observers, in the order they were
 * added, so one notification reaches several listeners.
 */
package com.lanmerex.TmExApp.adapter;

public abstract class CompositeObserver extends SummaryRequester {

    /**
     * Every entry must be a SummaryRequester, since each callback casts it. A NodeList iterator
     * fixes its end when it is created and skips nodes removed during the walk. So an observer
     * removed during a dispatch is skipped, and one added during it is not reached until the next
     * call.
     */
    public final NodeList observers = new NodeList();

    @Override
    public void onChanged() {
        for (Object observer : observers) {
            ((SummaryRequester) observer).onChanged();
        }
    }

    @Override
    public void onItemRangeChanged(int position, int count, Object payload) {
        for (Object observer : observers) {
            ((SummaryRequester) observer).onItemRangeChanged(position,count,payload);
        }
    }

    @Override
    public void onItemRangeInserted(int position, int count) {
        for (Object observer : observers) {
            ((SummaryRequester) observer).onItemRangeInserted(position,count);
        }
    }

    @Override
    public void onItemRemoved(int position, Object payload) {
        for (Object observer : observers)
            ((SummaryRequester) observer).onItemRemoved(position,payload);
    }

    @Override
    public void onItemChanged(int position) {
        for (Object observer : observers)
            ((SummaryRequester) observer).onItemChanged(position);
    }
}
