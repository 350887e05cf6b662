/*
 * Stores one api_response_pojo as Gson JSON under a key in the "server_cache" preferences file,
 * reached through Application's static context. It also reads the best server back from that file.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Application_Class.Application;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;
import com.google.gson.Gson;

/**
 * Keeps servers as JSON in the app's SharedPreferences.
 */
public class shared_prefrence {
    /**
     * Key of the best server: Api_Response_Service writes its fastest pick here and free_server
     * the user's pick; Connect reads it.
     */
    public static String bestServer_after_calculation = "bestServer_after_calculation";

    private static SharedPreferences preferences() {
        // Needs Application.onCreate to have run; before that getContext is null.
        return Application.getContext().getSharedPreferences("server_cache", Context.MODE_PRIVATE);
    }

    public static void storeValueToPreference(String key, api_response_pojo server) {
        preferences().edit().putString(key, new Gson().toJson(server)).apply();
    }

    public static api_response_pojo getBestServer_after_calculation() {
        String json = preferences().getString(bestServer_after_calculation, null);
        // Null when nothing was ever stored under the key.
        return json == null ? null : new Gson().fromJson(json, api_response_pojo.class);
    }
}
