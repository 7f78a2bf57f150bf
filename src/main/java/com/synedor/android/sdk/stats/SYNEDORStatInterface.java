package com.synedor.android.sdk.stats;

/**
 * Posting of a single stat value for a user.
 */
interface SYNEDORStatInterface {
    /**
     * Each call posts the value for uid immediately.
     */
    void post(final String uid, final int value);
    void post(final String uid, final double value);
}
