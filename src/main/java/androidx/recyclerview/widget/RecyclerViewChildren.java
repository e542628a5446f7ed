/*
 * Reads the children a RecyclerView keeps beside its attached ones (hidden views of running
 * animations, the recycler's cache and its attached scrap) and the holder behind a child's
 * layout params. These live in package-private fields, so this reader sits in the library's package.
 */
package androidx.recyclerview.widget;

import android.view.View;

public final class RecyclerViewChildren {

    private RecyclerViewChildren() {
    }

    public static int getHiddenChildCount(RecyclerView view) {
        return view.mChildHelper.mHiddenViews.size();
    }

    public static View getHiddenChildAt(RecyclerView view, int index) {
        return view.mChildHelper.mHiddenViews.get(index);
    }

    public static int getCachedChildCount(RecyclerView view) {
        return view.mRecycler.mCachedViews.size();
    }

    public static View getCachedChildAt(RecyclerView view, int index) {
        return view.mRecycler.mCachedViews.get(index).itemView;
    }

    public static int getAttachedScrapChildCount(RecyclerView view) {
        return view.mRecycler.mAttachedScrap.size();
    }

    public static View getAttachedScrapChildAt(RecyclerView view, int index) {
        return view.mRecycler.mAttachedScrap.get(index).itemView;
    }

    public static RecyclerView.ViewHolder getViewHolder(RecyclerView.LayoutParams params) {
        return params.mViewHolder;
    }

    /** The recycler holding the view's cached and scrap holders (clear() drops them, so they bind again). */
    public static RecyclerView.Recycler getRecycler(RecyclerView view) {
        return view.mRecycler;
    }
}
