/*
 * Checks that opening the interstitial with a user id posts ad_shown for that user and that its
 * Close button finishes the screen.
 */
package com.synedor.android.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.synedor.android.sdk.ApiTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InterstitialAdActivityTest extends ApiTest {

    @Test
    public void showsTheAdPostsAdShownAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialAdActivity.class)
                .putExtra("UserID", "u1");
        // setup() runs the lifecycle through onCreate, which sends the event, so the request can
        // be awaited right after.
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        // Analytics paths carry the namespace in lower case: MyGame, set in ApiTest, appears as
        // mygame.
        assertEquals("u1", data(take(1).get("POST /v1/games/mygame/analytics/ad_shown")).getString("uid"));

        // The content frame's first child is the activity's LinearLayout, and that layout's child
        // 1 is the button added after the ad block.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Button close = (Button) screen.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
