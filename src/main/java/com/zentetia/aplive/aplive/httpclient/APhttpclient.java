package com.zentetia.aplive.aplive.httpclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls: a JSON post, and GETs with digest auth against a camera. Callers run them
 * off the UI thread.
 */
public class APhttpclient {

    private static final String TAG = "APhttpclient";

    /**
     * Posts json and returns the response body. Throws on a connection failure or a non-2xx answer.
     */
    public String postHttp(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * Returns the body's stream of a GET with digest auth, or null on any failure or a non-2xx
     * answer. The caller reads the stream.
     */
    public InputStream digestAuthUrl(String url, String username, String password) {
        DigestAuthenticator digestAuthenticator = new DigestAuthenticator(new Credentials(username, password));
        ConcurrentHashMap<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(new CachingAuthenticatorDecorator(digestAuthenticator, authCache))
                .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                .build();
        try {
            Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "digestAuthUrl() HTTP " + response.code());
                response.close();
                return null;
            }
            return response.body().byteStream();
        } catch (Exception e) {
            Log.d(TAG, "digestAuthUrl() exception: " + e);
            return null;
        }
    }

    /**
     * The camera's snapshot, decoded; null when it cannot be fetched or decoded.
     */
    public Bitmap getCameraImage(String url, String username, String password) throws IOException {
        InputStream image = digestAuthUrl(url, username, password);
        if (image == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(image);
        } finally {
            image.close();
        }
    }
}
