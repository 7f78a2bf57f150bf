package com.synedor.android.sdk.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.synedor.android.sdk.analytics.SYNEDORAnalyticsGameSessionStart;
import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.api.SYNEDORApiResponseHandler;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.portal.SYNEDORPortal;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * This class handles the authentication of users via SYNEDOR auth (being synedor user ids),
 * synedor auth network provided user ids and auth tokens created previously.
 * <p></p>
 * For new users without a stored user id, a UUID is generated locally and stored as the user id.
 * <p></p>
 * For users who authenticate through a social network, the network auth token is sent to the
 * SYNEDOR API, which responds with the SYNEDOR user ID and token to be stored for the user.
 * <p></p>
 * If the user id and user token are both present from shared prefs on the device
 * associated with a previous user ids and tokens, use those user ids and user tokens
 */
public class SYNEDORUserAuth implements SYNEDORApiResponseHandler {
    SYNEDORConfig config = SYNEDORConfig.getConfig();
    /**
     * Renaming this loses ids and tokens already stored under the old name.
     */
    private final String STORAGE_NAME = "DAT_LDLY_PREFS_DOE_SAYS_TOMCAT";
    private final String LOG_LABEL = "SYNEDORUserAuth";
    private final String BASE_URL = config.getApiUrl();

    private Context context;
    private String userId;
    private String userToken;
    /**
     * Stays null with the one-argument constructor. authenticate then hands the user to no one.
     */
    SYNEDORUserAuthCallback callback;

    public SYNEDORUserAuth(Context c){
        if(c == null)
            throw new IllegalArgumentException("c cannot be null! Must provide a valid context!");

        context = c;
        loadUserAuth();
    }

    public SYNEDORUserAuth(Context c, SYNEDORUserAuthCallback cb){
        if(c == null)
            throw new IllegalArgumentException("c cannot be null! Must provide a valid context!");

        if (cb == null) {
            throw new IllegalArgumentException("cb cannot be null! Must provide a valid callback!");
        }

        context = c;
        callback = cb;
        loadUserAuth();
    }

    /**
     * This reads storage on every call. It can differ from the userId field until saveUserAuth
     * runs.
     */
    public String getUserId(){
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("userId", null);
    }

    public String getUserToken(){
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("userToken", null);
    }

    /**
     * With a non-empty id and token, the callback gets them. With launchPortal, the portal opens
     * with the stored values, which may be null, and the callback is not called. Otherwise the
     * callback gets whatever is held, possibly null or empty.
     */
    public void authenticate (boolean launchPortal) {
        if(this.userId != null && this.userId.length() > 0 && this.userToken != null && this.userToken.length() > 0) {
            if (callback != null) {
                callback.updateUser(userId, userToken);
            }
        }
        else if(launchPortal) {
            SYNEDORPortal synedorPortal = new SYNEDORPortal(context);
            synedorPortal.openWebPortal(config.getPortalUri(getUserId(), getUserToken()));
        }
        else if (callback != null) {
            callback.updateUser(userId, userToken);
        }
    }

    /**
     * args supplies "network" and "token". No network user id is sent. The result arrives later in
     * LDRLYAPIResponse.
     */
    public void networkAuthentication(HashMap<String, String> args) {
        String network = args.get("network") ,token = args.get("token");
        checkSYNEDORUserAuth(network, token, null);
    }

    /**
     * A UUID is generated and stored only when no id is stored. Session start and location are
     * posted whenever an id is held, including one loaded earlier, so they run on every call. The
     * fields end up matching storage.
     */
    public void createUnauthenticatedUser() {
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        String gUserId = prefs.getString("userId", null);
        String gUserToken = prefs.getString("userToken", null);

        if (gUserId == null) {
            gUserId = generateUserId();
            this.userId = gUserId;
            this.saveUserAuth();
        }

        if(this.userId != null) {
            new SYNEDORAnalyticsGameSessionStart().post(this.userId);
            new SYNEDORUser(this.userId).updateLocation();
        }

        this.userId = gUserId;
        this.userToken = gUserToken;
    }

