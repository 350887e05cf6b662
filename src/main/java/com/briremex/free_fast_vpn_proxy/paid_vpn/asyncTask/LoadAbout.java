/*
 * One-shot AsyncTask. The constructor builds an "app_details" request carrying the package name,
 * BackendTask posts it off the main thread, and the listener gets onStart before the post and
 * onEnd after it, both on the main thread.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import android.content.Context;

import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;

import org.json.JSONObject;

/**
 * Asks the backend for this app's details. A failed call ends with success "0".
 */
public class LoadAbout extends BackendTask {
    private final AboutListener aboutListener;

    public LoadAbout(Context context, AboutListener aboutListener) {
        super(request("app_details", "package_name", context.getPackageName()));
        this.aboutListener = aboutListener;
    }

    @Override
    protected void onPreExecute() {
        aboutListener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            // BackendTask returns null when the post or parse threw.
            aboutListener.onEnd("0", "0", "Server error");
        } else {
            // Absent fields become "0" for success and isVerified and "" for the message, so onEnd
            // gets no null.
            aboutListener.onEnd(answer.optString("success", "0"), answer.optString("isVerified", "0"), answer.optString("message"));
        }
    }
}
