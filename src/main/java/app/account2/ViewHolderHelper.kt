/*
 * Applies one action to every view holder a RecyclerView still keeps outside its recycled pool, so
 * a change such as a theme switch reaches off-screen holders as well as visible ones. The pool is
 * emptied first, so pooled holders are dropped rather than visited and will be created anew. Any
 * failure stops the walk and is sent to Crashlytics instead of being thrown.
 */
package app.account2

import androidx.recyclerview.widget.RecyclerView
import app.bot.auth.NexusWrapException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.action.BatchAction

object ViewHolderHelper {
    // Visits the holders of hidden, cached, attached scrap and attached children in turn.
    fun forEachViewHolder(recyclerView: RecyclerView, function: BatchAction<RecyclerView.ViewHolder>) {
        try {
            recyclerView.recycledViewPool.clear()
            for (i in 0 until recyclerView.hiddenChildCount) {
                // Each holder is read from its view's layout params; the cast throws for a child
                // with other params, which ends the walk early.
                val params = recyclerView.getHiddenChildAt(i).layoutParams as RecyclerView.LayoutParams
                val holder = params.mViewHolder
                function.invoke(holder)
            }
            for (i in 0 until recyclerView.cachedChildCount) {
                val params = recyclerView.getCachedChildAt(i).layoutParams as RecyclerView.LayoutParams
                val holder = params.mViewHolder
                function.invoke(holder)
            }
            for (i in 0 until recyclerView.attachedScrapChildCount) {
                val params = recyclerView.getAttachedScrapChildAt(i).layoutParams as RecyclerView.LayoutParams
                val holder = params.mViewHolder
                function.invoke(holder)
            }
            for (i in 0 until recyclerView.childCount) {
                val params = recyclerView.getChildAt(i).layoutParams as RecyclerView.LayoutParams
                val holder = params.mViewHolder
                function.invoke(holder)
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(NexusWrapException("theme[" + ViewHolderHelper::class.java.name + "]-" + e, e))
        }
    }
}
