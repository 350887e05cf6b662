/*
 * Tests of Api_Response_Service against a local backend. They cover the splash case (user_case 1)
 * started directly, the refresh started by Change_Server, a refresh with the backend down, and the
 * LoadUpdate version check. setUp nulls the service's static list and certificate so each test
 * sees only its own load.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Change_Server_Module.Change_Server;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Host;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask.LoadUpdate;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.fragment.Home_Screen;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class Api_Response_ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer backend;

    @Before
    public void setUp() throws IOException {
        Host.install();
        backend = BackendServer.start(0, null);
        Constant.SERVER_URL = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        // These statics outlive a test, so without this the backend-down test could see data left
        // by another test.
        Api_Response_Service.response_model_from_api = null;
        Api_Response_Service.cert_Value = null;
    }

    @After
    public void tearDown() {
        backend.stop(0);
    }

    /**
     * Shared checks after a good load: the stub's 11 servers, a PEM certificate, and a best server
     * on a loopback address whose IKEv2 certificate converts. It also checks that both
     * VPN-connected checks agree.
     */
    private void assertListFromBackend() {
        assertEquals(11, Api_Response_Service.response_model_from_api.size());
        assertTrue(Api_Response_Service.cert_Value.startsWith("-----BEGIN CERTIFICATE-----"));
        api_response_pojo best = shared_prefrence.getBestServer_after_calculation();
        assertTrue(best.getRemote_ip().startsWith("127.0.0."));
        assertNotNull(Home_Screen.convertCert(best.getIkev2_cert()));
        assertEquals(Change_Server.check_if_vpn_is_connected(), Api_Response_Service.Check_if_vpn_connected());
    }

    @Test
    public void splashCaseFillsListAndBestServer() {
        app.startService(new Intent(app, Api_Response_Service.class).putExtra("user_case", 1));
        assertTrue(Host.until(() -> shared_prefrence.getBestServer_after_calculation() != null, 10000));
        assertListFromBackend();
        // After the splash case the service stops itself; Host.service returns the instance Host
        // is running.
        assertTrue(Host.until(() -> shadowOf(Host.service(Api_Response_Service.class)).isStoppedBySelf(), 5000));
    }

    @Test
    public void refreshCaseReloadsListOnScreenAndHidesProgress() {
        Change_Server screen = Host.launch(Change_Server.class);
        ListView list = screen.findViewById(R.id.server_list);
        screen.findViewById(R.id.refreshButton).performClick();
        // The progress hud is visible right after the click. The wait then needs both the 11
        // reloaded rows and the hud hidden.
        assertTrue(Change_Server.hud.isShowing());
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 11 && !Change_Server.hud.isShowing(), 10000));
        assertListFromBackend();
    }

    @Test
    public void backendDownLeavesListEmptyAndStillHidesProgress() {
        // With the backend stopped, the hud must still close, and the list and best server stay
        // null.
        backend.stop(0);
        Change_Server screen = Host.launch(Change_Server.class);
        screen.findViewById(R.id.refreshButton).performClick();
        assertTrue(Host.until(() -> !Change_Server.hud.isShowing(), 10000));
        assertNull(Api_Response_Service.response_model_from_api);
        assertNull(shared_prefrence.getBestServer_after_calculation());
    }

    @Test
    public void updateCheckGetsLatestVersion() {
        // Filled by the anonymous listener; got[0] turning non-null shows onEnd ran. The stub
        // backend answers output "1", status "1" and version "2.0".
        String[] got = new String[3];
        new LoadUpdate(app, new AboutListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String output, String versionStatus, String versionName) {
                got[0] = output;
                got[1] = versionStatus;
                got[2] = versionName;
            }
        }).execute();
        assertTrue(Host.until(() -> got[0] != null, 5000));
        assertArrayEquals(new String[]{"1", "1", "2.0"}, got);
    }
}
