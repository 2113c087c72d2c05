// Stand-in for Fabric's PriorityThreadPoolExecutor, which is not served here: the launch screen
// builds one for Fabric from its pool sizes, a DependencyPriorityBlockingQueue and a
// PriorityThreadFactory.
package io.fabric.sdk.android.services.concurrency;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    public static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            DependencyPriorityBlockingQueue workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /** Runs each task at the given Android thread priority (for example 10, background). */
    public static final class PriorityThreadFactory implements ThreadFactory {
        private final int threadPriority;

        public PriorityThreadFactory(int threadPriority) {
            this.threadPriority = threadPriority;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(threadPriority);
                    runnable.run();
                }
            });
        }
    }
}
