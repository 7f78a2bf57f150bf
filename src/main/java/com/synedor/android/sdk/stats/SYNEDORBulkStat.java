/*
 * Turns stat updates for one user into a single POST to the stats endpoint. The string overload
 * parses a JSON array into stat objects and hands them to the array overload. The array overload
 * keeps non-null stats with acceptable values, converts each to its bulk JSON form, and sends only
 * if at least one survived. The request wraps that array with the configured key, secret, uid and
 * a millisecond timestamp.
 */
package com.synedor.android.sdk.stats;

import android.util.Log;

import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows you to bundle stat updates for a user with a single post.
 */
public class SYNEDORBulkStat {
    private static final String LOG_LABEL = "SYNEDORBulkStat";
    private static final String API_STAT_RESOURCE = "stats";

    private static SYNEDORConfig config = SYNEDORConfig.getConfig();
    /**
     * Built once when the class loads, so the API URL is fixed from the config read at that
     * moment.
     */
    private static String url = config.getApiUrl() + API_STAT_RESOURCE;

    public static void post(final String uid ,final String statsJson){
        validatePostParameters(uid,statsJson);
        try {
            JSONArray stats = new JSONArray(statsJson);
            SYNEDORStat[] synedorStats = new SYNEDORStat[stats.length()];

            for(int i=0;i<stats.length();i++){
                // A non-object element throws here, and the catch below drops the whole batch,
                // while unknown types only leave a null slot.
                synedorStats[i] = createStatFromJson(stats.getJSONObject(i));
            }

            post(uid,synedorStats);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_LABEL, "Error creating JSON Array from statsJson String!!!");
        }
    }

    public static void post(final String uid ,final SYNEDORStat[] stats){
        validatePostParameters(uid,stats);

        JSONArray statArray = new JSONArray();

        for (SYNEDORStat stat : stats) {
            // entries that could not be parsed are left empty and skipped
            if(stat != null && stat.hasAcceptableValue()){
                try {
                    statArray.put(stat.toBulkFormat());
                }catch(Exception e){
                    Log.e(LOG_LABEL, e.toString());
                }
            }
        }

        // Nothing is sent when every entry was null, unacceptable (such as a zero sum) or failed
        // to convert.
        if(statArray.length() > 0) {
            sendStatsToApi(uid, statArray);
        }
    }

    private static void validatePostParameters(final String uid, final Object stats){
        if(uid == null)
            throw new IllegalArgumentException("uid cannot be null! Must provide a valid user id!");

        if(stats == null)
            throw new IllegalArgumentException("stats cannot be null! Must provide an array of Stats!");
    }

    private static SYNEDORStat createStatFromJson(JSONObject jStat){
        SYNEDORStat stat = null;
        String type = jStat.optString("type");
        String name = jStat.optString("namespace");
        Object value = jStat.opt("value");

        // Type must match exactly, e.g. {"type":"$sum","namespace":"coins","value":5} becomes a
        // sum stat named coins holding Integer 5.
        if(type.equals("$max")){
            stat = new SYNEDORMaxStat(name);
        }else if(type.equals("$min")){
            stat = new SYNEDORMinStat(name);
        }else if(type.equals("$rep")){
            stat = new SYNEDORReplaceStat(name);
        }else if(type.equals("$sum")){
            stat = new SYNEDORSumStat(name);
        }else {
            return null;
        }

        // org.json yields Integer for small whole numbers and Double for decimals; other types
        // such as Long or String make the entry null and skipped.
        if(value instanceof Double){
            stat.saveToStat((Double)value);
        }else if (value instanceof Integer){
            stat.saveToStat((Integer)value);
        }else{
            Log.e(LOG_LABEL, "Extracted value is not of type String, Double or Integer!");
            stat = null;
        }

        return stat;
    }

    private static void sendStatsToApi(String uid, final JSONArray stats){

        try {
            String requestBody = buildRequestBody(uid,stats);
            // Failures are only logged, so callers never learn the post failed.
            SYNEDORApi.PostToURLWithLogging(url, requestBody, LOG_LABEL);
        }catch(Exception e){
            Log.e(LOG_LABEL, e.toString());
        }
    }

    /**
     * Produces {"api_key":..,"api_secret":..,"data":{"uid":..,"stats":[..],"timestamp":..}}.
     */
    private static String buildRequestBody(final String uid, final JSONArray stats) throws JSONException {
        JSONObject jMessage = new JSONObject();
        JSONObject jData = new JSONObject();

        jMessage.put("api_key",config.getApiKey());
        jMessage.put("api_secret",config.getApiSecret());

        jData.put("uid",uid);
        jData.put("stats",stats);
        jData.put("timestamp",Utility.epochInMs());

        jMessage.put("data",jData);

        return jMessage.toString();
    }

}
