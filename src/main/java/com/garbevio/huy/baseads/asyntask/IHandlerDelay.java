/*
 * The callback that UtilWork.handlerDelay runs after its delay.
 */
package com.garbevio.huy.baseads.asyntask;

/**
 * Work to run on the main thread after a delay.
 */
public interface IHandlerDelay {
    void doWork();
}
