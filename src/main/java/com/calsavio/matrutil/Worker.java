package com.calsavio.matrutil;

import java.util.concurrent.CountDownLatch;

/**
 * Runs one task of an Executor on its own thread and counts it down on the executor's latch when
 * it ends, whether or not it failed.
 */
public class Worker extends Thread {

    private final Runnable task;
    private final CountDownLatch latch;

    public Worker(Runnable task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            // In finally, so a throwing task still counts down and a wait on the latch can end.
            latch.countDown();
        }
    }
}
