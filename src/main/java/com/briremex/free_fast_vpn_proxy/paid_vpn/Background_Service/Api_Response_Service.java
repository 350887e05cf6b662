/*
 * Runs the server-list fetch on a new thread for each start, because Methods.post blocks. The
 * parsed list and certificate value go into static fields for other screens, and the server whose
 * address answers a probe fastest becomes the best server. Back on the main thread, a start with
 * user_case 2 broadcasts ACTION_LIST_REFRESHED so free_server reloads, and dismisses
 * Change_Server's progress dialog. Every start then stops the service.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Change_Server_Module.Change_Server;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Methods.Methods;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Fetches the server list from the backend (user_case 1 from Splash, 2 from Change_Server's
 * refresh), stores the fastest server as the best server and stops itself.
 */
public class Api_Response_Service extends Service {
    /**
     * Local broadcast action that free_server listens for; it is sent only for user_case 2.
     */
    public static final String ACTION_LIST_REFRESHED = "server_list_refreshed";
    /**
     * Null until the first successful fetch, which free_server shows as an empty list. It is
     * written on the worker thread and read on the main thread.
     */
    public static List<api_response_pojo> response_model_from_api;
    public static String cert_Value;

    public static boolean Check_if_vpn_connected() {
        return Change_Server.check_if_vpn_is_connected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra falls back to case 1, which sends no broadcast.
        int user_case = intent == null ? 1 : intent.getIntExtra("user_case", 1);
        new Thread(() -> {
            try {
                JSONObject answer = Methods.post(new JSONObject().put("method_name", "server_list"));
                List<api_response_pojo> servers = new Gson().fromJson(answer.getJSONArray("servers").toString(),
                        new TypeToken<List<api_response_pojo>>() {}.getType());
                // The list is published before cert_value is read, so an answer without cert_value
                // still replaces the list but leaves cert_Value and the best server unchanged.
                response_model_from_api = servers;
                cert_Value = answer.getString("cert_value");
                // An empty list keeps the previously stored best server; fastest also needs at
                // least one element.
                if (!servers.isEmpty()) {
                    shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, fastest(servers));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            // Runs on the UI thread even after a failed fetch, so the refresh dialog is still
            // dismissed and the service still stops.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (user_case == 2) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LIST_REFRESHED));
                    if (Change_Server.hud != null && Change_Server.hud.isShowing()) {
                        Change_Server.hud.dismiss();
                    }
                }
                // Stops the service once this start's work is done; the thread of any other start
                // still in flight keeps running.
                stopSelf();
            });
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * The server whose remote address answers first; the first server when none answers.
     */
    private static api_response_pojo fastest(List<api_response_pojo> servers) {
        // Starting from the first server means a list where no server answers still yields a
        // result.
        api_response_pojo best = servers.get(0);
        long bestTime = Long.MAX_VALUE;
        for (api_response_pojo server : servers) {
            try {
                // Each probe waits up to about 300 ms plus the name lookup, so 10 servers that
                // don't answer cost roughly 3 s on this thread before servers.get(0) is returned.
                long start = System.nanoTime();
                if (InetAddress.getByName(server.getRemote_ip()).isReachable(300)) {
                    long time = System.nanoTime() - start;
                    // Strict less-than keeps the earlier server on a tie: times of 40, 25 and 25
                    // ms pick the second server.
                    if (time < bestTime) {
                        bestTime = time;
                        best = server;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return best;
    }
}
