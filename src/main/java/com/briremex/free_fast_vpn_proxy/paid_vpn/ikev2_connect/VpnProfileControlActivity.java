package com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

/**
 * Started by Home_Screen with the action "org.strongswan.android.action.START_PROFILE" after it
 * stored the IKEv2 profile in the "DATA" preferences. It asks for the VPN consent, hands the
 * profile to CharonVpnService and finishes. VpnStateService is bound through the application
 * context, so mService stays set after this screen is gone.
 */
public class VpnProfileControlActivity extends Activity {
    private static final int PREPARE_VPN_SERVICE = 0;
    public static VpnStateService mService;

    private static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * True only while the bound VpnStateService reports CONNECTED.
     */
    public static boolean isConnected() {
        return mService != null && mService.getState() == VpnStateService.State.CONNECTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mService == null) {
            Context context = getApplicationContext();
            context.bindService(new Intent(context, VpnStateService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // After a recreation the consent screen is still open and its result still comes here.
        if (savedInstanceState == null) {
            // prepare returns null once the user has agreed to this app's VPN, else the consent
            // screen to show.
            Intent consent = VpnService.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, PREPARE_VPN_SERVICE);
            } else {
                onActivityResult(PREPARE_VPN_SERVICE, RESULT_OK, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREPARE_VPN_SERVICE) {
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);
                Intent intent = new Intent(this, CharonVpnService.class);
                intent.putExtra(CharonVpnService.KEY_GATEWAY, sharedPreferences.getString("Ikev2_server_ip", ""));
                intent.putExtra(CharonVpnService.KEY_CERTIFICATE, sharedPreferences.getString("ikev2_decrypted_alias", ""));
                intent.putExtra(CharonVpnService.KEY_USERNAME, sharedPreferences.getString("username_ipsec", ""));
                intent.putExtra(CharonVpnService.KEY_PASSWORD, sharedPreferences.getString("password_ipsec", ""));
                intent.putExtra(CharonVpnService.KEY_REMOTE_ID, sharedPreferences.getString("ipsec_server", ""));
                startService(intent);
            }
            finish();
        }
    }
}
