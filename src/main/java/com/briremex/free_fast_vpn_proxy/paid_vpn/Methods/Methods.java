/*
 * Context-bound helpers for a network check and short messages, plus the backend calls.
 * getAPIRequest turns its fixed parameters into a JSON request, and the static post sends a JSON
 * object to Constant.SERVER_URL and parses the reply. post needs no Context, so BackendTask and
 * Api_Response_Service call it directly from their worker threads.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Methods;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Methods {
    private final Context context;

    public Methods(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo gives null when there is no default network; the null check turns
        // that into false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Says only that a network is connected, not that the backend can be reached.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void showSnackBar(String message) {
        // Shows a short Toast, so call it on the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the JSON request for the backend. Empty and null text fields are left out.
     */
    public JSONObject getAPIRequest(String method_name, int page, String authId, String type, String itemId,
                                    String searchText, String catId, String postId, String userId, String name,
                                    String phone, String email, String password, String reportText, String comment,
                                    String rating, String deviceId, String sortBy, String imagePath) {
        // keys and values are parallel arrays: keys[i] names values[i], for example keys[0]
        // "auth_id" with authId. A new field must go at the same index in both.
        String[] keys = {"auth_id", "type", "item_id", "search_text", "cat_id", "post_id", "user_id", "name",
                "phone", "email", "password", "report_text", "comment", "rating", "device_id", "sort_by", "image_path"};
        String[] values = {authId, type, itemId, searchText, catId, postId, userId, name,
                phone, email, password, reportText, comment, rating, deviceId, sortBy, imagePath};
        JSONObject request = new JSONObject();
        try {
            // method_name and page are always sent, page even when it is 0.
            request.put("method_name", method_name).put("page", page);
            for (int i = 0; i < keys.length; i++) {
                // For example, email "" and password "x" put only "password" into the request.
                if (values[i] != null && !values[i].isEmpty()) {
                    request.put(keys[i], values[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Posts the request to Constant.SERVER_URL and returns the JSON answer. Call it off the main
     * thread. An error status or a body that is no JSON object throws.
     */
    public static JSONObject post(JSONObject request) throws IOException, JSONException {
        // Every call goes to the same address; the backend tells calls apart by the method_name
        // field in the body.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.SERVER_URL).openConnection();
        try {
            // Waits up to 5 s to connect and 10 s for each read; either timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // With output enabled, HttpURLConnection sends the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream finishes the body before the response is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws an IOException for an HTTP error status, so an error body is
            // never parsed.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // An empty body or one that isn't a JSON object makes this throw JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
