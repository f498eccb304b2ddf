/*
 * The callback pair that UtilWork.doBackGround runs, one method on each thread.
 */
package com.garbevio.huy.baseads.asyntask;

/**
 * onDoBackGround runs on a worker thread, then onCompleted runs on the main thread.
 */
public interface IDoBackGround {
    /**
     * @param isCancelled whether the task was cancelled before the work started
     */
    void onDoBackGround(boolean isCancelled);

    /**
     * Not called if the task is cancelled before it finishes.
     */
    void onCompleted();
}
