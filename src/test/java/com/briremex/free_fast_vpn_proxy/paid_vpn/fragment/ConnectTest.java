package com.briremex.free_fast_vpn_proxy.paid_vpn.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Connection_Module.Connect;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Disconnect_Module.Disconnect;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Home_Menu_Module.Home_Menu;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Host;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mukesh.countrypicker.Country_Flag_Picker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService;

import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Static, so the backend is started only by a setUp that still finds it null; later setUps
     * reuse the same address and port.
     */
    static String url;
    SharedPreferences data;
    Home_Screen home;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a null data file makes
        // BackendServer read stubs/backend/backend.json.
        if (url == null) url = "http://127.0.0.1:" + BackendServer.start(0, null).getAddress().getPort() + "/";
        Constant.SERVER_URL = url;
        // Off so that opening the home screen does not connect by itself;
        // autoConnectOnResumeConnectsOnce sets it from radio_btn before launching.
        Constant.isEnableAutoConnect = false;
        Host.install();
        Context app = RuntimeEnvironment.getApplication();
        data = app.getSharedPreferences("DATA", 0);
        // The assert gives the service up to 10000 ms to store a best server, so no test begins
        // without one and setUp fails otherwise.
        app.startService(new Intent(app, Api_Response_Service.class).putExtra("user_case", 1));
        assertTrue(Host.until(() -> best() != null, 10000));
    }

    private void home() {
        Home_Menu menu = Host.launch(Home_Menu.class);
        Host.pump();
        // Pumping first lets the menu attach its fragment; the cast fails if R.id.frame_menu holds
        // anything but a Home_Screen.
        home = (Home_Screen) menu.getSupportFragmentManager().findFragmentById(R.id.frame_menu);
    }

    private void tap() {
        // The same icon starts a connection and, once connected, opens the disconnect dialog, as
        // disconnectEndsTheConnection shows.
        home.requireView().findViewById(R.id.home_fragment_icon).performClick();
        Host.pump();
    }

    private boolean shown(int id) {
        // Needs home() first, because requireView throws while the fragment has no view.
        return home.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static api_response_pojo best() {
        // Reads what the app last stored, so after a retry it names the server the app moved to,
        // not the first list entry.
        return shared_prefrence.getBestServer_after_calculation();
    }

    /** Lets time pass in steps of 100 ms, the host running what the app starts meanwhile. */
    private static void idle(long ms) {
        // Rounds up to whole steps: idle(10100) runs 101 steps, t = 0 to 10000, which is 10.1 s of
        // main-looper time; the retry tests use this to get past an attempt's wait.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.pump();
        }
    }

    private void connect() {
        tap();
        // Waits up to 3000 ms for the VPN to report connected; the 200 ms idle lets the Connect
        // screen appear so that Host.last finds it to finish.
        assertTrue(Host.until(VpnProfileControlActivity::isConnected, 3000));
        idle(200);
        // Finishing Connect and pumping brings Home_Screen back to the front, where the tests read
        // its views.
        Host.last(Connect.class).finish();
        Host.pump();
    }

    private static api_response_pojo server(int i, String username) {
        // Round-trips entry i of the fetched list through a Gson tree, so the result is a new
        // object with only username changed and the list entry untouched.
        JsonObject o = new Gson().toJsonTree(Api_Response_Service.response_model_from_api.get(i)).getAsJsonObject();
        // The retry tests give an empty username to a server that must not connect within the
        // wait, and "vpn" to one that does, as timeoutTriesNextServer shows.
        o.addProperty("username", username);
        return new Gson().fromJson(o, api_response_pojo.class);
    }

    /** Sets the list and the best server (its first entry); a "country" makes the tap take perform_connection. */
    private void servers(api_response_pojo... list) {
        // Replaces the fetched list, so later response_model_from_api.get(i) calls in the test
        // read these entries.
        Api_Response_Service.response_model_from_api = Arrays.asList(list);
        // list[0] becomes the best server; calling with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, list[0]);
        // commit writes synchronously, so the value is in place before home() launches the screen.
        data.edit().putString("country", list[0].getCountry()).commit();
    }

    @Test
    public void homeShowsBestServerAndCachesCertificate() {
        home();
        assertEquals(best().getCountry(), ((TextView) home.requireView().findViewById(R.id.server_country)).getText().toString());
        int flag = new Country_Flag_Picker.Builder().with(home.getContext()).build().getCountryByName(best().getCountry()).getFlag();
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.requireView().findViewById(R.id.flag_icon)).getDrawable()).getBitmap();
        // sameAs compares pixels, since the shown drawable is not the same object as a freshly
        // decoded flag resource.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(home.getResources(), flag)));
        assertTrue(shown(R.id.animationView_connect));
        assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());
        assertEquals(Api_Response_Service.cert_Value, data.getString("Cert_Value", null));
    }

    @Test
    public void tapConnects() throws Exception {
        home();
        connect();
        assertTrue(Host.started(Connect.class));
        assertEquals(VpnStateService.State.CONNECTED, Host.service(VpnStateService.class).getState());
        assertTrue(shown(R.id.animationView_connected));
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        // KeyStore.getInstance throws if no provider offers this type; after connecting, the alias
        // saved under ikev2_decrypted_alias must be in the loaded store.
        KeyStore store = KeyStore.getInstance("LocalCertificateStore");
        store.load(null, null);
        assertTrue(store.containsAlias(data.getString("ikev2_decrypted_alias", "")));
        // Concatenated into one string, the four saved connection values must equal the best
        // server's IKEv2 address, username, password and remote address, in that order.
        assertEquals(best().getIkev2_ip() + best().getUsername() + best().getPassword() + best().getRemote_ip(),
                data.getString("Ikev2_server_ip", "") + data.getString("username_ipsec", "")
                        + data.getString("password_ipsec", "") + data.getString("ipsec_server", ""));
    }

    @Test
    public void connectWaitsForVpnConsent() {
        // With a non-null prepare result, VpnService.prepare reports that the user's consent is
        // still needed, so the control activity must wait instead of connecting.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        home();
        tap();
        Activity control = Host.last(VpnProfileControlActivity.class);
        assertFalse(control.isFinishing() || VpnProfileControlActivity.isConnected());
        // Answers the first intent that left the app, the consent request, with RESULT_OK as if
        // the user agreed; only then may the VPN connect.
        shadowOf(control).receiveResult(Host.outside.get(0), Activity.RESULT_OK, null);
        assertTrue(Host.until(VpnProfileControlActivity::isConnected, 3000));
    }

    @Test
    public void timeoutTriesNextServer() {
        // Entry 0, with an empty username, does not connect; after 10.1 s the best server must be
        // entry 1, which then connects within 3000 ms.
        servers(server(0, ""), server(1, "vpn"));
        home();
        tap();
        idle(10100);
        assertEquals(Api_Response_Service.response_model_from_api.get(1).getCountry(), best().getCountry());
        assertTrue(Host.until(VpnProfileControlActivity::isConnected, 3000));
    }

    @Test
    public void retryAtEndOfListKeepsTheServer() {
        servers(server(0, ""));
        home();
        tap();
        Activity first = Host.last(VpnProfileControlActivity.class);
        idle(10100);
        // With one entry there is no next server: the best server stays entry 0, yet a new
        // VpnProfileControlActivity is started for the retry.
        assertEquals(Api_Response_Service.response_model_from_api.get(0).getCountry(), best().getCountry());
        assertNotSame(first, Host.last(VpnProfileControlActivity.class));
    }

    @Test
    public void secondTapWhileConnectingKeepsOneRetry() {
        servers(server(0, ""), server(1, ""), server(2, ""));
        home();
        tap();
        // A second tap while still connecting must not add a retry: after one wait the best server
        // is entry 1, not entry 2.
        tap();
        idle(10100);
        assertEquals(Api_Response_Service.response_model_from_api.get(1).getCountry(), best().getCountry());
    }

    @Test
    public void unparsableCertificateStopsTheAttempt() {
        JsonObject o = new Gson().toJsonTree(best()).getAsJsonObject();
        // PEM markers around a body that is not a certificate; the attempt must end before the VPN
        // activity starts or Ikev2_server_ip is saved.
        o.addProperty("ikev2_cert", "-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----");
        servers(new Gson().fromJson(o, api_response_pojo.class));
        home();
        tap();
        assertTrue(shown(R.id.animationView_connect));
        assertFalse(Host.started(VpnProfileControlActivity.class) || data.contains("Ikev2_server_ip"));
    }

    @Test
    public void tapWithoutNetworkAsksForInternet() {
        data.edit().putString("tab_name", "ikev2_connected").commit();
        home();
        ConnectivityManager cm = (ConnectivityManager) home.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap();
        assertEquals("Internet Is Required..!!", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.started(VpnProfileControlActivity.class));
    }

    @Test
    public void disconnectEndsTheConnection() {
        home();
        connect();
        // Seeded so the test can check that disconnecting removes added_time.
        data.edit().putString("added_time", "1").commit();
        tap();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to disconnect?", shadowOf(dialog).getTitle().toString());
        // Confirming must disable the VPN, clear added_time, show the connect animation again and
        // start the Disconnect screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertEquals(VpnStateService.State.DISABLED, Host.service(VpnStateService.class).getState());
        assertFalse(data.contains("added_time"));
        assertTrue(shown(R.id.animationView_connect) && Host.started(Disconnect.class));
    }

    @Test
    public void disconnectAfterServiceLostLeavesNoProgress() {
        home();
        connect();
        tap();
        // Clears the service reference after the dialog opens and before it is confirmed; the
        // fragment's hud must not be left showing.
        VpnProfileControlActivity.mService = null;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertFalse(home.hud != null && home.hud.isShowing());
    }

    @Test
    public void autoConnectOnResumeConnectsOnce() {
        data.edit().putBoolean("radio_btn", true).putString("tab_name", "auto_connected").putString("protocol_Value", "IKEV2").commit();
        // Mirrors the saved radio_btn into the constant, so home() alone connects without a tap.
        Constant.isEnableAutoConnect = data.getBoolean("radio_btn", false);
        home();
        assertTrue(Host.until(VpnProfileControlActivity::isConnected, 3000));
        Activity control = Host.last(VpnProfileControlActivity.class);
        idle(200);
        Host.last(Connect.class).finish();
        Host.pump();
        // Finishing Connect resumes the home screen again; the same control activity afterwards
        // shows that the resume started no second connection.
        assertSame(control, Host.last(VpnProfileControlActivity.class));
    }

    @Test
    public void privacyOpensPolicyAddress() {
        home();
        home.requireView().findViewById(R.id.privacy).performClick();
        Host.pump();
        // The privacy button's first outside intent must be an ACTION_VIEW of the policy address.
        assertEquals(Intent.ACTION_VIEW, Host.outside.get(0).getAction());
        assertEquals("https://privacy-policy.example/", Host.outside.get(0).getDataString());
    }

    @Test
    public void connectAndDisconnectScreensShowStateAndServer() {
        home();
        connect();
        // The Connect screen shows its state text followed by the best server's country; after
        // disconnecting, the Disconnect screen shows "Not Connected" with the same country.
        assertEquals("Connected" + best().getCountry(), text(Host.last(Connect.class), R.id.connect_state) + text(Host.last(Connect.class), R.id.connect_server));
        tap();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        Disconnect shown = Host.last(Disconnect.class);
        assertEquals("Not Connected" + best().getCountry(), text(shown, R.id.connect_state) + text(shown, R.id.connect_server));
    }
}
