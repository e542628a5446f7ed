/*
 * Headless fragment that waits for an AutoResolveHelperTask and forwards its result to the host
 * activity exactly once. onCreate looks up the helper, and onResume attaches to it, so an already
 * finished task is delivered at once. onPause and onSaveInstanceState detach it, so a result waits
 * in the helper until the next resume. When no helper is found, a canceled result is sent instead.
 */
package wallet.parcel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.tasks.Task;

public final class AutoResolveFragment extends Fragment
{

    /**
     * Saved across recreation, so a restored fragment never sends a second result.
     */
    public boolean delivered;
    public AutoResolveHelperTask helper;
    public int requestCode;

    public AutoResolveFragment()
    {
    }

    public static void finishWithTask(AutoResolveFragment autoresolvefragment, Task task)
    {
        autoresolvefragment.finishWithResult(task);
    }

    // Removes this fragment and delivers the result once; a null task is reported as canceled
    public final void finishWithResult(Task task)
    {
        if(delivered)
            return;
        delivered = true;
        Activity activity = getActivity();
        activity.getFragmentManager().beginTransaction().remove(this).commit();
        if(task != null)
        {
            SummaryRequester.sendTaskResult(activity, requestCode, task);
            return;
        } else
        {
            // Result code 0 is Activity.RESULT_CANCELED, sent with an empty Intent.
            SummaryRequester.sendResult(activity, requestCode, 0, new Intent());
            return;
        }
    }

    public final void notifyHelperDetached()
    {
        if(helper != null)
            helper.clearFragment(this);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestCode = getArguments().getInt("requestCode");
        AutoResolveHelperTask autoresolvehelpertask;
        // A pending helper only survives within the same process initialization
        if(SummaryRequester.initializationElapsedRealtime != getArguments().getLong("initializationElapsedRealtime"))
        {
            autoresolvehelpertask = null;
        } else
        {
            // The helper's key comes from the resolveCallId argument, which is separate from the
            // requestCode forwarded to the activity.
            int i = getArguments().getInt("resolveCallId");
            SparseArray sparsearray1 = AutoResolveHelperTask.pendingResults;
            autoresolvehelpertask = (AutoResolveHelperTask)sparsearray1.get(i);
        }
        helper = autoresolvehelpertask;
        // False on a fresh create. It is restored as true when an already delivered fragment is
        // recreated.
        delivered = bundle != null && bundle.getBoolean("delivered");
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Detaching while paused stops the helper from calling finishWithResult on a fragment that
        // is not in the foreground. A completed task stays stored in the helper until the next
        // resume.
        notifyHelperDetached();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if(helper != null)
        {
            helper.attachFragment(this);
            return;
        } else
        {
            if(Log.isLoggable("AutoResolveHelper", 5))
                Log.w("AutoResolveHelper", "Sending canceled result for garbage collected task!");
            AutoResolveFragment autoresolvefragment = this;
            Task task = null;
            autoresolvefragment.finishWithResult(task);
            return;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("delivered", delivered);
        notifyHelperDetached();
    }
}
