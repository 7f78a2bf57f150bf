/*
 * Base for analytics events: each subclass supplies an event type and a validation rule, and post
 * turns the caller's data into a JSON packet that is sent asynchronously to a per-game URL. The
 * URL is fixed at construction from the shared SYNEDORConfig, while the API key and secret are
 * read again on every post. post drops an empty uid silently, throws when validation fails, and
 * only logs errors raised while building or sending the packet.
 */
package com.synedor.android.sdk.analytics;

import android.util.Log;

import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.utilities.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SYNEDORAnalytics implements SYNEDORAnalyticsInterface {

    private final String API_ANALYTICS_RESOURCE = "analytics";
    private final String LOG_LABEL = "SYNEDORAnalytics";

    protected SYNEDORConfig config;
    protected String BASE_URL;
    protected String url;

    /**
     * Config must already hold a namespace, because buildAnalyticsUrl lowercases it.
     * getAnalyticsType runs here, during superclass construction, so overrides must not read
     * subclass fields.
     */
    public SYNEDORAnalytics() {
        this.config = SYNEDORConfig.getConfig();
        this.BASE_URL = this.config.getApiUrl() + API_ANALYTICS_RESOURCE;
        this.url = null;

        buildAnalyticsUrl();
    }

    public void post(String uid, HashMap<String, Object> requiredData) {
        post(uid, requiredData, null);
    }

    /**
     * Post analytics events to the SYNEDOR API
     * @param uid the requestingUID of the requesting user/device
     * @param requiredData a HashMap with all the data needed
     * @param metadata a HashMap with all the metadata needed
     */
    public void post(String uid, HashMap<String, Object> requiredData, HashMap<String, Object> metadata) {
        if (uid == null || uid.isEmpty()) {
            return;
        }
        // validateArgs returns null for valid data, and otherwise the message used for the
        // exception.
        String validationResult = validateArgs(requiredData);
        if (validationResult == null) {
            sendAnalyticsToApi(uid, requiredData, metadata);
        } else {
            throw new IllegalArgumentException(validationResult);
        }
    }

    private void sendAnalyticsToApi(String uid, HashMap<String, Object> requiredData, HashMap<String, Object> metadata) {
        try {
            String requestBody = buildRequestBody(uid, requiredData, metadata);
            SYNEDORApi.PostToURLWithLogging(this.url, requestBody, LOG_LABEL);
        } catch(Exception e) {
            Log.e(LOG_LABEL, e.toString());
        }
    }

    /**
     * With namespace "MyGame" and type "ad_shown", url becomes the API URL followed by
     * games/mygame/analytics/ad_shown.
     */
    private void buildAnalyticsUrl() {
        // build analytics url
        this.url = this.config.getApiUrl() +
                "games/" + this.config.getNamespace().toLowerCase() + "/" +
                API_ANALYTICS_RESOURCE + "/" +
                getAnalyticsType();
    }

    private String buildRequestBody(String uid, HashMap<String, Object> requiredData, HashMap<String, Object> metadata) throws JSONException {
        HashMap<String, Object> hm;
        JSONObject jMessage = new JSONObject();

        // add api key / secret
        jMessage.put("api_key", this.config.getApiKey());
        jMessage.put("api_secret", this.config.getApiSecret());

        // build data
        if (requiredData == null) {
            hm = new HashMap<String, Object>();
        } else {
            // uid and timestamp are written into the caller's own map, replacing any entries that
            // already use those keys.
            hm = requiredData;
        }
        hm.put("uid", uid);
        hm.put("timestamp", Utility.epochInMs());
        JSONObject jData = new JSONObject(hm);

        // add metadata (if provided)
        if (metadata != null) {
            // A non-null metadata map replaces any "metadata" entry that requiredData carried.
            jData.put("metadata", new JSONObject(metadata));
        }

        // add data to packet
        jMessage.put("data", jData);

        return jMessage.toString();
    }

    protected abstract String getAnalyticsType();
    protected abstract String validateArgs(HashMap<String, Object> value);
}
