/*
 * Checks WebPortalActivity end to end: the page it loads, its error toast, and what it does with
 * the messages its page pushes through the bridge. Each test opens the portal for no user with
 * open(), feeds messages with deliver, and then inspects the activity, the stored user, the
 * screens started and the requests seen by the mock API. Messages are full URLs whose path names
 * the action. Those from a network login page are ignored.
 */
package com.synedor.android.sdk.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.synedor.android.sdk.ApiTest;
import com.synedor.android.sdk.ads.InterstitialAdActivity;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.users.SYNEDORUserAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WebPortalActivityTest extends ApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebPortalActivity activity;
    private WebView webView;
    private SYNEDORWebPortalInterface bridge;

    private void open() {
        // A null user and token give the plain portal address.
        String url = SYNEDORConfig.getConfig().getPortalUri(null, null);
        Intent intent = new Intent(app, WebPortalActivity.class).putExtra("BASE_URL", url);
        activity = Robolectric.buildActivity(WebPortalActivity.class, intent).setup().get();
        webView = PortalPage.webView(activity);
        bridge = PortalPage.bridge(activity);
    }

    private void deliver(String msg) throws InterruptedException {
        PortalPage.deliver(bridge, msg);
    }

    private String startedScreen() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Also asserts which screen was started; the value returned is the user id the ad is shown
        // for.
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("UserID");
    }

    @Test
    public void showsThePortalWithTheBridgeAndALoadErrorAsAToast() {
        open();
        assertEquals(SYNEDORConfig.getConfig().getPortalUri(null, null), webView.getUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);

        // Calls the client's error callback directly; its description is shown after the "Oh no! "
        // prefix.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net down", webView.getUrl());
        assertEquals("Oh no! net down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeMakesAnAnonymousUserIfNoneAndEndsTheScreen() throws Exception {
        open();
        deliver("https://mobile-portal.gameportal.example/close");
        assertTrue(activity.isFinishing());
        String id = new SYNEDORUserAuth(app).getUserId();
        assertNotNull(id);
        // The first close stores an anonymous user, and take(2) waits for its session start and
        // location update; only the first is checked by key.
        assertNotNull(take(2).get("POST /v1/games/mygame/analytics/game_session_start"));

        open();
        deliver("https://mobile-portal.gameportal.example/close");
        assertTrue(activity.isFinishing());
        // The second close keeps the stored id and sends nothing.
        assertEquals(id, new SYNEDORUserAuth(app).getUserId());
        assertNothingSent();
    }

    @Test
    public void theLoginCallbackSavesTheUserAndTheInterstitialIsRequestedForIt() throws Exception {
        open();
        // Query values are URL-decoded before they are saved: t%201 becomes "t 1".
        deliver("https://mobile-portal.gameportal.example/synedor_auth_callback?game_user_id=g1&game_user_token=t%201");
        SYNEDORUserAuth auth = new SYNEDORUserAuth(app);
        assertEquals("g1", auth.getUserId());
        assertEquals("t 1", auth.getUserToken());

        deliver("https://mobile-portal.gameportal.example/show_lsm_interstitial");
        // Asking for the interstitial posts ad_requested and starts the ad screen for the stored
        // user g1.
        assertEquals("lsm", data(take(1).get("POST /v1/games/mygame/analytics/ad_requested")).getString("network_name"));
        assertEquals("g1", startedScreen());

        // Called directly with empty JSON, it starts the ad screen with no user id.
        bridge.showInterstitialAd("{}");
        assertNull(startedScreen());
    }

    @Test
    public void aNetworkTokenLogsTheUserIn() throws Exception {
        authAnswer = new MockResponse().setBody("{\"game_user_id\":\"g3\",\"game_user_token\":\"t3\"}");
        open();
        deliver("https://mobile-portal.gameportal.example/network_auth_token?network=google&token=gt");
        // Users paths keep the namespace as configured (MyGame), while analytics paths lower-case
        // it.
        assertTrue(take(1).containsKey("GET /v1/games/MyGame/users/auth/google"));
        SYNEDORUserAuth auth = new SYNEDORUserAuth(app);
        // The answer is saved in the background, so the token is polled for up to 5 s.
        for (int i = 0; i < 50 && auth.getUserToken() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("g3", auth.getUserId());
        assertEquals("t3", auth.getUserToken());
    }

    @Test
    public void aNetworkLoginLoadsItsPageWhoseMessagesAreIgnored() throws Exception {
        open();
        deliver("https://mobile-portal.gameportal.example/network_auth_login?uri=https%3A%2F%2Fnetwork.example%2Flogin%3Fa%3D1");
        // The page given in uri is decoded and loaded in the same WebView.
        assertEquals("https://network.example/login?a=1", webView.getUrl());

        // These now come from the network page rather than the portal, so they neither close the
        // screen nor store a user.
        deliver("https://network.example/close");
        deliver("https://network.example/synedor_auth_callback?game_user_id=evil&game_user_token=t");
        assertFalse(activity.isFinishing());
        assertNull(new SYNEDORUserAuth(app).getUserId());
        assertNothingSent();

        open();
        // An extra network parameter does not change which page loads.
        deliver("https://mobile-portal.gameportal.example/network_auth_login?network=facebook&uri=https%3A%2F%2Fnetwork.example%2Fother");
        assertEquals("https://network.example/other", webView.getUrl());
    }
}
