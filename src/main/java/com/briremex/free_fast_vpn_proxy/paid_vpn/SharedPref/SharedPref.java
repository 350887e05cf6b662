/*
 * Reads and writes login and first-run values in the "setting" SharedPreferences file; each getter
 * returns a default for a key never written. Of these values, only the first-run flag has a
 * setter.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public boolean getIsFirst() {
        // True until setIsFirst(false) is stored, so a fresh install counts as a first open.
        return sharedPreferences.getBoolean("firstopen", true);
    }

    public void setIsFirst(boolean flag) {
        // apply writes to disk asynchronously, but the next get already sees the new value.
        sharedPreferences.edit().putBoolean("firstopen", flag).apply();
    }

    public boolean getIsAutoLogin() {
        return sharedPreferences.getBoolean("autologin", false);
    }

    public String getEmail() {
        return sharedPreferences.getString("email", "");
    }

    public String getPassword() {
        return sharedPreferences.getString("password", "");
    }
}