    // clears the stored user id and token when passed the matching passphrase
    public void z0mb13m0d3(Object confirm) {
        if ("Z0M|313_P4|2|<3|2".equals(confirm)) {
            this.userId = null;
            this.userToken = null;
            this.saveUserAuth();
        }
    }

    private void checkSYNEDORUserAuth(String networkProvider, String networkAuthToken, String networkUserId) {
        String url = this.buildUserAuthURL(networkProvider, networkAuthToken, networkUserId);
        getAuthFromApi(url);
    }

    /**
     * The stored game user id is added only when present. Example path: BASE_URL +
     * "games/ns/users/auth/provider?api_key=...&network_auth_token=...".
     */
    private String buildUserAuthURL(String networkProvider, String networkAuthToken, String networkUserId) {
        String authUrlAddText = "?api_key=" + Uri.encode(config.getApiKey()) + "&api_secret=" + Uri.encode(config.getApiSecret()) + "&network_auth_token=" + Uri.encode(networkAuthToken);

        if (networkUserId != null) {
            authUrlAddText += "&network_user_id=" + Uri.encode(networkUserId);
        }

        if (getUserId() != null && getUserId().length() > 0) {
            authUrlAddText += "&game_user_id=" + Uri.encode(getUserId());
        }

        return BASE_URL + "games/" + config.getNamespace() + "/users/auth/" + networkProvider + authUrlAddText;
    }

    /**
     * The result is delivered to LDRLYAPIResponse. Exceptions while starting the request are
     * logged.
     */
    private void getAuthFromApi(final String url){
        try {
            SYNEDORApi.GetFromURLWithCallback(url, this);
        }catch(Exception e){
            Log.e(LOG_LABEL, e.toString());
        }
    }

    @Override
    public void LDRLYAPIResponse(Exception ex, boolean wasSuccesful, String response) {
        if (ex != null) {
            Log.e(LOG_LABEL, ex.toString(), ex);
        } else if (!wasSuccesful) {
            Log.w(LOG_LABEL, response);
        } else {
            // the response holds the user token, so its body is not logged
            Log.d(LOG_LABEL, "Auth response received");
            this.handleAuthResponse(response);
        }
    }

    /**
     * Both keys are required. If either is missing, getString throws, the error is logged and
     * nothing is saved. Session start and location are posted only when a different id replaces
     * one already held.
     */
    private void handleAuthResponse(String response) {
        try {
            JSONObject jData = new JSONObject(response);
            String guid = jData.getString("game_user_id");
            String gut = jData.getString("game_user_token");

            if (this.userId != null && !this.userId.equals(guid)) {
                new SYNEDORAnalyticsGameSessionStart().post(guid);
                new SYNEDORUser(guid).updateLocation();
            }

            this.userId = guid;
            this.userToken = gut;
            this.saveUserAuth();
        }
        catch (Exception e) {
            Log.e(LOG_LABEL, e.getMessage());
        }
    }

    /**
     * Absent keys give null instead of throwing. Those nulls are what gets compared and saved.
     */
    public void handleAuthResponse(HashMap<String, String> args) {
        try {
            String guid = args.get("game_user_id");
            String gut =  args.get("game_user_token");


            if (this.userId != null && !this.userId.equals(guid)) {
                new SYNEDORAnalyticsGameSessionStart().post(guid);
                new SYNEDORUser(guid).updateLocation();
            }

            this.userId = guid;
            this.userToken = gut;
            this.saveUserAuth();
        }
        catch (Exception e) {
            Log.e(LOG_LABEL, e.getMessage());
        }
    }

    /**
     * commit writes synchronously on the calling thread. A null id or token removes that key, so
     * getUserId then returns null.
     */
    private void saveUserAuth() {
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userId", this.userId);
        editor.putString("userToken", this.userToken);
        editor.commit();
    }

    /**
     * The fields match storage only at load time. The getters read storage directly.
     */
    private void loadUserAuth() {
        SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        this.userId = prefs.getString("userId", null);
        this.userToken = prefs.getString("userToken", null);
    }

    private String generateUserId() {
        // This produces a random 36-character UUID string.
        return UUID.randomUUID().toString();
    }
}
