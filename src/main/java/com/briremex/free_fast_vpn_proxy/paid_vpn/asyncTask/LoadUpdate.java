package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Methods.Methods;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the backend for the latest version. The listener gets (success, versionStatus "1" when
 * the installed version differs from the latest, latest versionName); a failed call ends with
 * success "0".
 */
public class LoadUpdate extends AsyncTask<Void, Void, JSONObject> {
    private String versionName = "";
    private final AboutListener aboutListener;

    public LoadUpdate(Context context, AboutListener aboutListener) {
        this.aboutListener = aboutListener;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        aboutListener.onStart();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            return Methods.post(new JSONObject().put("method_name", "latest_version").put("version_name", versionName));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            aboutListener.onEnd("0", "", "");
        } else {
            aboutListener.onEnd(answer.optString("success", "0"), answer.optString("versionStatus"), answer.optString("versionName"));
        }
    }
}
