/*
 * Walks through a game's whole use of the SDK against a live API and prints each outcome instead
 * of asserting. On the first start, authenticate opens the portal, and the page's messages go to
 * the bridge to log in with a network token, show an interstitial and close the portal. On the
 * next start, the stored user is handed to the game and used to post a purchase, stats, a level
 * and an alias, and to check connectivity. Background requests are awaited by polling, for at most
 * about 10 s each time.
 */
package com.synedor.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.synedor.android.sdk.ads.InterstitialAdActivity;
import com.synedor.android.sdk.analytics.SYNEDORAnalyticsGamePurchase;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.offline.OfflineMode;
import com.synedor.android.sdk.portal.PortalPage;
import com.synedor.android.sdk.portal.SYNEDORWebPortalInterface;
import com.synedor.android.sdk.portal.WebPortalActivity;
import com.synedor.android.sdk.stats.SYNEDORBulkStat;
import com.synedor.android.sdk.stats.SYNEDORSumStat;
import com.synedor.android.sdk.users.SYNEDORUser;
import com.synedor.android.sdk.users.SYNEDORUserAuth;
import com.synedor.android.sdk.users.SYNEDORUserAuthCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * The game's part, as a Unity game plays it in the field, run under Robolectric against the API
 * given by -Dsynedor.api.url (see README). Not a test: it prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void play() throws Exception {
        // Sends android.util.Log output, the SDK's logs included, to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        SYNEDORConfig config = SYNEDORConfig.getConfig();
        config.setNamespace("examplegame");
        config.setApiKey("example-key");
        config.setApiSecret("example-secret");
        System.out.println("API: " + config.getApiUrl());
        // The messages below start with this portal address, as the portal acts only on messages
        // from its own pages and ignores those from a network login page.
        String portalPage = config.getWebPortalUrl();

        SYNEDORUserAuthCallback callback = new SYNEDORUserAuthCallback() {
            @Override
            public void updateUser(String userId, String userToken) {
                System.out.println("game got user " + userId + " with token " + userToken);
            }
        };
        // With no stored user, true starts WebPortalActivity instead of calling back.
        new SYNEDORUserAuth(app, callback).authenticate(true);

        // the portal screen, and its page's messages to the bridge
        Intent portalIntent = shadowOf(app).getNextStartedActivity();
        System.out.println("portal opened at " + portalIntent.getStringExtra("BASE_URL"));
        WebPortalActivity portal = Robolectric.buildActivity(WebPortalActivity.class, portalIntent).setup().get();
        SYNEDORWebPortalInterface bridge = PortalPage.bridge(portal);

        // The token login finishes in the background, so the stored token is polled up to 100
        // times, 100 ms apart.
        PortalPage.deliver(bridge, portalPage + "network_auth_token?network=facebook&token=fb-token-1");
        SYNEDORUserAuth saved = new SYNEDORUserAuth(app);
        for (int i = 0; i < 100 && saved.getUserToken() == null; i++) {
            Thread.sleep(100);
        }
        System.out.println("saved user " + saved.getUserId() + " with token " + saved.getUserToken());

        PortalPage.deliver(bridge, portalPage + "show_lsm_interstitial");
        // Robolectric does not launch the ad screen the portal starts, so its intent is taken from
        // the portal's shadow and the screen is built here.
        InterstitialAdActivity ad = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(portal).getNextStartedActivity()).setup().get();
        ViewGroup adScreen = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 is the Close button.
        adScreen.getChildAt(1).performClick();
        System.out.println("ad screen closed: " + ad.isFinishing());

        PortalPage.deliver(bridge, portalPage + "close");
        System.out.println("portal closed: " + portal.isFinishing());

        // the next start of the game
        SYNEDORUserAuth auth = new SYNEDORUserAuth(app, callback);
        // A user is stored now, so false hands it to the callback without opening the portal.
        auth.authenticate(false);
        String uid = auth.getUserId();

        HashMap<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("currency", "CAD");
        purchase.put("amount", 4.99);
        new SYNEDORAnalyticsGamePurchase().post(uid, purchase);
        new SYNEDORSumStat("coins").post(uid, 25);
        // One bulk post with four entries, one of each stat type, given as JSON text.
        SYNEDORBulkStat.post(uid, "[{\"type\":\"$sum\",\"namespace\":\"coins\",\"value\":5},"
                + "{\"type\":\"$max\",\"namespace\":\"high_score\",\"value\":1200},"
                + "{\"type\":\"$min\",\"namespace\":\"best_time\",\"value\":42.5},"
                + "{\"type\":\"$rep\",\"namespace\":\"rank\",\"value\":3}]");
        SYNEDORUser user = new SYNEDORUser(uid);
        user.updateLevel(7);
        user.updateAliasId("hero");
        OfflineMode offline = new OfflineMode(app);
        System.out.println("connected: " + offline.connectionExists());

        // the API's answers: ad_requested, ad_shown, purchase, two stat posts, level and alias
        String[] labels = {"SYNEDORAnalytics", "SYNEDORBulkStat", "SYNEDORUser"};
        // Waits until the three tags hold seven log entries or about 10 s have passed; the line
        // after prints how many arrived.
        for (int i = 0; i < 100 && answers(labels) < 7; i++) {
            Thread.sleep(100);
        }
        System.out.println("API answers: " + answers(labels) + " of 7");
    }

    private static int answers(String[] labels) {
        // Adds up every entry logged so far under each tag.
        int n = 0;
        for (String label : labels) {
            n += ShadowLog.getLogsForTag(label).size();
        }
        return n;
    }
}
