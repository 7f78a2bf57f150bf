/*
 * Base for tests that run real SDK calls over HTTP: one MockWebServer for the whole JVM answers
 * every request, and subclasses read back what the SDK sent. Each test starts with a fixed config
 * (namespace MyGame, key, secret), no canned auth answer and an empty request queue; take, data
 * and assertNothingSent then inspect that queue. The SDK often sends in the background, so tests
 * wait on the queue rather than on the call.
 */
package com.synedor.android.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.synedor.android.sdk.config.SYNEDORConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK under Robolectric against a MockWebServer standing in for the API. The server is
 * started before any SDK class loads, so SYNEDORConfig reads its URL from synedor.api.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {
    /**
     * Static and started once, so every subclass and test shares one server and one queue of
     * recorded requests.
     */
    protected static final MockWebServer api = new MockWebServer();
    /** The answer to the next GET .../users/auth/...; other calls get 200 "{}". */
    protected static volatile MockResponse authAnswer;

    static {
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Read on the server's dispatch thread while tests set it, hence volatile. It
                // matches any network, e.g. both .../users/auth/google and
                // .../users/auth/facebook.
                if (request.getPath().contains("/users/auth/") && authAnswer != null) {
                    return authAnswer;
                }
                return new MockResponse().setBody("{}");
            }
        });
        // A static initializer cannot throw a checked exception, so a failed start is rethrown
        // unchecked and stops the class from loading.
        try {
            api.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set only after start, since url() needs the server's port.
        System.setProperty("synedor.api.url", api.url("/v1/").toString());
    }

    @Before
    public void configure() throws Exception {
        SYNEDORConfig config = SYNEDORConfig.getConfig();
        config.setNamespace("MyGame");
        config.setApiKey("key");
        config.setApiSecret("secret");
        authAnswer = null;
        // Drains requests left by earlier tests, such as a late background post, polling 100 ms at
        // a time, so take counts only this test's traffic.
        while (api.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
            // drops what an earlier test left
        }
    }

    /** Takes n requests, keyed by method and path without the query, as they may come in any order. */
    protected static Map<String, RecordedRequest> take(int n) throws InterruptedException {
        Map<String, RecordedRequest> got = new HashMap<String, RecordedRequest>();
        for (int i = 0; i < n; i++) {
            RecordedRequest r = api.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("request " + (i + 1) + " of " + n + " not received", r);
            // Requests with the same method and path overwrite each other here. E.g. "GET
            // /v1/games/MyGame/users/auth/facebook?api_key=key" is stored under "GET
            // /v1/games/MyGame/users/auth/facebook".
            got.put(r.getMethod() + " " + r.getPath().split("\\?")[0], r);
        }
        return got;
    }

    protected static JSONObject data(RecordedRequest r) throws Exception {
        return new JSONObject(r.getUtf8Body()).getJSONObject("data");
    }

    protected static void assertNothingSent() throws InterruptedException {
        // Shows only that nothing arrived within 500 ms.
        assertNull(api.takeRequest(500, TimeUnit.MILLISECONDS));
    }
}
