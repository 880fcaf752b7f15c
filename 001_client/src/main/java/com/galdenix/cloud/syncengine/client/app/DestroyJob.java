/*
 * Holds a process-wide destroy flag in a static field that is set and read through static methods.
 * getInstance lazily creates one shared instance, which carries no state of its own.
 */
package com.galdenix.cloud.syncengine.client.app;

public class DestroyJob {

    private static boolean destroy = false;
    private static DestroyJob destroyJob;

    public static DestroyJob getInstance() {
        if (null == destroyJob) {
            destroyJob = new DestroyJob();
        }

        return destroyJob;
    }

    public static void setDestroy(boolean destroy) {
        DestroyJob.destroy = destroy;
    }

    public static boolean isDestroy() {
        return destroy;
    }

}
