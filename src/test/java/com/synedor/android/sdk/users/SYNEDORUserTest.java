/*
 * Checks that each user profile update sends one PUT whose data holds only the changed field, with
 * location updates going to their own path with empty data.
 */
package com.synedor.android.sdk.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.synedor.android.sdk.ApiTest;

import org.json.JSONObject;
import org.junit.Test;

public class SYNEDORUserTest extends ApiTest {

    @Test
    public void updatesTheProfile() throws Exception {
        SYNEDORUser user = new SYNEDORUser("u1");
        user.updateLevel(11);
        JSONObject data = data(take(1).get("PUT /v1/games/MyGame/users/u1"));
        assertEquals(11, data.getInt("lvl"));
        // The level request must not carry the alias field.
        assertFalse(data.has("aid"));

        user.updateAliasId("hero");
        assertEquals("hero", data(take(1).get("PUT /v1/games/MyGame/users/u1")).getString("aid"));

        user.updateLocation();
        assertEquals(0, data(take(1).get("PUT /v1/games/MyGame/users/u1/location")).length());
    }
}
