/*
 * Robolectric tests of the server-change screen, run against a local backend, with Home_Menu as
 * the screen underneath. setUp resets Host, starts Api_Response_Service in its splash case and
 * waits for a best server. It keeps the loaded list in all and opens Home_Menu, then holds the
 * view of the fragment in frame_menu as home. The helpers open Change_Server from that view, read
 * text and flag resource ids, send local broadcasts and wait for the VPN. Each test then checks
 * one path: picking a row, the three country receivers, auto reconnect, and refresh with or
 * without a connection or network.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Change_Server_Module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Home_Menu_Module.Home_Menu;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Host;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeServerTest {
    /**
     * Static, so the backend is started once, by the first setUp, and every later test reuses that
     * address.
     */
    static String url;
    final Application app = RuntimeEnvironment.getApplication();
    List<api_response_pojo> all;
    View home;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL is built from the port actually
        // bound.
        if (url == null) url = "http://127.0.0.1:" + BackendServer.start(0, null).getAddress().getPort() + "/";
        Constant.SERVER_URL = url;
        Host.install();
        app.startService(new Intent(app, Api_Response_Service.class).putExtra("user_case", 1));
        // The service stores a best server only after it has loaded and weighed the list, so this
        // waits up to 10 s for the whole load.
        assertTrue(Host.until(() -> shared_prefrence.getBestServer_after_calculation() != null, 10000));
        // Kept because refreshes replaces the static list with a one-entry sublist, and the tests
        // compare against this full copy.
        all = Api_Response_Service.response_model_from_api;
        Home_Menu menu = Host.launch(Home_Menu.class);
        Host.pump();
        // Home's text and flag views are read through this fragment view, and the row that opens
        // Change_Server is clicked on it too.
        home = menu.getSupportFragmentManager().findFragmentById(R.id.frame_menu).requireView();
    }

    private Change_Server changeServer() {
        // The click only queues the activity start; pump launches it through Host, and last
        // returns the newest Change_Server.
        home.findViewById(R.id.location_address_layout).performClick();
        Host.pump();
        return Host.last(Change_Server.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int flag(View view, int id) {
        // The shadow reports the drawable resource the image was created from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String shown() {
        return text(home, R.id.server_country);
    }

    private static boolean connected() {
        // Polls for up to 3 s and returns false if the VPN never reports connected.
        return Host.until(VpnProfileControlActivity::isConnected, 3000);
    }

    private void connect() {
        home.findViewById(R.id.home_fragment_icon).performClick();
        assertTrue(connected());
    }

    private void send(String action, String key, String value) {
        // Host.install resets LocalBroadcastManager, so only receivers registered since this
        // test's setUp receive the broadcast. pump then runs whatever they posted.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra(key, value));
        Host.pump();
    }

    /**
     * Shrinks the static list to its first entry and signals a refresh, so the screen must show
     * exactly 1 row. The refresh click, plus confirm for any dialog, must then bring it back to
     * all.size() rows, which only a reload from the backend can do.
     */
    private void refreshes(Change_Server screen, Runnable confirm) {
        Api_Response_Service.response_model_from_api = all.subList(0, 1);
        send(Api_Response_Service.ACTION_LIST_REFRESHED, "", "");
        ListView list = screen.findViewById(R.id.server_list);
        assertEquals(1, list.getCount());
        screen.findViewById(R.id.refreshButton).performClick();
        confirm.run();
        assertTrue(Host.until(() -> list.getCount() == all.size(), 10000));
    }

    @Test
    public void pickShowsServerOnHomeAndConnects() {
        Change_Server screen = changeServer();
        ListView list = screen.findViewById(R.id.server_list);
        assertEquals(all.size(), list.getCount());
        for (int i = 0; i < all.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(all.get(i).getCountry(), text(row, R.id.server_name));
            // Each row's flag must be the one the country picker gives for that row's country
            // name.
            assertEquals(Change_Server.countryFlagPickerScreen.getCountryByName(all.get(i).getCountry()).getFlag(), flag(row, R.id.server_flag));
        }
        // Picks row 6, or row 5 when home already shows row 6's country, so the pick always
        // changes what home shows. Example: if home shows all.get(6)'s country, pick is 5.
        int pick = all.get(6).getCountry().equals(shown()) ? 5 : 6;
        list.performItemClick(null, pick, pick);
        Host.pump();
        // One pick closes the screen, puts its country on home and starts the connection.
        assertTrue(screen.isFinishing());
        assertEquals(all.get(pick).getCountry(), shown());
        assertTrue(connected());
    }

    @Test
    public void receiversShowCountryOrUsFallback() {
        changeServer().finish();
        Host.pump();
        // Three pairs of action and extra key, one for each receiver. Pass i uses actions[2*i] and
        // actions[2*i+1].
        String[] actions = {"custom-message", "ValueId", "custom-messages", "ValueId2", "custom-messages_server_ovpn", "ValueId_ovpn"};
        for (int i = 0; i < 3; i++) {
            send(actions[2 * i], actions[2 * i + 1], "Germany");
            assertEquals("Germany", shown());
            assertEquals(R.drawable.de, flag(home, R.id.flag_icon));
            // A name with no known flag brings a toast and the fallback "USA_" + (i + 1), so the
            // three receivers show USA_1, USA_2 and USA_3, each with the us flag.
            send(actions[2 * i], actions[2 * i + 1], "Atlantis");
            assertEquals("Cant Connect , Please Try Again..!!", ShadowToast.getTextOfLatestToast());
            assertEquals("USA_" + (i + 1), shown());
            assertEquals(R.drawable.us, flag(home, R.id.flag_icon));
        }
    }

    @Test
    public void receiversEndWithTheHomeScreen() {
        changeServer().finish();
        Host.pump();
        // Finishes Home_Menu too, so no screen is left. An unknown country must then raise no new
        // toast, which the unchanged count proves.
        Host.top().finish();
        Host.pump();
        int toasts = ShadowToast.shownToastCount();
        send("custom-message", "ValueId", "Atlantis");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void autoReconnectsOnce() {
        connect();
        // The "auto" value is sent while connected. After 600 ms of main-looper time, exactly one
        // VpnProfileControlActivity start is queued; the second read being null proves there is
        // only one.
        send("custom-messages_server_ovpn", "protocol_value_vpn", "auto");
        // idleFor runs delayed work without calling pump, so the started-activity queue is left
        // for the asserts to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(VpnProfileControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refreshWhileConnectedAsksThenDisconnects() {
        connect();
        // While connected, refresh must first show the "Already Connected" dialog; its positive
        // button lets the reload go on and ends the connection.
        refreshes(changeServer(), () -> {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("Already Connected", text(dialog, R.id.dialog_title));
            dialog.findViewById(R.id.dialog_positive).performClick();
        });
        assertFalse(VpnProfileControlActivity.isConnected());
    }

    @Test
    public void refreshWithoutVpnReloadsTheListOrAsksForInternet() {
        Change_Server screen = changeServer();
        refreshes(screen, () -> { });
        // With no active network, a second refresh only shows a toast and starts no service.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.refreshButton).performClick();
        assertEquals("Internet Is Required..!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        screen.findViewById(R.id.back_icon).performClick();
        assertTrue(screen.isFinishing());
    }
}
