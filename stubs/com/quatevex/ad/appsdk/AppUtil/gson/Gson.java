package com.quatevex.ad.appsdk.AppUtil.gson;

/**
 * Stand-in for the ad SDK's repackaged Gson: hands on to com.google.gson.Gson.
 */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
