// Stand-in for Fabric's DependencyPriorityBlockingQueue, which is not served here: the work queue
// of the executor the launch screen hands to Fabric.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.PriorityBlockingQueue;

public class DependencyPriorityBlockingQueue extends PriorityBlockingQueue<Runnable> {
}
