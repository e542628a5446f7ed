package app.scope;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/** A view's coroutine scope lives while the view is attached and is cancelled when it detaches. */
@RunWith(RobolectricTestRunner.class)
public class ViewScopesTest {

    @Test
    public void scopeIsKeptWhileAttachedAndCancelledOnDetach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View view = new View(activity);
        root.addView(view);

        CoroutineScope scope = ViewScopes.getViewScope(view);
        assertSame(scope, ViewScopes.getViewScope(view));
        Job job = (Job) scope.getCoroutineContext().get(Job.Key);
        assertTrue(job.isActive());

        root.removeView(view);
        assertFalse(job.isActive());
        // A later call builds a fresh scope rather than handing out the cancelled one.
        assertNotSame(scope, ViewScopes.getViewScope(view));
    }
}
