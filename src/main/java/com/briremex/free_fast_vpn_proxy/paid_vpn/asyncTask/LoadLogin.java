/*
 * Runs one login call, built by the caller, as an AsyncTask. BackendTask posts it off the main
 * thread, and this class maps the answer into the eight strings of LoginListener.onEnd on the main
 * thread.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask;

import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.LoginListener;

import org.json.JSONObject;

/**
 * Posts a login request (built by Methods.getAPIRequest) to the backend. A failed call ends
 * with success "0".
 */
public class LoadLogin extends BackendTask {
    private final LoginListener loginListener;

    public LoadLogin(LoginListener loginListener, JSONObject request) {
        super(request);
        this.loginListener = loginListener;
    }

    @Override
    protected void onPreExecute() {
        loginListener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            // A failure comes in the same shape as an answer: success and isRegister "0", every
            // user field "".
            loginListener.onEnd("0", "0", "Server error", "", "", "", "", "");
        } else {
            // Absent user fields arrive as ""; success and isRegister default to "0".
            loginListener.onEnd(answer.optString("success", "0"), answer.optString("isRegister", "0"), answer.optString("message"),
                    answer.optString("user_id"), answer.optString("name"), answer.optString("username"),
                    answer.optString("email"), answer.optString("image"));
        }
    }
}
