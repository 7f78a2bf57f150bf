/*
 * A single static helper that returns the current wall-clock time in milliseconds.
 */
package com.synedor.android.sdk.utilities;

/**
 * Small helpers shared by the SDK.
 */
public class Utility {
    /**
     * The current time in milliseconds since the epoch.
     */
    public static long epochInMs(){
        return System.currentTimeMillis();
    }
}
