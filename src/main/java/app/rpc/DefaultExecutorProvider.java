/*
 * Creates fixed-size thread pools that shrink to zero threads when idle and are wrapped so callers
 * cannot reconfigure them.
 */
package app.rpc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DefaultExecutorProvider implements ExecutorProvider {
    public DefaultExecutorProvider(byte[] unused) {
    }

    @Override
    public final ExecutorService newExecutorService(int poolSize, ThreadFactory threadFactory, int mode) {
        ExecutorService unconfigurableExecutorService;
        // Core and maximum both equal poolSize and the queue is unbounded, so at most poolSize
        // threads run and extra tasks wait; a poolSize of 0 or less makes this constructor throw
        // IllegalArgumentException.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        unconfigurableExecutorService = Executors.unconfigurableExecutorService(threadPoolExecutor);
        return unconfigurableExecutorService;
    }
}
