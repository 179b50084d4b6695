package com.github.airk.trigger;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Trigger job library: runs each scheduled job in order on one background thread.
 */
public class Trigger {

    private static Trigger instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized Trigger getInstance(Context context) {
        if (instance == null) {
            instance = new Trigger();
        }
        return instance;
    }

    /**
     * Runs at once, while the library waits for a job's conditions.
     */
    public void schedule(Runnable job) {
        executor.execute(job);
    }
}
