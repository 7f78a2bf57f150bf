/*
 * Checks SYNEDORUserAuth: making an anonymous user, handing a stored user to the game, opening the
 * portal when no user is stored, logging in with a network token, refusing bad answers, and the
 * reset. Every SYNEDORUserAuth made from the application sees the same stored user, so tests save
 * through one instance and read through another. The callback records each update as "id/token" in
 * updates, so a test can check both the calls and their order.
 */
package com.synedor.android.sdk.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.synedor.android.sdk.ApiTest;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.portal.WebPortalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SYNEDORUserAuthTest extends ApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> updates = new ArrayList<String>();
    private final SYNEDORUserAuthCallback callback = new SYNEDORUserAuthCallback() {
        @Override
        public void updateUser(String userId, String userToken) {
            updates.add(userId + "/" + userToken);
        }
    };

    /**
     * Saves the user as an API auth answer would, through an instance with no callback, then
     * returns a new instance that has the callback and reads that user back.
     */
    private SYNEDORUserAuth storedUser(String id, String token) {
        HashMap<String, String> answer = new HashMap<String, String>();
        answer.put("game_user_id", id);
        answer.put("game_user_token", token);
        new SYNEDORUserAuth(app).handleAuthResponse(answer);
        return new SYNEDORUserAuth(app, callback);
    }

    @Test
    public void createsAnAnonymousUserOnce() throws Exception {
        SYNEDORUserAuth auth = new SYNEDORUserAuth(app);
        auth.createUnauthenticatedUser();
        String id = auth.getUserId();
        // A new anonymous id is 36 characters long.
        assertEquals(36, id.length());
        // Making the user sends its session start and a location update.
        Map<String, RecordedRequest> sent = take(2);
        assertEquals(id, data(sent.get("POST /v1/games/mygame/analytics/game_session_start")).getString("uid"));
        assertNotNull(sent.get("PUT /v1/games/MyGame/users/" + id + "/location"));

        // A second call keeps the id but sends both requests again, and the second take(2) waits
        // for them.
        auth.createUnauthenticatedUser();
        assertEquals(id, auth.getUserId());
        take(2);
    }

    @Test
    public void authenticateHandsTheStoredUserToTheGame() {
        storedUser("g1", "t1").authenticate(false);
        storedUser("g1", "t1").authenticate(true);
        // without a callback, there is no one to hand the user to
        new SYNEDORUserAuth(app).authenticate(false);
        new SYNEDORUserAuth(app).authenticate(true);
        // Only the two instances with a callback left records, and because a user was stored, none
        // of the calls opened the portal.
        assertEquals("[g1/t1, g1/t1]", updates.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void authenticateOpensThePortalWhenNoUserIsStored() {
        // With true and no stored user, the portal opens for no user and the callback is not
        // called.
        new SYNEDORUserAuth(app, callback).authenticate(true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPortalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SYNEDORConfig.getConfig().getPortalUri(null, null), started.getStringExtra("BASE_URL"));
        assertTrue(updates.isEmpty());

        // With false instead, the callback is called at once with a null id and token.
        new SYNEDORUserAuth(app, callback).authenticate(false);
        assertEquals("[null/null]", updates.toString());
    }

    @Test
    public void networkLoginSavesTheUserTheApiAnswers() throws Exception {
        authAnswer = new MockResponse().setBody("{\"game_user_id\":\"g2\",\"game_user_token\":\"t2\"}");
        SYNEDORUserAuth auth = storedUser("g1", "t1");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("network", "facebook");
        args.put("token", "fb+to/ken=");
        auth.networkAuthentication(args);

        Map<String, RecordedRequest> sent = take(1);
        // The query holds the key, the secret, the percent-encoded network token and the id held
        // so far; e.g. fb+to/ken= is sent as fb%2Bto%2Fken%3D.
        assertEquals("/v1/games/MyGame/users/auth/facebook?api_key=key&api_secret=secret&network_auth_token=fb%2Bto%2Fken%3D&game_user_id=g1",
                sent.get("GET /v1/games/MyGame/users/auth/facebook").getPath());
        // a new id replaces the held one, so its session start and location are posted
        sent = take(2);
        assertEquals("g2", data(sent.get("POST /v1/games/mygame/analytics/game_session_start")).getString("uid"));
        assertNotNull(sent.get("PUT /v1/games/MyGame/users/g2/location"));
        // The same instance now reports the new user and token.
        assertEquals("g2", auth.getUserId());
        assertEquals("t2", auth.getUserToken());
    }

    @Test
    public void aFailedOrIncompleteAuthAnswerSavesNothing() throws Exception {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("network", "facebook");
        args.put("token", "fbtoken");

        // A 401 is refused even with a complete body, and logs one entry.
        authAnswer = new MockResponse().setResponseCode(401).setBody("{\"game_user_id\":\"g2\",\"game_user_token\":\"t2\"}");
        assertNothingSaved(args, 1);
        // an answer without the token is logged as received, then as an error
        authAnswer = new MockResponse().setBody("{\"game_user_id\":\"g2\"}");
        // Log entries add up within the test: 1 from the 401 plus 2 from this call makes 3.
        assertNothingSaved(args, 3);
    }

    private void assertNothingSaved(HashMap<String, String> args, int logs) throws Exception {
        SYNEDORUserAuth auth = new SYNEDORUserAuth(app);
        auth.networkAuthentication(args);
        take(1);
        // The answer is handled in the background, so the log count is polled for up to 5 s.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("SYNEDORUserAuth").size() < logs; i++) {
            Thread.sleep(100);
        }
        assertEquals(logs, ShadowLog.getLogsForTag("SYNEDORUserAuth").size());
        assertNull(auth.getUserId());
        assertNull(auth.getUserToken());
    }

    @Test
    public void theResetClearsTheUserOnlyWithItsPassphrase() {
        SYNEDORUserAuth auth = storedUser("g1", "t1");
        // A string that differs only by a trailing space is refused, and so is null.
        auth.z0mb13m0d3("Z0M|313_P4|2|<3|2 ");
        auth.z0mb13m0d3(null);
        assertEquals("g1", auth.getUserId());

        // as from the game, the passphrase is a new string, not the literal itself
        auth.z0mb13m0d3(new String("Z0M|313_P4|2|<3|2"));
        // Equal content is enough, and it clears both the id and the token.
        assertNull(auth.getUserId());
        assertNull(auth.getUserToken());
    }
}
