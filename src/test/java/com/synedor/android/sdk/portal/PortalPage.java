/*
 * Helpers that act as the web page inside WebPortalActivity in tests: they find the activity's
 * WebView, fetch the JavaScript interface it registered as UnityInterface, and call it the way a
 * page would.
 */
package com.synedor.android.sdk.portal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The portal page's side of WebPortalActivity under Robolectric, where a WebView runs no page.
 */
public class PortalPage {

    public static WebView webView(WebPortalActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the layout: the WebView is the first child of the activity's root view.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    public static SYNEDORWebPortalInterface bridge(WebPortalActivity activity) {
        return (SYNEDORWebPortalInterface) shadowOf(webView(activity)).getJavascriptInterface("UnityInterface");
    }

    /** Calls the bridge as the WebView does: from another thread, while the main looper runs. */
    public static void deliver(final SYNEDORWebPortalInterface bridge, final String msg) throws InterruptedException {
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.pushMessage(msg);
            }
        });
        page.start();
        // The main looper is idled while the call runs and once more after it ends, so any work
        // the bridge posts to the main thread has run before deliver returns.
        while (page.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            page.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
