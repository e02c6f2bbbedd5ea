/*
 * Gives subclasses a staged lifecycle: a pre-step on the calling thread, the work on a worker
 * thread shared by every task, then the result step posted to the main looper. The status field
 * follows each stage.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then onPostExecute on it. Tasks run one after another,
 * in the order they were executed.
 */
public abstract class BackgroundTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Static and single-threaded, so one slow doInBackground holds back every task queued after
     * it.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        // Bound to the main looper whatever thread calls execute, so onPostExecute always runs on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the main thread just before onPostExecute, so the result step
                        // already sees FINISHED.
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected abstract void onPostExecute(Object result);

    protected void onCancelled() {
    }
}
