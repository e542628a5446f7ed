/*
 * Abstracts creating an ExecutorService from a pool size, a thread factory and a mode.
 */
package app.rpc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorProvider {
    ExecutorService newExecutorService(int poolSize, ThreadFactory threadFactory, int mode);
}
