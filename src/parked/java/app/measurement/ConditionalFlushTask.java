/*
 * Runnable that asks the owner's upload scheduler whether it is scheduled for the given package
 * name and calls flush only if it is; otherwise it returns with no effect.
 */
package app.measurement;

public final class ConditionalFlushTask implements Runnable {
    public final String packageName;
    public final EventSender service;

    public ConditionalFlushTask(EventSender eventSender, String packageName) {
        this.service = eventSender;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        ServiceInternals internals = this.service.owner;
        if (internals.getUploadScheduler().isScheduledFor(this.packageName)) {
            internals.getUploadScheduler().flush();
        }
    }
}
