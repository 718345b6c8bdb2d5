/*
 * Hands out one shared Retrofit client with a Gson converter, building it on first use and reusing
 * it while the endpoint stays the same.
 */
package com.jalvibex.library.send;

import retrofit2copy.Retrofit;
import retrofit2copy.converter.gson.GsonConverterFactory;

/**
 * Retrofit at the server's address: the system property jalvibex.endpoint, else the production address.
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private Retrofit retrofit;

    public static NetworkManager getInstance() {
        return instance;
    }

    public synchronized Retrofit getRetrofit() {
        String endpoint = System.getProperty("jalvibex.endpoint", "https://api.jalvibex.com/");
        // The client is rebuilt when the property changes between calls, as when each test points
        // it at a new server. The method is synchronized, so two callers cannot build at once.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(endpoint)) {
            retrofit = new Retrofit.Builder().baseUrl(endpoint).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
}
