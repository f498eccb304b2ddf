/*
 * Offers three ways to get work off or onto the main thread: a pooled background task with a
 * main-thread callback, an immediate post to the main looper, and a delayed post. Each call makes
 * its own AsyncTask or Handler, and none of them is kept, so nothing here can cancel or remove
 * work once it has been started.
 */
package com.garbevio.huy.baseads.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.garbevio.huy.baseads.asyntask.IDoBackGround;
import com.garbevio.huy.baseads.asyntask.IHandler;
import com.garbevio.huy.baseads.asyntask.IHandlerDelay;

public class UtilWork {

    /**
     * Runs onDoBackGround on a pool thread, then onCompleted on the main thread. Tasks run side by
     * side, so a slow network read does not hold up the next task.
     */
    public static void doBackGround(final IDoBackGround iDoBackGround) {
        // executeOnExecutor with the pool runs tasks in parallel, whereas plain execute would
        // queue them one by one on a serial executor.
        new BackgroundTask(iDoBackGround).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts doWork to the main thread, so it can be called from any thread.
     */
    public static void handlerDoWork(final IHandler iHandler) {
        // Always posts, even on the main thread, so doWork runs after the caller returns, never
        // inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                iHandler.doWork();
            }
        });
    }

    /**
     * Runs doWork on the main thread after delayMillis.
     */
    public static void handlerDelay(int delayMillis, final IHandlerDelay iHandlerDelay) {
        // The delay counts from the post, on the uptime clock, so time spent in deep sleep does
        // not count.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                iHandlerDelay.doWork();
            }
        }, delayMillis);
    }

    /**
     * The callback object is held only for the life of the task.
     */
    private static class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private final IDoBackGround iDoBackGround;

        BackgroundTask(IDoBackGround iDoBackGround) {
            this.iDoBackGround = iDoBackGround;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // No reference to the task is kept, so nothing in this class cancels it; the flag is
            // read once, just before the work starts.
            iDoBackGround.onDoBackGround(isCancelled());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns.
            iDoBackGround.onCompleted();
        }
    }
}
