package com.talnoro.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Runs queued tasks one at a time, in the order they were added, on one named daemon thread.
 */
public class RunnableTaskQueue {

    private final String name;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();

    /**
     * @param name the name of the thread that runs the tasks
     */
    public RunnableTaskQueue(String name) {
        this.name = name;
    }

    /**
     * Queues a task to run after the tasks added before it.
     */
    public void addTask(Runnable task) {
        tasks.add(task);
    }

    /**
     * Starts the thread that runs the tasks.
     */
    public void startProcessing() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                processTasks();
            }
        }, name);
        worker.setDaemon(true);
        worker.start();
    }

    private void processTasks() {
        while (!Thread.currentThread().isInterrupted()) {
            Runnable task;
            try {
                task = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(RunnableTaskQueue.class).log(Level.ERROR, e, "Task failed in " + name); //$NON-NLS-1$
            }
        }
    }
}
