package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Disconnect_Module;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;

import org.strongswan.android.logic.VpnStateService;

/**
 * Opened by Home_Screen right after it asked CharonVpnService to disconnect. Shows the connection
 * state, which turns to "Not Connected" when VpnStateService reports the end, and the country of
 * the stored best server.
 */
public class Disconnect extends AppCompatActivity implements VpnStateService.VpnStateListener {
    TextView disconnect_state, disconnect_server;
    VpnStateService vpn_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect);
        disconnect_state = findViewById(R.id.disconnect_state);
        disconnect_server = findViewById(R.id.disconnect_server);

        api_response_pojo best_server = shared_prefrence.getBestServer_after_calculation();
        if (best_server != null) {
            disconnect_server.setText(best_server.getCountry());
        }
        vpn_service = VpnProfileControlActivity.mService;
        if (vpn_service != null) {
            vpn_service.registerListener(this);
        }
        stateChanged();
    }

    @Override
    protected void onDestroy() {
        if (vpn_service != null) {
            vpn_service.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void stateChanged() {
        disconnect_state.setText(VpnProfileControlActivity.isConnected() ? "Connected" : "Not Connected");
    }
}
