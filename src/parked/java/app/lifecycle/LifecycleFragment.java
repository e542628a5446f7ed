/*
 * Buffers lifecycle events for a delegate that may not exist yet. While no delegate is set,
 * create, start and resume are stored as prioritized steps, and create bundles are merged into
 * savedState. Once a subclass hands callbacks to the dispatcher given through attachDispatcher,
 * the queue is replayed in order. Stop, pause and destroy that arrive early cancel queued steps of
 * the same or a later stage instead, so a replay never starts or resumes something already torn
 * down. With a delegate set, every event goes straight through.
 */
package app.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import api.client.ErrorStrings;
import app.play.services.PlayServicesAvailability;

public abstract class LifecycleFragment {
    /**
     * Null until the dispatcher installs callbacks; whether it is set decides if each event is
     * forwarded or queued.
     */
    public LifecycleCallbacks delegate;
    public Bundle savedState;
    /**
     * Built around this host, so its dispatch replays this fragment's own queue.
     */
    public final LifecycleDispatcher dispatcher = new QueueDispatcher(this);
    public LinkedList pendingSteps;

    public abstract void attachDispatcher(LifecycleDispatcher lifecycleDispatcher);

    /**
     * Builds an error panel inside the frame: a vertical layout holding the availability message,
     * plus a button that launches the resolution intent, added only when such an intent exists.
     * The -2 sizes are WRAP_CONTENT.
     */
    public static void showPlayServicesError(FrameLayout frameLayout) {
        PlayServicesAvailability gApi = PlayServicesAvailability.getInstance();
        Context context = frameLayout.getContext();
        int apiResultCode = gApi.isGooglePlayServicesAvailable(context);
        String msg = ErrorStrings.getErrorMessage(context, apiResultCode);
        String btnMsg = ErrorStrings.getErrorButtonText(context, apiResultCode);
        LinearLayout layout = new LinearLayout(frameLayout.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        frameLayout.addView(layout);
        TextView text = new TextView(frameLayout.getContext());
        text.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        text.setText(msg);
        layout.addView(text);
        Intent resolveIntent = gApi.getErrorResolutionIntent(context, apiResultCode, null);
        if (resolveIntent != null) {
            Button button = new Button(context);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(btnMsg);
            layout.addView(button);
            button.setOnClickListener(new ResolutionClickListener(context, resolveIntent));
        }
    }

    public void start() {
        enqueueStep(null, new StartStep(this));
    }

    public LifecycleCallbacks peekDelegate() {
        return this.delegate;
    }

    public void create(Bundle bundle) {
        enqueueStep(bundle, new CreateStep(this, bundle));
    }

    public void destroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            // Priority 1 and up matches every queued step, so create is dropped too.
            trimPendingSteps(1);
        }
    }

    public void pause() {
        if (this.delegate != null) {
            this.delegate.onPause();
        } else {
            // Only resume (priority 5) is dropped; for example, the queue [create 1, start 4,
            // resume 5] becomes [create, start].
            trimPendingSteps(5);
        }
    }

    public void lowMemory() {
        // Not queued: without a delegate this event is lost.
        if (this.delegate != null) {
            this.delegate.onLowMemory();
        }
    }

    public void resume() {
        enqueueStep(null, new ResumeStep(this));
    }

    public void saveState(Bundle bundle) {
        if (this.delegate != null) {
            this.delegate.onSaveInstanceState(bundle);
        } else if (this.savedState != null) {
            bundle.putAll(this.savedState);
        }
    }

    public void stop() {
        if (this.delegate != null) {
            this.delegate.onStop();
        } else {
            // Drops start and resume (priorities 4 and 5) but keeps create.
            trimPendingSteps(4);
        }
    }

    public final LifecycleCallbacks getDelegate() {
        return this.delegate;
    }

    public final void clearSavedState(Bundle bundle) {
        this.savedState = null;
    }

    public final void setDelegate(LifecycleCallbacks lifecycleCallbacks) {
        this.delegate = lifecycleCallbacks;
    }

    public final LinkedList getPendingSteps() {
        return this.pendingSteps;
    }

    // Drops queued steps from the end while their priority is at least the given one
    public final void trimPendingSteps(int maxPriority) {
        while (!this.pendingSteps.isEmpty() && ((LifecycleStep) this.pendingSteps.getLast()).getPriority() >= maxPriority) {
            this.pendingSteps.removeLast();
        }
    }

    public final void enqueueStep(Bundle bundle, LifecycleStep step) {
        if (this.delegate != null) {
            step.dispatch(this.delegate);
            return;
        }
        if (this.pendingSteps == null) {
            this.pendingSteps = new LinkedList();
        }
        this.pendingSteps.add(step);
        // Later bundles are merged over a clone of the first, so a repeated key keeps its newest
        // value.
        if (bundle != null) {
            if (this.savedState == null) {
                this.savedState = (Bundle) bundle.clone();
            } else {
                this.savedState.putAll(bundle);
            }
        }
        // Called for each queued step; replay happens only when the subclass passes callbacks to
        // this dispatcher.
        attachDispatcher(this.dispatcher);
    }
}
