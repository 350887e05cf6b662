package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Disconnect_Module;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Connection_Module.Connect;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;

/**
 * Opened by Home_Screen right after it asked CharonVpnService to disconnect. Shows the connection
 * state, which turns to "Not Connected" when VpnStateService reports the end, and the country of
 * the stored best server.
 */
public class Disconnect extends Connect {

    @Override
    protected int layout() {
        return R.layout.activity_disconnect;
    }
}
