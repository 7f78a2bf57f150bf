/*
 * Shows a full-screen black screen with a solid-colour block standing in for the ad and a Close
 * button below it that ends the activity. On every creation it also posts an ad_shown analytics
 * event for the user id passed in the "UserID" intent extra, with the network name "lsm".
 */
package com.synedor.android.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.synedor.android.sdk.analytics.SYNEDORAnalyticsAdShown;

import java.util.HashMap;

/**
 * Full-screen interstitial ad with a Close button. The LSM ad network is not part of this project
 * and is not rebuilt here: the ad is a plain placeholder, one solid shape.
 */
public class InterstitialAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar has to be turned off before any content is set, so this comes ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.BLACK);

        // placeholder for the ad
        View ad = new View(this);
        ad.setBackgroundColor(Color.rgb(0, 150, 136));
        // Height 0 with weight 1 makes the block take all the height the button leaves, which
        // keeps the button at the bottom.
        view.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added second, so the button is child 1 of the layout; the tests and ExampleGame find it
        // by that index.
        view.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(view);

        // A null user id is dropped by post itself.
        HashMap<String, Object> requiredData = new HashMap<String, Object>(2);
        requiredData.put("network_name", "lsm");
        // getStringExtra gives null when the extra is absent, so an intent without "UserID"
        // reaches post with a null id.
        new SYNEDORAnalyticsAdShown().post(getIntent().getStringExtra("UserID"), requiredData);
    }
}
