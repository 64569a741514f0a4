package com.taldatec.util;

import java.util.Vector;

/**
 * A fixed number of daemon threads that run queued tasks in order. The pool calls notifyAll() on
 * itself when a task is queued and when it becomes idle, so a caller can wait on it.
 */
public class ThreadPool {

    private Vector tasks = new Vector();
    private int running = 0;
    private boolean stopped = false;

    /**
     * Creates a pool and starts its threads, named name-1 .. name-size.
     */
    public static ThreadPool create(String name, int size) {
        final ThreadPool pool = new ThreadPool();
        for (int i=1; i<=size; i++) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    pool.work();
                }
            }, name + "-" + i);
            t.setDaemon(true);
            t.start();
        }
        return pool;
    }

    /**
     * Queues a task; it is dropped if the pool was stopped.
     */
    public synchronized void execute(Runnable task) {
        if (!stopped) {
            tasks.addElement(task);
            notifyAll();
        }
    }

    /**
     * Returns true if no task is running or queued.
     */
    public synchronized boolean isIdle() {
        return (running == 0) && tasks.isEmpty();
    }

    /**
     * Drops the queued tasks and ends the threads once their running tasks are done.
     */
    public synchronized void stop() {
        stopped = true;
        tasks.removeAllElements();
        notifyAll();
    }

    private void work() {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (tasks.isEmpty() && !stopped) {
                    try {
                        wait();
                    }
                    catch (InterruptedException iex) {
                        // keep waiting for tasks
                    }
                }
                if (stopped) {
                    return;
                }
                task = (Runnable)tasks.remove(0);
                running++;
            }
            try {
                task.run();
            }
            catch (RuntimeException rex) {
                rex.printStackTrace();
            }
            finally {
                synchronized (this) {
                    running--;
                    if (isIdle()) {
                        notifyAll();
                    }
                }
            }
        }
    }
}
