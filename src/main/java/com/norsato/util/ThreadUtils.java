package com.norsato.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task at a time.
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * A task whose worker thread carries its name while it runs.
     */
    public abstract static class NamedRunnable implements Runnable {
        private final String name;

        protected NamedRunnable(String name) {
            this.name = name;
        }

        @Override
        public final void run() {
            Thread.currentThread().setName(name);
            execute();
        }

        protected abstract void execute();
    }
}
