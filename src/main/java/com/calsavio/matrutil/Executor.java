/*
 * Runs a batch of Runnables concurrently and then calls an optional callback once. Builder gathers
 * the tasks and the callback, and the constructor wraps each task in a Worker that shares one
 * CountDownLatch sized to the task count. When started, this thread starts every queued Worker,
 * waits on the latch, then calls onComplete.
 */
package com.calsavio.matrutil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class Executor extends Thread {

    private CountDownLatch latch;
    private ConcurrentLinkedQueue<Worker> workers;
    private Callback callback;

    private Executor(List<Runnable> tasks, Callback callback){
        this.callback = callback;
        this.workers = new ConcurrentLinkedQueue<Worker>();
        this.latch = new CountDownLatch(tasks.size());
        for(Runnable task : tasks){
            workers.add(new Worker( task, latch ));
        }
    }

    public void execute(){
        // Thread.start may be called only once, so each Executor runs a single batch.
        start();
    }

    @Override
    public void run() {
        while(true) {
            Worker w = workers.poll();
            if (w != null) {
                w.start();
            } else {
                try {
                    // With no tasks the latch starts at zero, so await returns at once and the
                    // callback still fires; an interrupt is printed and also falls through to the
                    // callback.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(callback != null) {
                    callback.onComplete();
                }
                break;
            }
        }
    }

    public interface Callback {
        void onComplete();
    }

    public static class Builder {
        private Callback callback;
        private List<Runnable> tasks;

        public Builder() {
            tasks = new ArrayList<>();
        }

        public Builder add(Runnable r ){
            tasks.add( r );
            return this;
        }

        public Builder callback( Callback callback ){
            this.callback = callback;
            return this;
        }

        public Executor build(){
            return new Executor(tasks, callback);
        }
    }

}
