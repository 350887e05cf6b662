// Stand-in for the licence library com.nemosofts.lic (not published in any registry).
// It keeps the first-run flag; its licence server never accepts a key, so no key is ever stored.
package com.nemosofts.lic;

import android.content.Context;
import android.content.SharedPreferences;

import com.nemosofts.lic.Code.Code;

public class Nemosofts {
    private final SharedPreferences sharedPreferences;

    public Nemosofts(Context context) {
        sharedPreferences = context.getSharedPreferences("nemosofts_lic", Context.MODE_PRIVATE);
    }

    public boolean getIsFirst() {
        return sharedPreferences.getBoolean("is_first", true);
    }

    public void setIsFirst(boolean isFirst) {
        sharedPreferences.edit().putBoolean("is_first", isFirst).apply();
    }

    public Code getApiKey() {
        return new Code(sharedPreferences.getString("api_key", ""));
    }
}
