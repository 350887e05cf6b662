package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import android.os.AsyncTask;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Methods.Methods;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts a login request (built by Methods.getAPIRequest) to the backend. A failed call ends
 * with success "0".
 */
public class LoadLogin extends AsyncTask<Void, Void, JSONObject> {
    private final LoginListener loginListener;
    private final JSONObject request;

    public LoadLogin(LoginListener loginListener, JSONObject request) {
        this.loginListener = loginListener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        loginListener.onStart();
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

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            loginListener.onEnd("0", "0", "Server error", "", "", "", "", "");
        } else {
            loginListener.onEnd(answer.optString("success", "0"), answer.optString("isRegister", "0"), answer.optString("message"),
                    answer.optString("user_id"), answer.optString("name"), answer.optString("username"),
                    answer.optString("email"), answer.optString("image"));
        }
    }
}
