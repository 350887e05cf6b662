/*
 * Stand-in for strongSwan's org.strongswan.android.logic.CharonVpnService, the VpnService that
 * runs strongSwan's IKEv2 daemon (charon). No VPN engine is rebuilt here: a profile start sets
 * VpnStateService to CONNECTING, then to CONNECTED when the profile is complete (gateway, user
 * name, password and a certificate alias held by the "LocalCertificateStore" KeyStore), otherwise
 * back to DISABLED. The DISCONNECT action ends the connection. Like the app, it reaches
 * VpnStateService by binding it.
 */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.security.KeyStore;

/**
 * Holds a start command that arrives before the VpnStateService binding is ready in mNextProfile,
 * where a later command replaces it, and runs it from onServiceConnected. startProfile sets
 * CONNECTING at once and posts the final state to the main looper, so listeners see CONNECTING
 * first. Each new command drops posted results, so a DISCONNECT cannot be overtaken by an earlier
 * start's result. START_NOT_STICKY means the system does not restart it.
 */
public class CharonVpnService extends VpnService {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.CharonVpnService.DISCONNECT";
    public static final String KEY_GATEWAY = "gateway";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CERTIFICATE = "certificate_alias";
    public static final String KEY_REMOTE_ID = "remote_id";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VpnStateService mService;
    private Bundle mNextProfile;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mNextProfile != null) {
                startProfile(mNextProfile);
                mNextProfile = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mHandler.removeCallbacksAndMessages(null);
            if (DISCONNECT_ACTION.equals(intent.getAction())) {
                mNextProfile = null;
                if (mService != null) {
                    mService.setState(VpnStateService.State.DISABLED);
                }
            } else {
                Bundle profile = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                if (mService != null) {
                    startProfile(profile);
                } else {
                    mNextProfile = profile;
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    private void startProfile(Bundle profile) {
        mService.setState(VpnStateService.State.CONNECTING);
        final boolean complete = !TextUtils.isEmpty(profile.getString(KEY_GATEWAY))
                && !TextUtils.isEmpty(profile.getString(KEY_USERNAME))
                && !TextUtils.isEmpty(profile.getString(KEY_PASSWORD))
                && isLocalCertificate(profile.getString(KEY_CERTIFICATE));
        mHandler.post(() -> {
            if (mService != null) {
                mService.setState(complete ? VpnStateService.State.CONNECTED : VpnStateService.State.DISABLED);
            }
        });
    }

    private static boolean isLocalCertificate(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        try {
            KeyStore store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            return store.containsAlias(alias);
        } catch (Exception e) {
            return false;
        }
    }
}
