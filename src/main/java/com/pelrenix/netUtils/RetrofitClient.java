/*
 * Builds a new Retrofit on every call, reading the base URL from the system property at that
 * moment, so each run can point elsewhere.
 */
package com.pelrenix.netUtils;

import retrofit2.Retrofit;

public class RetrofitClient {
    /**
     * The system property that names the trial server; it defaults to this machine.
     */
    public static final String BASE_URL_PROPERTY = "trial.server.url";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/"))
                .build();
    }
}
