/*
 * Bridge object exposed to the portal page's JavaScript. pushMessage acts only while the WebView
 * shows a page on the portal's scheme, host and port, and takes path-like messages. These close
 * the activity, forward login tokens to SYNEDORUserAuth, load a network login URL, or record an ad
 * request and open the interstitial. JavaScript calls arrive off the main thread, so reading the
 * page URL and loading a new one are both handed to the main looper.
 */
package com.synedor.android.sdk.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.synedor.android.sdk.ads.InterstitialAdActivity;
import com.synedor.android.sdk.analytics.SYNEDORAnalyticsAdRequested;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.users.SYNEDORUserAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class SYNEDORWebPortalInterface {
    WebView webView;
    /**
     * Must be an Activity, since the /close branch casts it in order to finish the portal screen.
     */
    Context context;
    SYNEDORUserAuth auth;

    SYNEDORWebPortalInterface(Context c, WebView w) {
        context = c;
        webView = w;
        auth = new SYNEDORUserAuth(context);
    }

    @JavascriptInterface
    public void pushMessage(String msg) {
        if (msg == null || !isPortalPage()) {
            return;
        }
        // Branches are tried in order and the first substring match wins, so any message
        // containing "/close" closes the page.
        if (msg.contains("/close")) {
            // close the webview
            // if no user token has been created yet, create an anonymous user token
            if (auth.getUserId() == null) {
                auth.createUnauthenticatedUser();
            }

            ((Activity) context).finish();

        } else if (msg.contains("/synedor_auth_callback")) {
            // handle token pushback from synedor login callback
            Map<String, String> queryPairs = splitQuery(msg);

            HashMap<String, String> data = new HashMap<String, String>();
            // Absent parameters become empty strings rather than missing keys.
            data.put("game_user_token", queryPairs.containsKey("game_user_token") ? queryPairs.get("game_user_token") : "");
            data.put("game_user_id", queryPairs.containsKey("game_user_id") ? queryPairs.get("game_user_id") : "");
            data.put("synedor_user_id", queryPairs.containsKey("synedor_user_id") ? queryPairs.get("synedor_user_id") : "");

            auth.handleAuthResponse(data);
        } else if (msg.contains("/network_auth_login") && msg.contains("uri")) {
            // handle network login
            parseAndLoadUri(msg);
        } else if (msg.contains("/network_auth_token") && msg.contains("token")) {
            // handle network login
            Map<String, String> queryPairs = splitQuery(msg);

            HashMap<String, String> data = new HashMap<String, String>(2);
            data.put("network", queryPairs.containsKey("network") ? queryPairs.get("network") : "");
            data.put("token", queryPairs.containsKey("token") ? queryPairs.get("token") : "");

            auth.networkAuthentication(data);
        } else if (msg.contains("/show_lsm_interstitial")) {
            HashMap<String, Object> requiredData = new HashMap<String, Object>(2);
            requiredData.put("network_name", "lsm");
            SYNEDORAnalyticsAdRequested adRequested = new SYNEDORAnalyticsAdRequested();
            // post returns without sending if the user id is null or empty.
            adRequested.post(auth.getUserId(), requiredData);
            Intent intent = new Intent(context, InterstitialAdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UserID", auth.getUserId());
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showInterstitialAd(String data) {

        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Must be called off the main thread. getUrl runs on the main looper while this thread waits
     * up to 5 seconds, so a main-thread call would block until the timeout and return false.
     */
    private boolean isPortalPage() {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        new Handler(this.context.getMainLooper()).post(task);
        try {
            String current = task.get(5, TimeUnit.SECONDS);
            if (current == null) {
                return false;
            }
            Uri page = Uri.parse(current);
            Uri portal = Uri.parse(SYNEDORConfig.getConfig().getWebPortalUrl());
            // Ports compare as -1 when neither URL names one. A timeout, a null URL or a URL
            // without scheme or host all count as not the portal.
            return portal.getScheme().equalsIgnoreCase(page.getScheme())
                    && portal.getHost().equalsIgnoreCase(page.getHost())
                    && portal.getPort() == page.getPort();
        } catch (Exception e) {
            Log.e("SYNEDORWebPortalInterface", e.toString());
            return false;
        }
    }

    private void parseAndLoadUri(String msg) {
        try {
            String[] msgChunks = msg.split("[?&]uri=");
            if (msgChunks.length < 2) {
                return;
            }
            loadUrl(URLDecoder.decode(msgChunks[1], "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void loadUrl(final String url) {
        // WebView must be driven from the UI thread, so the load is posted to the main looper.
        new Handler(this.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Example: "x/synedor_auth_callback?game_user_id=7&game_user_token=a%20b" yields
     * {game_user_id=7, game_user_token=a b} in input order. Only the text between the first and
     * second "?" is parsed.
     */
    public Map<String, String> splitQuery(String msg) {
        Map<String, String> queryPairs = new LinkedHashMap<String, String>();
        try {
            String msgParts[] = msg.split("\\?");
            if (msgParts.length >= 2) {
                String[] pairs = msgParts[1].split("&");
                for (String pair : pairs) {
                    // A pair without "=" gives -1 here, and substring then throws. The catch
                    // returns the pairs parsed before it.
                    int idx = pair.indexOf("=");
                    queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            Log.e("SYNEDORWebPortalInterface", e.toString());
        }
        return queryPairs;
    }
}
