/*
 * Callback for a finished API request, giving any exception, a success flag and the response body.
 */
package com.synedor.android.sdk.api;

/**
 * Receives the outcome of a request made by SYNEDORApi.
 */
public interface SYNEDORApiResponseHandler {
    void LDRLYAPIResponse(Exception ex, boolean wasSuccesful, String response);
}
