/*
 * Sends JSON POST and PUT requests and plain GET requests through one shared OkHttpClient. Every
 * request is enqueued, so each public method returns before the request completes. Each public
 * variant fixes which outcome sink the private worker uses: a SYNEDORApiResponseHandler, which
 * receives the error, the success flag and the body text, or a log label under which the body or
 * error is written.
 */
package com.synedor.android.sdk.api;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class SYNEDORApi {
    /**
     * RequestBody.create encodes the JSON string using this media type's UTF-8 charset.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by all calls, so its connection pool and dispatcher threads are reused across
     * requests.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * With neither a handler nor a label, the outcome is discarded.
     */
    public static void PostToURL(String url, String requestJSON) {
        PostToURL(url, requestJSON, null, null);
    }

    public static void PostToURLWithLogging(String url, String requestJSON, final String logLabel) {
        PostToURL(url, requestJSON, null, logLabel);
    }

    public static void PostToURLWithCallback(String url, String requestJSON, final SYNEDORApiResponseHandler handler) {
        PostToURL(url, requestJSON, handler, null);
    }

    /**
     * Callbacks run on an OkHttp background thread, not the main thread. A handler takes
     * precedence over logging. With neither, the outcome is dropped and the body closed.
     */
    private static void PostToURL(String url, String requestJSON, final SYNEDORApiResponseHandler handler, final String logLabel) {
        RequestBody body = RequestBody.create(JSON, requestJSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    // Failure means no HTTP response arrived, for example when there is no
                    // network. The handler gets the exception, false and a null body.
                    handler.LDRLYAPIResponse(e, false, null);
                } else if (logLabel != null) {
                    Log.e(logLabel, e.toString(), e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    // A non-2xx response still arrives here, with success false and its body text;
                    // for example, a 404 gives (null, false, body). Calling string() reads the
                    // whole body and closes it.
                    handler.LDRLYAPIResponse(null, response.isSuccessful(), response.body().string());
                } else if (logLabel != null) {
                    if (response.isSuccessful()) {
                        // 2xx bodies are logged at debug level; all others at warning level.
                        Log.d(logLabel, response.body().string());
                    } else {
                        Log.w(logLabel, response.body().string());
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    public static void PutToURLWithLogging(String url, String requestJSON, final String logLabel) {
        PutToURL(url, requestJSON, null, logLabel);
    }

    /**
     * Mirrors PostToURL with the PUT method. Its only public caller passes a label and no handler.
     */
    private static void PutToURL(String url, String requestJSON, final SYNEDORApiResponseHandler handler, final String logLabel) {
        RequestBody body = RequestBody.create(JSON, requestJSON);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.LDRLYAPIResponse(e, false, null);
                } else if (logLabel != null) {
                    Log.e(logLabel, e.toString(), e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    handler.LDRLYAPIResponse(null, response.isSuccessful(), response.body().string());
                } else if (logLabel != null) {
                    if (response.isSuccessful()) {
                        Log.d(logLabel, response.body().string());
                    } else {
                        Log.w(logLabel, response.body().string());
                    }
                }
            }
        });
    }

    public static void GetFromURLWithCallback(String url, final SYNEDORApiResponseHandler handler) {
        GetFromURL(url, handler);
    }

    /**
     * GET with no body. Without a handler, the outcome is not reported anywhere.
     */
    private static void GetFromURL(String url, final SYNEDORApiResponseHandler handler) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.LDRLYAPIResponse(e, false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    handler.LDRLYAPIResponse(null, response.isSuccessful(), response.body().string());
                }
            }
        });
    }
}
