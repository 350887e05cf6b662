/*
 * Runs the launch screen: it applies full-screen window flags, loads stored settings into static
 * fields and, when no VPN is connected and a network is present, starts Api_Response_Service. It
 * then runs a chain of checks: loadAboutData asks the server, setSaveData checks or loads the API
 * key, loadSettings picks how to continue, and every successful path ends by opening Home_Menu and
 * finishing this screen. A no-network, server or unauthorized result stops the chain and shows a
 * dialog that cannot be dismissed. The no-network and server-error dialogs offer a retry that
 * restarts from loadAboutData.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Splash_Module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.nemosofts.lic.AsyncTask.LoadTask;
import com.nemosofts.lic.Code.Code;
import com.nemosofts.lic.Listener.Listener;
import com.nemosofts.lic.Nemosofts;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Home_Menu_Module.Home_Menu;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Methods.Methods;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.SharedPref.Setting;
import com.briremex.free_fast_vpn_proxy.paid_vpn.SharedPref.SharedPref;
import com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask.LoadAbout;
import com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask.LoadLogin;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.LoginListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class Splash extends AppCompatActivity {
    /**
     * Static, so the counter read in init_data can be read by other classes after this screen has
     * finished.
     */
    public static int FirstScreenCounter_Value;
    /**
     * Static and shared; init_data sets it, and do_next sets it again on each of its paths.
     */
    public static SharedPreferences global_sharedPreferences;
    SharedPreferences splash_sharedPreferences;
    private SharedPref sharedPref;
    private Methods methods;
    Nemosofts nemosofts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Disable landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Data manager
        init_data();

        // Load next screen
        do_next();

        // These helpers are built after do_next, which does not use them, but before
        // loadAboutData, which needs all three.
        methods = new Methods(this);
        sharedPref = new SharedPref(this);
        nemosofts = new Nemosofts(this);

        // Without a network loadAboutData shows the no-internet dialog, which offers a retry.
        loadAboutData();
    }

    private void do_next() {
        // splash_sharedPreferences is set in init_data, so do_next must run after it; if it were
        // still null, neither the flag write nor the service start would happen.
        if (splash_sharedPreferences != null){

            SharedPreferences.Editor editor = splash_sharedPreferences.edit();

            if (splash_sharedPreferences.contains("first_time_open")) {
                editor.remove("first_time_open").apply();
            }

            // Whether or not the key already existed, it ends up true after each launch.
            editor.putBoolean("first_time_open", true).apply();

            // The background service is started only when neither VPN check reports a connection;
            // with a tunnel active, only the shared preferences are refreshed.
            if (!VpnProfileControlActivity.isConnected() && !Api_Response_Service.Check_if_vpn_connected()) {
                global_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                if (isNetworkAvailable()){
                    try {
                        Intent api_service = new Intent(Splash.this, Api_Response_Service.class);
                        // user_case 1 is passed to the service to choose its behaviour.
                        api_service.putExtra("user_case",1);
                        startService(api_service);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                runOnUiThread(() -> global_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            }
        }

    }
    @SuppressLint("ServiceCast")
    private void init_data() {
        Window w = getWindow();

        // Removes translucency from the status bar and lets the window draw its own system-bar
        // backgrounds; FLAG_LAYOUT_NO_LIMITS then lets the layout extend past the screen edges.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getWindow().setFlags(WindowManager.
                LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        global_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        splash_sharedPreferences = getSharedPreferences("DATA", Activity.MODE_PRIVATE);
        if (splash_sharedPreferences != null){
            // Missing keys give false for auto-connect and 0 for the counter.
            Constant.isEnableAutoConnect = splash_sharedPreferences.getBoolean("radio_btn",false);
            FirstScreenCounter_Value = splash_sharedPreferences.getInt("firstscreen_counter_value",0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected; a missing
        // active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    public void loadAboutData() {
        if (methods.isNetworkAvailable()) {

            LoadAbout loadAbout = new LoadAbout(this, new AboutListener() {
                @Override
                public void onStart() {}

                @Override
                public void onEnd(String success, String isVerified, String message) {
                    // In this reply, isVerified "-1" means unauthorized, so any other value moves
                    // on to setSaveData.
                    if (success.equals("1")) {
                        if (!isVerified.equals("-1")) {
                            setSaveData();
                        } else {
                            errorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        errorDialog(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }
            });
            loadAbout.execute();
        } else {
            errorDialog(getString(R.string.no_internet_connection), getString(R.string.error_connect_net_tryagain));
        }
    }
    public void setSaveData() {
        // On a first run the key is loaded from the server; here, unlike in loadAboutData,
        // isVerified "-1" is the value that lets the flow go on to loadSettings.
        if (nemosofts.getIsFirst()) {
            LoadTask loadTask = new LoadTask(this, new Listener() {
                @Override
                public void onStart() {}

                @Override
                public void onEnd(String success, String isVerified, String message, ArrayList<Code> arrayList) {
                    if (success.equals("1")) {
                        if (isVerified.equals("-1")) {
                            loadSettings();
                        } else {
                            errorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        errorDialog(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }
            }, Setting.apikey);
            loadTask.execute();
        } else {
            // Later runs compare the stored key with Setting.apikey. On a mismatch the first-run
            // flag is set again and the whole chain restarts, so the next pass goes through
            // LoadTask.
            if (Setting.apikey.equals(nemosofts.getApiKey().getApiKey())) {
                loadSettings();
            } else {
                nemosofts.setIsFirst(true);
                loadAboutData();
                methods.showSnackBar("Please wait a minute");
            }
        }
    }
    public void loadSettings() {
        // A first run goes straight to Home_Menu. With auto-login off, or with no network,
        // Home_Menu opens after the 2-second delay. Otherwise a login is tried first, and it too
        // ends in the delayed open.
        if (sharedPref.getIsFirst()) {
            navigate_next_screen();
        } else if (!sharedPref.getIsAutoLogin()) {
            thiva();
        } else if (methods.isNetworkAvailable()) {
            loadLogin("normal", "");
        } else {
            thiva();
        }
    }

    private void navigate_next_screen() {
        Intent i;
        // Clearing the flag means later launches take the auto-login or delay paths in
        // loadSettings instead of this one.
        if (sharedPref.getIsFirst()) {
            sharedPref.setIsFirst(false);
            i = new Intent(Splash.this, Home_Menu.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("from", "");
        } else {
            i = new Intent(Splash.this, Home_Menu.class);
        }
        startActivity(i);
        finish();
    }

    private void thiva() {
        // Home_Menu opens 2000 ms later, and the splash finishes in that same callback.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(Splash.this, Home_Menu.class));
            finish();
        }, 2000);
    }
    private void loadLogin(String signUpBy, String signUpId) {
        if (methods.isNetworkAvailable()) {
            LoadLogin loadLogin = new LoadLogin(new LoginListener() {
                @Override
                public void onStart() {}

                @Override
                public void onEnd(String success, String isRegister, String message, String userId,String name,String username, String email, String imageUrl) {
                    // Setting.isLogged is set only when the server reports a registered user;
                    // success or failure alike still ends in thiva, so a failed login does not
                    // block the launch.
                    if (success.equals("1")) {
                        if (isRegister.equals("1")) {
                            Setting.isLogged = true;
                        }
                        thiva();
                    } else {
                        thiva();
                    }
                }
            }, methods.getAPIRequest(
                    "user_login", 0, signUpId, signUpBy,
                    "", "", "", "", "", "",
                    "", sharedPref.getEmail(), sharedPref.getPassword(), "", "", "", "",
                    "sortBy", null));
            loadLogin.execute();
        } else {
            Toasty.error(Splash.this, getString(R.string.internet_not_conn), Toast.LENGTH_SHORT, true).show();
        }
    }
    private void errorDialog(String title, String msg) {
        // setCancelable(false) means the dialog closes only through its buttons: Exit finishes the
        // splash, and Try again, where offered, reruns loadAboutData.
        AlertDialog.Builder error_dialog = new AlertDialog.Builder(Splash.this, R.style.AppTheme);
        error_dialog.setTitle(title);
        error_dialog.setMessage(msg);
        error_dialog.setCancelable(false);

        // The retry button is chosen by comparing the title text, so only the no-internet and
        // server-error dialogs get it; the unauthorized-access dialog offers only Exit.
        if (title.equals(getString(R.string.no_internet_connection)) || title.equals(getString(R.string.server_error))) {
            error_dialog.setNegativeButton(getString(R.string.try_again), (dialog, which) -> loadAboutData());
        }
        error_dialog.setPositiveButton(getString(R.string.exit), (dialog, which) -> finish());
        error_dialog.show();
    }
}
