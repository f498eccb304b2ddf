/*
 * The callback that UtilWork.handlerDoWork posts to the main looper.
 */
package com.garbevio.huy.baseads.asyntask;

/**
 * Work to run on the main thread.
 */
public interface IHandler {
    void doWork();
}
