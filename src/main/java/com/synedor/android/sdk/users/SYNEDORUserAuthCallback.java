/*
 * Callback that receives the user id and token; both may be null when no user is stored.
 */
package com.synedor.android.sdk.users;

/**
 * Implemented by the game to receive the authenticated user's id and token.
 */
public interface SYNEDORUserAuthCallback {
    void updateUser(String userId, String userToken);
}
