package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import android.content.Context;
import android.content.pm.PackageManager;

import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;

import org.json.JSONObject;

/**
 * Asks the backend for the latest version. The listener gets (success, versionStatus "1" when
 * the installed version differs from the latest, latest versionName); a failed call ends with
 * success "0".
 */
public class LoadUpdate extends BackendTask {
    private final AboutListener aboutListener;

    public LoadUpdate(Context context, AboutListener aboutListener) {
        super(request("latest_version", "version_name", versionName(context)));
        this.aboutListener = aboutListener;
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPreExecute() {
        aboutListener.onStart();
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
