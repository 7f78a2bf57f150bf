/*
 * Contract for posting one analytics event for a user, with its required fields and, in the second
 * form, a separate map of metadata.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

/**
 * Posting of one analytics event for a user.
 */
interface SYNEDORAnalyticsInterface {
    void post(String uid, HashMap<String, Object> requiredData);
    void post(String uid, HashMap<String, Object> requiredData, HashMap<String, Object> metadata);
}
