/*
 * Robolectric tests of Splash startup against a fresh local backend per test, stopped in tearDown.
 * They cover reading the "DATA" preferences, starting Api_Response_Service, and the licence
 * refusal, server-error and no-network dialogs with their retry button. They also cover
 * loadSettings leading to Home_Menu, and auto login with a known or unknown password. setUp clears
 * Setting.isLogged so each test reads only its own login result.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Splash_Module;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Home_Menu_Module.Home_Menu;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Host;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.SharedPref.Setting;
import com.briremex.free_fast_vpn_proxy.paid_vpn.SharedPref.SharedPref;
import com.nemosofts.lic.Nemosofts;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer backend;

    @Before
    public void setUp() throws IOException {
        Host.install();
        startBackend();
        Setting.isLogged = false;
    }

    @After
    public void tearDown() {
        backend.stop(0);
    }

    private void startBackend() throws IOException {
        // Port 0 picks a free port, and SERVER_URL follows it, so a backend restarted mid-test is
        // found at its new port.
        backend = BackendServer.start(0, null);
        Constant.SERVER_URL = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
    }

    /**
     * Waits up to 5 s for the newest dialog to be showing with this title. Matching by title tells
     * apart dialogs that replace one another, such as server error followed by no internet.
     */
    private AlertDialog dialog(int title) {
        String text = app.getString(title);
        assertTrue(Host.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text.contentEquals(((TextView) d.findViewById(R.id.alertTitle)).getText());
        }, 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchStartsServerListAndEndsAtRefusedLicence() {
        // commit writes synchronously, so Splash reads radio_btn and the counter of 3 on create.
        // The next asserts check they land in Constant and Splash, and that first_time_open is
        // written back.
        app.getSharedPreferences("DATA", 0).edit().putBoolean("radio_btn", true).putInt("firstscreen_counter_value", 3).commit();
        Splash splash = Host.launch(Splash.class);
        assertTrue(Constant.isEnableAutoConnect);
        assertEquals(3, Splash.FirstScreenCounter_Value);
        assertTrue(app.getSharedPreferences("DATA", 0).getBoolean("first_time_open", false));
        // peek leaves the intent queued, so a later pump can still start the service.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(Api_Response_Service.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("user_case", 0));

        // The stub backend's answer leads to the unauthorized dialog, whose negative button is
        // gone. Its positive button closes Splash without opening Home_Menu.
        AlertDialog refused = dialog(R.string.error_unauth_access);
        assertEquals(View.GONE, refused.getButton(BUTTON_NEGATIVE).getVisibility());
        refused.getButton(BUTTON_POSITIVE).performClick();
        Host.pump();
        assertTrue(splash.isFinishing());
        assertFalse(Host.started(Home_Menu.class));
    }

    @Test
    public void storedKeyDiffersRestartsChain() {
        // Stores false before launch; after the refusal the flag reads true again and the wait
        // toast has been shown.
        new Nemosofts(app).setIsFirst(false);
        Host.launch(Splash.class);
        dialog(R.string.error_unauth_access);
        assertTrue(new Nemosofts(app).getIsFirst());
        assertEquals("Please wait a minute", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backendDownShowsServerErrorAndTryAgainRetries() throws IOException {
        // The backend is down before launch, so the server-error dialog appears. The network is
        // cleared before its negative button is clicked, so the retry ends in the no-internet
        // dialog instead.
        backend.stop(0);
        Host.launch(Splash.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before the second retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog(R.string.server_error).getButton(BUTTON_NEGATIVE).performClick();
        AlertDialog noNetwork = dialog(R.string.no_internet_connection);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With network and a new backend back, the retry from the no-internet dialog reaches the
        // licence answer again.
        startBackend();
        noNetwork.getButton(BUTTON_NEGATIVE).performClick();
        dialog(R.string.error_unauth_access);
    }

    @Test
    public void launchWithoutNetworkOffersTryAgain() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.launch(Splash.class);
        // Unlike the refused-licence dialog, the no-internet dialog keeps its negative button
        // visible for a retry.
        assertEquals(View.VISIBLE, dialog(R.string.no_internet_connection).getButton(BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void unverifiedAppIsUnauthorized() throws IOException {
        // Copies the stub data with isVerified turned from "1" to "-1" and serves it from a new
        // backend. The refusal dialog then carries the app name as its message.
        Path data = Files.createTempFile("backend", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/backend/backend.json")))
                .replace("\"isVerified\": \"1\"", "\"isVerified\": \"-1\"").getBytes());
        backend.stop(0);
        backend = BackendServer.start(0, data.toString());
        Constant.SERVER_URL = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        Host.launch(Splash.class);
        AlertDialog dialog = dialog(R.string.error_unauth_access);
        assertEquals("Free Fast VPN Proxy", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void firstLaunchSettingsGoStraightHome() {
        // No "setting" preferences are written, so loadSettings on this first launch goes straight
        // to Home_Menu and clears the first-run flag.
        Host.launch(Splash.class).loadSettings();
        Host.pump();
        assertTrue(Host.started(Home_Menu.class));
        assertFalse(new SharedPref(app).getIsFirst());
    }

    /**
     * Writes a returning user with auto login and the given password, then waits up to 5 s for
     * Home_Menu. Each pass idles 500 ms of main-looper time so delayed posts run. Home opens
     * either way; the return value tells whether the login succeeded.
     */
    private boolean autoLogin(String password) {
        app.getSharedPreferences("setting", 0).edit().putBoolean("firstopen", false).putBoolean("autologin", true)
                .putString("email", "alice@example.com").putString("password", password).commit();
        Host.launch(Splash.class).loadSettings();
        assertTrue(Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return Host.started(Home_Menu.class);
        }, 5000));
        return Setting.isLogged;
    }

    @Test
    public void autoLoginWithKnownUserLogsIn() {
        assertTrue(autoLogin("alice123"));
    }

    @Test
    public void autoLoginWithUnknownUserStillGoesHome() {
        assertFalse(autoLogin("wrong"));
    }
}
