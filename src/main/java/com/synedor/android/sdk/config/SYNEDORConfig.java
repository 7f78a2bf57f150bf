/*
 * Holds process-wide SDK settings in one lazily created instance: the game namespace, API key and
 * secret set by the host app, and fixed API and portal base URLs. Analytics and the web portal
 * read from it, and getPortalUri builds the portal address with credentials and user identity in
 * its query string.
 */
package com.synedor.android.sdk.config;

import android.net.Uri;

import java.util.HashMap;

public class SYNEDORConfig {
    private static volatile SYNEDORConfig _instance = null;

    private final static String WEB_PORTAL_URL = "https://mobile-portal.gameportal.example/";
    // The system property synedor.api.url points the SDK at another server, e.g. one on this machine.
    private final static String API_HOST = System.getProperty("synedor.api.url", "https://api.gameportal.example/v1/");

    private String gameNamespace;
    private String apiKey;
    private String apiSecret;
    private boolean offlineConfirmed = false;

    private SYNEDORConfig() {}

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the instance
     * exists, and the second check inside the lock stops two threads from each creating one.
     */
    public static SYNEDORConfig getConfig() {
        if (_instance == null) {
            synchronized (SYNEDORConfig.class) {
                if (_instance == null) {
                    _instance = new SYNEDORConfig();
                }
            }
        }
        return _instance;
    }

    public String getPortalUri(String userId, String userToken) {
        return getPortalUri("", new HashMap<String, String>(), userId, userToken);
    }

    public String getPortalUri(String path, HashMap<String, String> options, String userId, String userToken) {
        // Example: namespace "My Game", key "k", secret "s", user "42", no token and empty options
        // give ?game_namespace=My%20Game&api_key=k&api_secret=s&game_user_id=42, followed by the
        // sdk_version pair.
        String qs = "?game_namespace=" + Uri.encode(this.gameNamespace) + "&api_key=" + Uri.encode(this.apiKey) + "&api_secret=" + Uri.encode(this.apiSecret);
        if (userId != null) {
            qs += "&game_user_id=" + Uri.encode(userId);
            // The token is added only when a user id is also present.
            if (userToken != null) {
                qs += "&game_user_token=" + Uri.encode(userToken);
            }
        }
        qs += "&sdk_version=0.4.4";
        // Option values are encoded, but keys are appended as given, in HashMap order, which is
        // unspecified.
        for (String key : options.keySet()) {
            qs += "&" + key + "=" + Uri.encode(options.get(key));
        }

        // path sits between the portal base, which ends in a slash, and the query string, so it
        // should not begin with a slash.
        return this.getWebPortalUrl() + path + qs;
    }

    public String getNamespace() {
        return this.gameNamespace;
    }

    public void setNamespace(String namespace) {
        this.gameNamespace = namespace;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public void setApiKey(String key) {
        this.apiKey = key;
    }

    public String getApiSecret() {
        return this.apiSecret;
    }

    public void setApiSecret(String secret) {
        this.apiSecret = secret;
    }

    public String getApiUrl() {
        return API_HOST;
    }

    public String getWebPortalUrl() {
        return WEB_PORTAL_URL;
    }

    public boolean getOfflineconfirmed()
    {
    	return offlineConfirmed;
    }

    public void setOfflineConfirmed(boolean offline)
    {
    	this.offlineConfirmed =offline;
    }
}
