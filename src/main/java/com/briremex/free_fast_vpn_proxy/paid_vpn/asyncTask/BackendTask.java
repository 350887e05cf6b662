package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import android.os.AsyncTask;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Methods.Methods;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one request to the backend in the background. The answer is null when the call fails.
 */
abstract class BackendTask extends AsyncTask<Void, Void, JSONObject> {
    private final JSONObject request;

    BackendTask(JSONObject request) {
        this.request = request;
    }

    /**
     * A request of the backend's method with one field.
     */
    static JSONObject request(String method_name, String key, String value) {
        Map<String, String> request = new HashMap<>();
        request.put("method_name", method_name);
        request.put(key, value);
        return new JSONObject(request);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            return Methods.post(request);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
