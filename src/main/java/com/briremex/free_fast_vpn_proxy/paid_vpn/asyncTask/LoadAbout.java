package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Methods.Methods;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the backend for this app's details. A failed call ends with success "0".
 */
public class LoadAbout extends AsyncTask<Void, Void, JSONObject> {
    private final String packageName;
    private final AboutListener aboutListener;

    public LoadAbout(Context context, AboutListener aboutListener) {
        this.packageName = context.getPackageName();
        this.aboutListener = aboutListener;
    }

    @Override
    protected void onPreExecute() {
        aboutListener.onStart();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            return Methods.post(new JSONObject().put("method_name", "app_details").put("package_name", packageName));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            aboutListener.onEnd("0", "0", "Server error");
        } else {
            aboutListener.onEnd(answer.optString("success", "0"), answer.optString("isVerified", "0"), answer.optString("message"));
        }
    }
}
