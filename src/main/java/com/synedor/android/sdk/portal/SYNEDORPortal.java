/*
 * Starts WebPortalActivity on a given url from whatever Context it was built with.
 */
package com.synedor.android.sdk.portal;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the web portal in WebPortalActivity.
 */
public class SYNEDORPortal {
    private Context context;

    public SYNEDORPortal(Context c) {
        context = c;
    }

    /**
     * The url is handed on under the "BASE_URL" extra that WebPortalActivity reads.
     */
    public void openWebPortal(String url) {
        Intent intent = new Intent(context, WebPortalActivity.class);
        // The context may not be an Activity, and Android requires a new task to start an activity
        // from a context that isn't one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BASE_URL", url);
        context.startActivity(intent);
    }
}
