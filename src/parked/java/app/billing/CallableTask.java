/*
 * Adapts a ReportModels task to Callable: call runs it through ReportModels.runTask, then returns
 * null.
 */
package app.billing;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable {

    public final ReportModels task;

    public CallableTask(ReportModels task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        ReportModels.runTask(this.task);
        return null;
    }

}
