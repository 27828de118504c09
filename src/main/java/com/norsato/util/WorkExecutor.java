package com.norsato.util;

/** Background work: ThreadUtils' executor. */
public class WorkExecutor {
    public static void execute(Runnable task) {
        ThreadUtils.execute(task);
    }
}
