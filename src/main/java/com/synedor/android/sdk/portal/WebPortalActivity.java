/*
 * Full-screen activity that shows the portal in a JavaScript-enabled WebView, loading the URL
 * passed as the BASE_URL extra. The page's loading progress drives the window progress bar, load
 * errors show a toast, and SYNEDORWebPortalInterface is attached so portal scripts can message the
 * app.
 */
package com.synedor.android.sdk.portal;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

public class WebPortalActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // configure window features
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // requestFeature must run before any content is added, so both features are requested
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // set up layout
        LinearLayout view = new LinearLayout(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // load the webpage
        Bundle extras = this.getIntent().getExtras();
        // The launching intent must carry a BASE_URL extra; with no extras at all, getExtras
        // returns null and this line throws.
        String url = extras.getString("BASE_URL");

        // configure webview
        WebView webView = this.setupWebView(url);
        view.addView(webView);

        // set the content view
        setContentView(view);
    }

    private WebView setupWebView(String url) {
        // final references for webview handlers
        final Activity activity = this;

        // configure webview handlers
        WebViewClient synedorWebViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        };

        WebChromeClient synedorChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The WebView reports 0 to 100, while the window progress bar runs from 0 to
                // 10000, so 50 becomes 5000.
                activity.setProgress(progress * 100);
            }
        };

        // prepare webview
        WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(synedorChromeClient);
        webView.setWebViewClient(synedorWebViewClient);
        // Pages reach the bridge as window.UnityInterface, and only methods marked
        // @JavascriptInterface can be called from them.
        webView.addJavascriptInterface(new SYNEDORWebPortalInterface(this, webView), "UnityInterface");

        // navigate to specified url
        webView.loadUrl(url);

        return webView;
    }
}
