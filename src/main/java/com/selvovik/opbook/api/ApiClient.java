/*
 * Builds and caches one Retrofit instance that uses the Gson converter and an OkHttp client with
 * 60-second read, write and connect timeouts. Callers choose a base URL, from the static fields or
 * from getApiURL, and pass it to getClient, which returns the cached instance until a rebuild is
 * requested.
 */
package com.selvovik.opbook.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Set from the opbook.legacy.url system property when it exists, otherwise from the fixed
     * default.
     */
    public static String  BASE_URL = System.getProperty("opbook.legacy.url", "http://192.168.16.34:6065/rest/");
    public static String  OUTSIDE_URL = "http://"+"erp-server.example:7070/ERPTest/ws/";

    /**
     * Once set, later getClient calls return this instance whatever baseUrl they pass, unless
     * reInit is true.
     */
    private static Retrofit retrofit = null;

    private static boolean forceLocal;

    public static String getApiURL(){
        if(forceLocal){
            return "http://192.168.16.34:6065/rest/";
        }
        return "http://clinic-server.example:9090/rest/";
    }

    public static Retrofit getClient(String baseUrl, boolean reInit) {

        // A client is built on each call, but it is only attached when a new Retrofit is built
        // below.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        if (retrofit==null || reInit) {
            try {

                retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okClient)
                        .build();

            } catch (Exception e) {
                // Retrofit is assigned only after build succeeds, so a bad baseUrl returns null
                // and leaves any earlier cached instance in place.
                e.printStackTrace();
                return null;
            }
        }
        return retrofit;
    }

}
