/*
 * The game_session_start analytics event, which has no fields of its own: the one-argument post
 * sends null data, and the check below accepts any map.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

public class SYNEDORAnalyticsGameSessionStart extends SYNEDORAnalytics {

    protected String getAnalyticsType() {
        return "game_session_start";
    }

    /**
     * A session start carries no required data.
     */
    public void post(String uid) {
        post(uid, null);
    }

    protected String validateArgs(HashMap<String, Object> value) {
        return null;
    }
}
