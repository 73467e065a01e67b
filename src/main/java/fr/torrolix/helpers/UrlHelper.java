/*
 * Builds OkHttp requests against a base address fixed at construction and sends them through the
 * shared Client.HTTP client. Every request goes through call(), which reads the answer on the
 * network thread and posts the outcome to a Handler on the main looper. For JSON endpoints, json()
 * wraps the listener so the body is parsed into a JSONObject first. handleURLGetRequest skips that
 * wrapping: it takes an absolute URL and hands back the raw string body.
 */
package fr.torrolix.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import fr.torrolix.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the news API. Answers come back on the main thread.
 */
public class UrlHelper {

    /**
     * The news API's address; when null, the api_url setting.
     */
    public static String baseUrl;

    public interface UrlHelperListener {
        void onSuccess(JSONObject json);

        void onFailure(int code, String message, IOException e);
    }

    private final String base;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private UrlHelper(Context c) {
        // baseUrl is read once here, so changing it later only affects helpers created afterwards.
        // Paths are appended with no separator, so the base has to end with a slash for paths like
        // article/ to form a valid URL.
        base = baseUrl != null ? baseUrl : c.getString(R.string.api_url);
    }

    public static UrlHelper with(Context c) {
        return new UrlHelper(c);
    }

    public void getArticle(String id, UrlHelperListener listener) {
        // Uri.encode escapes characters such as slashes and spaces in the id, so the id stays a
        // single path segment.
        getJSON("article/" + Uri.encode(id), listener);
    }

    public void getJSON(String path, UrlHelperListener listener) {
        call(new Request.Builder().url(base + path).build(), json(listener));
    }

    public void handlePostRequest(String path, RequestBody body, UrlHelperListener listener) {
        call(new Request.Builder().url(base + path).post(body).build(), json(listener));
    }

    public void handleURLGetRequest(String url, Client.ClientCallback callback) {
        call(new Request.Builder().url(url).build(), callback);
    }

    /**
     * A refused call gives the server's "message" when its answer has one.
     */
    private static Client.ClientCallback json(UrlHelperListener listener) {
        return new Client.ClientCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    listener.onSuccess(new JSONObject(body));
                } catch (JSONException e) {
                    // A 2xx answer whose body is not a JSON object is reported through onFailure.
                    // It carries code 200, whatever the real 2xx status was, and no exception.
                    listener.onFailure(200, "invalid JSON: " + e.getMessage(), null);
                }
            }

            @Override
            public void onFailure(int code, String message, IOException e) {
                try {
                    // Example: a 401 with body {"message":"Bad password"} reaches the listener
                    // with the message Bad password. A plain-text body, or JSON without a message
                    // key, goes through unchanged.
                    message = new JSONObject(message).getString("message");
                } catch (JSONException ignored) {
                    // not a JSON answer: the message stays as it is
                }
                listener.onFailure(code, message, e);
            }
        };
    }

    /**
     * On failure the message is the answer's body, or the network error.
     */
    private void call(Request request, Client.ClientCallback callback) {
        Client.HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures carry code 0 and the exception. String.valueOf turns a null
                // exception message into the text null.
                main.post(() -> callback.onFailure(0, String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread because reading it is blocking
                // I/O; string() also closes the body. Only plain values are then posted to the
                // main thread.
                String body = response.body().string();
                int code = response.code();
                boolean ok = response.isSuccessful();
                // Statuses 200 to 299 count as success. Any other status sends the body on as the
                // failure message, and json() may then replace it with the body's message field.
                main.post(() -> {
                    if (ok) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(code, body, null);
                    }
                });
            }
        });
    }
}
