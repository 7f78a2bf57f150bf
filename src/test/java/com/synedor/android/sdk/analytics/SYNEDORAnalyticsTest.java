/*
 * Checks analytics events against the mock API: what the posted JSON holds, and which inputs are
 * refused or dropped. Sent events are awaited by path. Refused ones must throw
 * IllegalArgumentException with an exact message, so any change to those messages breaks these
 * tests.
 */
package com.synedor.android.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.synedor.android.sdk.ApiTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

public class SYNEDORAnalyticsTest extends ApiTest {

    @Test
    public void postsEventsWithTheirDataAndMetadata() throws Exception {
        HashMap<String, Object> ad = new HashMap<String, Object>();
        ad.put("network_name", "lsm");
        new SYNEDORAnalyticsAdRequested().post("u1", ad);
        RecordedRequest r = take(1).get("POST /v1/games/mygame/analytics/ad_requested");
        JSONObject body = new JSONObject(r.getUtf8Body());
        // The key and secret come from the config set in ApiTest and sit at the top of the body,
        // beside the data object.
        assertEquals("key", body.getString("api_key"));
        assertEquals("secret", body.getString("api_secret"));
        assertEquals("lsm", body.getJSONObject("data").getString("network_name"));
        assertEquals("u1", body.getJSONObject("data").getString("uid"));
        // getLong throws if timestamp is missing or not numeric, so this line alone asserts it.
        body.getJSONObject("data").getLong("timestamp");

        HashMap<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("currency", "CAD");
        purchase.put("amount", 4.99);
        HashMap<String, Object> metadata = new HashMap<String, Object>();
        metadata.put("sku", "gems");
        new SYNEDORAnalyticsGamePurchase().post("u1", purchase, metadata);
        JSONObject data = data(take(1).get("POST /v1/games/mygame/analytics/game_purchase"));
        assertEquals("CAD", data.getString("currency"));
        assertEquals(4.99, data.getDouble("amount"), 0);
        // Metadata is nested under data as its own object, while the required fields sit in data
        // directly.
        assertEquals("gems", data.getJSONObject("metadata").getString("sku"));
    }

    @Test
    public void aMissingRequiredFieldThrowsAndAMissingUidDropsTheEvent() throws Exception {
        HashMap<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("amount", 1);
        // Each case lacks one field: with only amount present the currency message appears, and
        // with only currency present the amount message appears.
        assertRefused(new SYNEDORAnalyticsGamePurchase(), purchase, "currency cannot be null! Must provide a currency e.g. CAD");
        purchase.remove("amount");
        purchase.put("currency", "CAD");
        assertRefused(new SYNEDORAnalyticsGamePurchase(), purchase, "amount cannot be null! Must provide amount as a Number");
        // A null map has its own message, which names the fields the event needs.
        assertRefused(new SYNEDORAnalyticsGamePurchase(), null,
                "value cannot be null! Must provide a hash-map of values including currency and amount!");
        assertRefused(new SYNEDORAnalyticsAdRequested(), new HashMap<String, Object>(),
                "network_name cannot be null! Must provide a network_name e.g. LSM");
        assertRefused(new SYNEDORAnalyticsAdShown(), null,
                "value cannot be null! Must provide a hash-map of values including network_name!");

        // a missing uid drops the event before the fields are checked
        new SYNEDORAnalyticsGamePurchase().post(null, null);
        // purchase now holds only currency and would be refused, so the absence of an exception
        // shows the empty uid is checked first and drops the event.
        new SYNEDORAnalyticsGamePurchase().post("", purchase);
        // Neither dropped call reaches the server.
        assertNothingSent();
    }

    private static void assertRefused(SYNEDORAnalytics event, HashMap<String, Object> requiredData, String message) {
        try {
            // Uses the two-argument post, so no metadata is sent.
            event.post("u1", requiredData);
            fail("no exception for " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
