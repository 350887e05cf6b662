/*
 * Shows whether the IKEv2 tunnel is up and the country of the stored best server. onCreate reads
 * that server from shared_prefrence, then registers with the VpnStateService that
 * VpnProfileControlActivity bound, so each stateChanged report rewrites the state text. onDestroy
 * unregisters the same instance. The layout comes from the overridable layout(), so a subclass can
 * reuse these view ids under another layout.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Connection_Module;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;

import org.strongswan.android.logic.VpnStateService;

/**
 * Opened by Home_Screen once the IKEv2 connection is up. Shows the connection state, kept
 * current by VpnStateService, and the country of the stored best server.
 */
public class Connect extends AppCompatActivity implements VpnStateService.VpnStateListener {
    TextView connect_state, connect_server;
    VpnStateService vpn_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is used before findViewById, so any layout it returns must contain
        // connect_state and connect_server.
        setContentView(layout());
        connect_state = findViewById(R.id.connect_state);
        connect_server = findViewById(R.id.connect_server);

        api_response_pojo best_server = shared_prefrence.getBestServer_after_calculation();
        // When nothing is stored yet, the server text stays as the layout sets it.
        if (best_server != null) {
            connect_server.setText(best_server.getCountry());
        }
        // mService stays null until the binding made in VpnProfileControlActivity completes; then
        // no listener is registered and the state is read only once below.
        vpn_service = VpnProfileControlActivity.mService;
        if (vpn_service != null) {
            vpn_service.registerListener(this);
        }
        // A direct call makes the text right at once, before the service reports any change or
        // when there is no service.
        stateChanged();
    }

    /**
     * Disconnect shows the same views under its own heading.
     */
    protected int layout() {
        return R.layout.activity_connect;
    }

    @Override
    protected void onDestroy() {
        // Uses the field, not the static mService, so the instance registered in onCreate is the
        // one removed.
        if (vpn_service != null) {
            vpn_service.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void stateChanged() {
        connect_state.setText(VpnProfileControlActivity.isConnected() ? "Connected" : "Not Connected");
    }
}
