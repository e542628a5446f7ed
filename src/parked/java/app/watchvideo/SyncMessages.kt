/*
 * Processes completion plans one at a time, in list order, through a single job.
 */
package app.watchvideo

import jobs.SyncJob

// Hands every plan to the job, then closes it whether or not sending failed.
internal suspend fun syncMessages(plans : List<SearchRepository.CompletionPlan>, completion : SyncJob){
    try{
        plans.forEach { plan-> completion.process(plan)}
    }finally {
        // Runs for an empty list too, cancelling a job that processed nothing.
        completion.cancel()
    }
}
