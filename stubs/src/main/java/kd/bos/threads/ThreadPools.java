/*
 * Stand-in for the host platform's thread pools: work runs on real (daemon) threads. Every task
 * is counted from its submission until it ends, so awaitAll (stand-in only, for the runner and
 * tests) can wait for all work submitted so far, including work that tasks submit.
 */
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class ThreadPools {

    private static final Log LOG = LogFactory.getLog(ThreadPools.class);
    private static final ExecutorService ONCE = Executors.newCachedThreadPool(daemons("once"));
    private static final Object LOCK = new Object();
    private static int pending;

    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable task) {
        Callable<Object> tracked = track(Executors.callable(task));
        ONCE.execute(() -> {
            try {
                tracked.call();
            } catch (Exception e) {
                LOG.error("task " + name + " failed", e);
            }
        });
    }

    public static ThreadPool newFixedThreadPool(String name, int threads) {
        ExecutorService executor = Executors.newFixedThreadPool(threads, daemons(name));
        return new ThreadPool() {
            @Override
            public <T> Future<T> submit(Callable<T> task) {
                return executor.submit(track(task));
            }
        };
    }

    /** Waits until every task submitted so far, and every task those submit, has ended. */
    public static void awaitAll() {
        synchronized (LOCK) {
            while (pending > 0) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static <T> Callable<T> track(Callable<T> task) {
        synchronized (LOCK) {
            pending++;
        }
        return () -> {
            try {
                return task.call();
            } finally {
                synchronized (LOCK) {
                    if (--pending == 0) {
                        LOCK.notifyAll();
                    }
                }
            }
        };
    }

    private static ThreadFactory daemons(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
