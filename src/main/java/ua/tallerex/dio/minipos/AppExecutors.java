/*
 * Supplies two shared executors: tasks run either on the Android main thread or on a fixed pool of
 * three background threads.
 */
package ua.tallerex.dio.minipos;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The main thread and the network thread pool. */
public class AppExecutors {
    private final Executor mainThread;
    private final Executor networkIO;

    public AppExecutors() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Each task is posted to the main looper's queue, so it runs later, never inline.
        mainThread = handler::post;
        networkIO = Executors.newFixedThreadPool(3);
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
