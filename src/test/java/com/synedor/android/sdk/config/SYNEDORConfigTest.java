/*
 * Checks how SYNEDORConfig builds the web portal address from its namespace, key and secret, plus
 * an optional user, token, page and extra options; it also checks the offline-confirmed flag. Runs
 * without the mock server, on the shared config instance.
 */
package com.synedor.android.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.HttpUrl;

import org.junit.Test;

import java.util.HashMap;

public class SYNEDORConfigTest {
    private static final String PORTAL = "https://mobile-portal.gameportal.example/";

    @Test
    public void configuresTheSdkAndBuildsThePortalAddress() {
        SYNEDORConfig config = SYNEDORConfig.getConfig();
        config.setNamespace("ns");
        config.setApiKey("k");
        config.setApiSecret("s");

        // With no user id the token is left out as well, although "t" is passed.
        assertEquals(PORTAL + "?game_namespace=ns&api_key=k&api_secret=s&sdk_version=0.4.4",
                config.getPortalUri(null, "t"));
        assertEquals(PORTAL + "?game_namespace=ns&api_key=k&api_secret=s&game_user_id=u&game_user_token=t&sdk_version=0.4.4",
                config.getPortalUri("u", "t"));

        HashMap<String, String> options = new HashMap<String, String>();
        options.put("lang", "fr");
        // The page name goes right after the base address, a null token is omitted, and extra
        // options follow sdk_version.
        assertEquals(PORTAL + "login?game_namespace=ns&api_key=k&api_secret=s&game_user_id=u&sdk_version=0.4.4&lang=fr",
                config.getPortalUri("login", options, "u", null));
        // values are encoded, so a token with reserved characters arrives whole
        options.put("lang", "fr ca");
        // Parsing the address back decodes each value, so these checks show that reserved
        // characters and spaces survive the round trip.
        HttpUrl url = HttpUrl.parse(config.getPortalUri("login", options, "u", "t+1/2&x=y"));
        assertEquals("t+1/2&x=y", url.queryParameter("game_user_token"));
        assertEquals("fr ca", url.queryParameter("lang"));

        assertFalse(config.getOfflineconfirmed());
        config.setOfflineConfirmed(true);
        assertTrue(config.getOfflineconfirmed());
        // Set back to false because the config instance outlives this test.
        config.setOfflineConfirmed(false);
    }
}
