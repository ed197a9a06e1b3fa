/*
 * Sends a JSON POST asynchronously through one shared OkHttp client, first rewriting the target
 * when the czsdk.apiOrigin property is set.
 */
package api;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts JSON bodies to the sign-in server. The response reaches the callback on OkHttp's thread.
 * When the system property czsdk.apiOrigin holds an origin such as http://127.0.0.1:8080, the
 * request goes there with the URL's own path and query.
 */
public final class ApiClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private ApiClient() {}

    public static void post(String url, JSONObject body, Callback callback) {
        HttpUrl target = HttpUrl.get(url);
        String origin = System.getProperty("czsdk.apiOrigin");
        if (origin != null && !origin.isEmpty()) {
            HttpUrl to = HttpUrl.get(origin);
            target = target.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        Request request = new Request.Builder()
                .url(target)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // enqueue returns at once, so post never blocks; a failure to connect reaches
        // callback.onFailure rather than being thrown here.
        client.newCall(request).enqueue(callback);
    }
}
