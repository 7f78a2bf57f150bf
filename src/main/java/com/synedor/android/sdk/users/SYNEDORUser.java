package com.synedor.android.sdk.users;

import android.util.Log;

import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to update a user with their:
 * - location
 * - level
 * - alias id
 *
 * All methods are simple and only require any required params as the constructor is already
 * provided with the user id. You can then simply call, updateLevel(11) to update this user's
 * level.
 */
public class SYNEDORUser {
    /**
     * The config and base URL are read once per instance.
     */
    private SYNEDORConfig config = SYNEDORConfig.getConfig();
    private final String BASE_URL = config.getApiUrl();
    private final String LOG_LABEL = "SYNEDORUser";

    private String userId;

    /**
     * An empty uid is not rejected. It goes into the URL path as given.
     */
    public SYNEDORUser(final String uid){
        if(uid == null)
            throw new IllegalArgumentException("uid cannot be null! Must provide a valid user id!");

        userId = uid;
    }

    /* Public Methods */

    public void updateLocation(){
        // The request body carries only the key, the secret and an empty data object.
        sendToApi(buildLocationUrl(),null,null);
    }

    public void updateLevel(final int level){
        sendToApi(buildGameUserProfileUrl(),level,null);
    }

    public void updateAliasId(final String aliasID){
        sendToApi(buildGameUserProfileUrl(),null,aliasID);
    }

    /* Private Methods */

    private void sendToApi(String url, final Integer level, final String aliasId){
        try {
            String requestBody = buildGameUserProfileMsgBody(level,aliasId);
            SYNEDORApi.PutToURLWithLogging(url, requestBody, LOG_LABEL);
        }catch(Exception e){
            Log.e(LOG_LABEL, e.toString());
        }
    }

    private String buildGameUserProfileMsgBody(final Integer level, final String aliasId) throws JSONException {
        JSONObject jMessage = new JSONObject();
        JSONObject jData = new JSONObject();

        jMessage.put("api_key",config.getApiKey());
        jMessage.put("api_secret",config.getApiSecret());

        if(level != null)
            jData.put("lvl",level);

        if(aliasId != null)
            jData.put("aid",aliasId);

        jMessage.put("data",jData);

        return jMessage.toString();
    }

    private String buildGameUserProfileUrl(){
        // BASE_URL is joined directly. Example: namespace "ns" and id "u1" give BASE_URL +
        // "games/ns/users/u1".
        return BASE_URL + "games/" + config.getNamespace() + "/users/" + userId;
    }

    private String buildLocationUrl(){
        return BASE_URL + "games/" + config.getNamespace() + "/users/" + userId + "/location";
    }
}
