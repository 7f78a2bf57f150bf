/*
 * Checks stat posts against the mock API: single stats of each type, sums of zero, the uid check,
 * and bulk posts built from stat objects or from JSON text. Every accepted post is one POST
 * /v1/stats whose data holds the uid, a timestamp and a stats array. Each entry in that array maps
 * the stat name to its "$type" key and value.
 */
package com.synedor.android.sdk.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.synedor.android.sdk.ApiTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SYNEDORStatTest extends ApiTest {

    /**
     * Awaits exactly one stats request and checks the fields every post has; getLong fails if the
     * timestamp is missing.
     */
    private static JSONArray postedStats(String uid) throws Exception {
        JSONObject data = data(take(1).get("POST /v1/stats"));
        assertEquals(uid, data.getString("uid"));
        data.getLong("timestamp");
        return data.getJSONArray("stats");
    }

    @Test
    public void postsOneStatOfEachType() throws Exception {
        new SYNEDORSumStat("coins").post("u1", 5);
        // E.g. a sum of 5 on coins arrives as {"coins":{"$sum":5}} at index 0.
        assertEquals(5, postedStats("u1").getJSONObject(0).getJSONObject("coins").getInt("$sum"));
        new SYNEDORMaxStat("score").post("u1", 2.5);
        assertEquals(2.5, postedStats("u1").getJSONObject(0).getJSONObject("score").getDouble("$max"), 0);
        new SYNEDORMinStat("time").post("u1", 0);
        assertEquals(0, postedStats("u1").getJSONObject(0).getJSONObject("time").getInt("$min"));
        new SYNEDORReplaceStat("rank").post("u1", 3);
        assertEquals(3, postedStats("u1").getJSONObject(0).getJSONObject("rank").getInt("$rep"));
    }

    @Test
    public void aSumOfZeroIsNotSentAndAnEmptyUidThrows() throws Exception {
        // Adding zero changes nothing, and neither the int nor the double zero is posted.
        new SYNEDORSumStat("coins").post("u1", 0);
        new SYNEDORSumStat("coins").post("u1", 0.0);
        assertNothingSent();
        try {
            // Unlike analytics events, which drop an empty uid silently, stats throw.
            new SYNEDORSumStat("coins").post("", 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("uid cannot be null! Must provide a valid user id!", e.getMessage());
        }
    }

    @Test
    public void postsStatsInBulk() throws Exception {
        SYNEDORStat max = new SYNEDORMaxStat("score");
        max.saveToStat(10);
        SYNEDORStat sum = new SYNEDORSumStat("coins");
        sum.saveToStat(2.5);
        // The null entry and the min stat that was never saved are left out; the rest keep their
        // order, max first and then sum.
        SYNEDORBulkStat.post("u1", new SYNEDORStat[] {max, null, new SYNEDORMinStat("unsaved"), sum});
        JSONArray stats = postedStats("u1");
        assertEquals(2, stats.length());
        assertEquals(10, stats.getJSONObject(0).getJSONObject("score").getInt("$max"));
        assertEquals(2.5, stats.getJSONObject(1).getJSONObject("coins").getDouble("$sum"), 0);

        // Of the six entries only sum and rep remain: the unknown $avg type, the string and
        // boolean values, and the entry with no type are dropped.
        SYNEDORBulkStat.post("u1", "[{\"type\":\"$sum\",\"namespace\":\"coins\",\"value\":3},"
                + "{\"type\":\"$avg\",\"namespace\":\"a\",\"value\":1},"
                + "{\"type\":\"$max\",\"namespace\":\"b\",\"value\":\"9\"},"
                + "{\"type\":\"$min\",\"namespace\":\"c\",\"value\":true},"
                + "{\"namespace\":\"d\",\"value\":1},"
                + "{\"type\":\"$rep\",\"namespace\":\"rank\",\"value\":1.5}]");
        stats = postedStats("u1");
        assertEquals(2, stats.length());
        assertEquals(3, stats.getJSONObject(0).getJSONObject("coins").getInt("$sum"));
        assertEquals(1.5, stats.getJSONObject(1).getJSONObject("rank").getDouble("$rep"), 0);
    }

    @Test
    public void nothingIsSentWhenEveryBulkStatIsDropped() throws Exception {
        // When every entry is dropped, or the text is not JSON, no request goes out.
        SYNEDORBulkStat.post("u1", "[{\"type\":\"$sum\",\"namespace\":\"coins\",\"value\":0},"
                + "{\"type\":\"$max\",\"namespace\":\"b\",\"value\":\"9\"}]");
        SYNEDORBulkStat.post("u1", "not json");
        assertNothingSent();
        try {
            // The cast selects the String overload; null text throws instead of being dropped.
            SYNEDORBulkStat.post("u1", (String) null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("stats cannot be null! Must provide an array of Stats!", e.getMessage());
        }
    }
}
