/*
 * Defines the game_purchase event, whose data must be a non-null map with both currency and amount
 * keys.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

public class SYNEDORAnalyticsGamePurchase extends SYNEDORAnalytics {

    protected String getAnalyticsType() {
        return "game_purchase";
    }

    protected String validateArgs(HashMap<String, Object> value) {
        if (value == null) {
            return "value cannot be null! Must provide a hash-map of values including currency and amount!";
        }
        // The checks run in order, so a map lacking both keys reports only the missing currency.
        // The values themselves are not inspected.
        if (!value.containsKey("currency")) {
            return "currency cannot be null! Must provide a currency e.g. CAD";
        }
        if (!value.containsKey("amount")) {
            return "amount cannot be null! Must provide amount as a Number";
        }
        return null;
    }
}
