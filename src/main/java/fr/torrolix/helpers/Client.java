package fr.torrolix.helpers;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * The HTTP client that every news API call shares.
 */
public class Client {

    static final OkHttpClient HTTP = new OkHttpClient();

    public interface ClientCallback {
        void onSuccess(String json);

        void onFailure(int code, String message, IOException e);
    }
}
