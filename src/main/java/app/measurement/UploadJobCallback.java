/*
 * Callbacks used by an upload job: handle an intent, finish a job with or without rescheduling,
 * and decide whether to stop for a start ID.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface UploadJobCallback {
    void handleIntent(Intent intent);

    void finishJob(JobParameters jobParameters, boolean needsReschedule);

    boolean shouldStopJob(int startId);
}
