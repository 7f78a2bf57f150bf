/*
 * Defines the ad_shown event, which requires a non-null data map containing a network_name key.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

public class SYNEDORAnalyticsAdShown extends SYNEDORAnalytics {

    protected String getAnalyticsType() {
        return "ad_shown";
    }

    protected String validateArgs(HashMap<String, Object> value) {
        if (value == null) {
            return "value cannot be null! Must provide a hash-map of values including network_name!";
        }
        // Presence of the key alone passes, whatever its value, including null.
        if (!value.containsKey("network_name")) {
            return "network_name cannot be null! Must provide a network_name e.g. LSM";
        }
        return null;
    }
}
