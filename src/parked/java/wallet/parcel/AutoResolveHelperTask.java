/*
 * Holds one pending Play services task until both its result and a live AutoResolveFragment are
 * available, then hands the result to that fragment. Each instance is registered in a static
 * SparseArray under a counter-issued code, so a recreated fragment can find it again. A delayed
 * main-looper callback removes the registration if the timeout passes first.
 */
package wallet.parcel;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicInteger;

public final class AutoResolveHelperTask
    implements OnCompleteListener, Runnable
{

    public static final Handler mainHandler = new walletinternal.MainLooperHandler(Looper.getMainLooper());
    /**
     * Keyed by each helper's requestCode. Entries leave either on delivery or when the timeout
     * callback runs.
     */
    public static final SparseArray pendingResults = new SparseArray(2);
    public static final AtomicInteger requestCounter = new AtomicInteger();
    public AutoResolveFragment fragment;
    public int requestCode;
    public Task task;

    public static AutoResolveHelperTask create(Task task1)
    {
        AutoResolveHelperTask autoresolvehelpertask = new AutoResolveHelperTask();
        // incrementAndGet starts at 1, so the first helper gets code 1 and the next gets 2; each
        // call receives a distinct key.
        int i = requestCounter.incrementAndGet();
        autoresolvehelpertask.requestCode = i;
        pendingResults.put(i, autoresolvehelpertask);
        // Drops the pending entry if no result arrives before the timeout
        mainHandler.postDelayed(autoresolvehelpertask, SummaryRequester.getTimeoutMillis());
        task1.addOnCompleteListener(autoresolvehelpertask);
        return autoresolvehelpertask;
    }

    public final void clearFragment(AutoResolveFragment autoresolvefragment)
    {
        // Compared by identity, so a stale fragment that detaches cannot clear a newer fragment
        // that has already attached.
        if(fragment == autoresolvefragment)
            fragment = null;
    }

    public final void attachFragment(AutoResolveFragment autoresolvefragment)
    {
        fragment = autoresolvefragment;
        deliverResultIfReady();
    }

    // Hands the result over once both the task has completed and a fragment is attached
    public final void deliverResultIfReady()
    {
        if(task == null || fragment == null)
        {
            return;
        } else
        {
            // Unregistering and cancelling the delayed callback before delivery keeps run from
            // firing later for a request that already finished.
            pendingResults.delete(requestCode);
            mainHandler.removeCallbacks(this);
            AutoResolveFragment autoresolvefragment = fragment;
            Task task1 = task;
            AutoResolveFragment.finishWithTask(autoresolvefragment, task1);
            return;
        }
    }

    @Override
    public final void onComplete(Task task1)
    {
        task = task1;
        deliverResultIfReady();
    }

    @Override
    public final void run()
    {
        pendingResults.delete(requestCode);
    }
}
