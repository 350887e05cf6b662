/*
 * Runs the home screen of an IKEv2 VPN client built on strongSwan. It shows one of three states
 * (idle, connecting, connected) by toggling three views, and it starts or stops the tunnel. A tap
 * on the main icon is routed by clicked_value and the live connection state. The tap leads either
 * to a disconnect confirmation dialog or to a connect path. Each connect path writes the server
 * address, certificate alias and credentials into the "DATA" preferences and then launches
 * VpnProfileControlActivity with a start-profile action. A 10-second timer then polls for success
 * and, on timeout, stores another server from Api_Response_Service's list and tries again.
 * onResume reloads preferences and the flag display and may auto-connect once. Receivers and the
 * service binding are set up in onCreateView and released in onDestroyView.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mukesh.countrypicker.Country_Flag_Picker;
import com.mukesh.countrypicker.Country_Names;
import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Change_Server_Module.Change_Server;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Connection_Module.Connect;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Disconnect_Module.Disconnect;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Application_Class.Application;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.asyncTask.LoadUpdate;
import com.briremex.free_fast_vpn_proxy.paid_vpn.cache.shared_prefrence;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;
import com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces.AboutListener;
import com.briremex.free_fast_vpn_proxy.paid_vpn.pojo.api_response_pojo;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Random;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

/**
 * Both listener interfaces are implemented with empty callbacks. The fragment's behaviour comes
 * from its lifecycle methods, the icon click handler and the three local broadcast receivers
 * declared near the end.
 */
public class Home_Screen extends Fragment implements Country_Picker_Listener_Interface, VpnStateService.VpnStateListener {
    /**
     * Action listened for by the receiver built in onCreateView. That receiver is registered on
     * the activity itself, not through LocalBroadcastManager, so the matching unregister in
     * onDestroyView must also go to the activity.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    /**
     * Static, so it is shared by every instance of this screen. A connect timer sets it true when
     * a tick sees the tunnel up. It is set false on timeout, on disconnect confirmation and
     * unconditionally in each onResume.
     */
    public static boolean isVpnConnected = false;
    /**
     * Assigned only in onAttach, and only when the host is a FragmentActivity. Almost every method
     * checks it for null, usually together with isAdded(), before touching views or starting
     * activities.
     */
    public FragmentActivity activity;
    /**
     * Built afresh by Dialog() each time a disconnect is confirmed, so it stays null until the
     * first confirmation.
     */
    public KProgressHUD hud;
    public ImageView home_fragment_icon;
    public AppCompatActivity newactivity;
    public ImageView flag_icon;
    String shared_pref_name;
    String shared_country;
    String shared_user_ip;
    String my_country_best;
    View rootView;
    NetworkInfo activeNetwork;
    RelativeLayout change_Server_Screen;
    ImageView connect_anim, connected_anim;
    LottieAnimationView connecting_anim;
    /**
     * Next position in Api_Response_Service.response_model_from_api to try after a timeout. It
     * starts at 1, so the first sequential retry takes the second entry. With a list of 3,
     * timeouts store entries 1 and 2; index then equals the size, and later timeouts retry
     * whatever server is already stored.
     */
    int index = 1;
    /**
     * Raised by one on each timeout-driven retry in either connect path.
     */
    int retry_count = 0;
    /**
     * Picks the branch taken by the icon click handler. It starts as "auto_connected" and is
     * replaced by get_current_tab_value from the "tab_name" preference, which maps an empty value
     * to "just_connected".
     */
    String clicked_value = "auto_connected";
    TextView server_country;
    TextView privacy;
    private SharedPreferences sharedPreferences;
    /**
     * At most one connect timer is meant to run. Both connect paths cancel the old one before
     * assigning a new one, and the disconnect dialog cancels it too.
     */
    CountDownTimer timer_connecting;
    String Tab_name, my_protocol_Value;
    Typeface type_Face1, type_Face2;
    Country_Names countryNames;
    public VpnStateService strongswan_service;
    /**
     * Copy of Api_Response_Service.cert_Value, or the copy cached under "Cert_Value" when the
     * service has none; load_shared_pref keeps the two in step.
     */
    String certificate_value;
    /**
     * Byte counters taken at the previous one-second sample in the onResume loop. Because they
     * start at 0, the first sample's difference is the whole total reported by TrafficStats.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;
    int lastAdTimer = 0;
    BroadcastReceiver mBroadcastReceiver;

    /**
     * strongswan_service is set asynchronously once the bind completes and is cleared if the
     * service goes away, so every use checks it for null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            strongswan_service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            strongswan_service = ((VpnStateService.LocalBinder) service).getService();
        }
    };

    /**
     * Both passes share one Options object. The bounds pass only fills outWidth and outHeight. No
     * inSampleSize is set before the second pass, so the returned bitmap is decoded at the
     * resource's normal size.
     */
    public static Bitmap decodeBitmapFromResource(Resources res, int resId) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Decode the full bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the update check once per fragment instance, using the activity captured in
        // onAttach.
        check_Update();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (VpnProfileControlActivity.isConnected()) {
            connect_anim.setVisibility(View.GONE);
            connected_anim.setVisibility(View.VISIBLE);
            connecting_anim.setVisibility(View.GONE);
        } else if (!VpnProfileControlActivity.isConnected()) {
            connect_anim.setVisibility(View.VISIBLE);
            connected_anim.setVisibility(View.GONE);
            connecting_anim.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and handed to init, which looks up every view
        // field from it.
        rootView = inflater.inflate(R.layout.home_fragment_feature_new, container, false);
        Log.d("ONCREATEVIEW_CALLED", "onstart");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
            }
        };
        // Registered once per onCreateView. onDestroyView unregisters it, so a recreated view does
        // not stack duplicate registrations.
        requireActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_ACTION));
        //region ::  Binding Services and Functions
        if (activity != null && isAdded()) {
            // Binding needs a context, so it is skipped when onAttach did not capture a
            // FragmentActivity. strongswan_service then stays null, and every disconnect call
            // guarded on it is skipped.
            load_services();
        }
        // Must run before the listeners below, because it assigns privacy, change_Server_Screen
        // and home_fragment_icon. Setting a listener on an unassigned view would throw a
        // NullPointerException.
        init(rootView);
        //endregion
        //region ::  Click Listeners
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacy();
            }
        });


        // sharedPreferences is only assigned by load_shared_pref, which first runs from onResume.
        // A tap that arrives before the first resume therefore does nothing.
        change_Server_Screen.setOnClickListener(v -> {
            if (sharedPreferences != null) {
                Intent change_Server_Screen_Intent = new Intent(activity, Change_Server.class);
                startActivity(change_Server_Screen_Intent);
            }
        });

        // Example: clicked_value "auto_connected", tunnel down, network up. If shared_country is
        // "" (the load_shared_pref default), ikev2_connection runs with the stored best server.
        // For a non-empty value such as "Germany", perform_connection runs instead. If
        // shared_country is still null because no resume has run yet, the tap does nothing.
        home_fragment_icon.setOnClickListener(v -> {
            if (clicked_value != null) {
                // In this branch network availability is checked first. When offline, the toast is
                // shown even if a tunnel is up, and the disconnect dialog is not reached.
                if (clicked_value.equals("ikev2_connected")) {
                    if (isNetworkAvailable()) {
                        if (!VpnProfileControlActivity.isConnected()) {
                            ikev2_connection();
                        } else if (VpnProfileControlActivity.isConnected()) {
                            if (activity != null && isAdded()) {
                                disconnect_ikev2_connection();
                            }
                        }
                    } else {
                        if (activity != null && isAdded()) {
                            Toasty.error(activity, "Internet Is Required..!!", Toast.LENGTH_SHORT, true).show();
                        }
                    }
                } else if (clicked_value.equals("auto_connected")) {
                    if (VpnProfileControlActivity.isConnected() && activity != null && isAdded()) {
                        disconnect_ikev2_connection();
                    } else {
                        if (isNetworkAvailable()) {
                            if (shared_country != null) {
                                // A stored value of "" or any text containing the literal "null"
                                // counts as having no saved country. Such taps take the direct
                                // ikev2_connection path.
                                if (shared_country.equals("") || shared_country.contains("null")) {
                                    ikev2_connection();
                                } else {
                                    perform_connection(activity);
                                }
                            }
                        }
                    }
                } else {
                    if (VpnProfileControlActivity.isConnected() && activity != null && isAdded()) {
                        disconnect_ikev2_connection();
                    } else {
                        if (isNetworkAvailable()) {
                            if (shared_country != null) {
                                if (shared_country.equals("") || shared_country.contains("null")) {
                                    ikev2_connection();
                                } else {
                                    perform_connection(activity);
                                }
                            }
                        }
                    }
                }
            }

        });
        //endregion
        return rootView;
    }


    //region :: load VpnState Service
    private void load_services() {
        // BIND_AUTO_CREATE creates VpnStateService if needed. strongswan_service is filled in
        // asynchronously by mServiceConnection, so it can still be null right after this call.
        if (activity != null) {
            Intent intent = new Intent(activity, VpnStateService.class);
            activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    //endregion

    //region :: perform Vpn Connection
    private void perform_connection(Context context) {
        // If a tunnel is already up, this shows the disconnect dialog rather than reconnecting.
        // Otherwise it forwards the stored best server's IKEv2 address, certificate, username,
        // password and remote address. When no best server is stored, nothing happens.
        if (context != null && sharedPreferences != null) {
            if (VpnProfileControlActivity.isConnected()) {
                disconnect_ikev2_connection();
            } else {
                if (shared_prefrence.getBestServer_after_calculation() != null) {
                    perform_auto_connection(activity, shared_prefrence.getBestServer_after_calculation().getIkev2_ip(),
                            shared_prefrence.getBestServer_after_calculation().getIkev2_cert(), shared_prefrence.getBestServer_after_calculation().getUsername(),
                            shared_prefrence.getBestServer_after_calculation().getPassword(), shared_prefrence.getBestServer_after_calculation().getRemote_ip(), "ikev2");
                }
            }
        }
    }
    //endregion

    //region :: perform Vpn Connection based on Api
    private void perform_auto_connection(Context context, String ikev2_server_ip, String certificate_tag, String vpn_username, String vpn_password, String vpn_server, String protocol_value) {
        // Only the protocol "ikev2" with a non-null, non-empty server address is acted on. Any
        // other protocol or an empty address returns silently without changing the screen.
        if (context != null) {
            if (protocol_value != null) {
                if (protocol_value.equals("ikev2")) {
                    if (ikev2_server_ip != null) {
                        if (!ikev2_server_ip.isEmpty()) {
                            ikev2_auto_connection(ikev2_server_ip, certificate_tag, vpn_username, vpn_password, vpn_server);
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region :: Showing Privacy policy
    private void privacy() {

        // Opens the privacy page in whatever app handles ACTION_VIEW for web addresses.
        // startActivity throws ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://privacy-policy.example/"));
        startActivity(intent);

    }
    //endregion

    //region :: disconnection
    private void disconnect_ikev2_connection() {
        // The builder uses the host activity, while the banner layout is inflated with the
        // application context. setCancelable(false) means the dialog closes only through one of
        // its two buttons.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        View mView = View.inflate(Application.getContext(), R.layout.dialog_medium_banner_layout, null);
        builder1.setTitle("Do you want to disconnect?")
                .setView(mView);

        builder1
                .setPositiveButton(
                        "Disconnect",
                        (dialog, id) -> {
                            // Cleared as soon as Disconnect is pressed, before any check on the
                            // activity or the strongSwan service.
                            isVpnConnected = false;
                            if (activity != null && isAdded()) {
                                // A new HUD is built on every confirmation. It is shown only when
                                // the activity is not finishing and the service instance exists;
                                // the dismissal further down repeats these two checks.
                                Dialog();
                                if (!activity.isFinishing() && VpnProfileControlActivity.mService != null) {
                                    hud.show();
                                }
                                // The HUD, the stop request, its dismissal and the reset of the
                                // screen below all run only when the strongSwan service instance
                                // exists.
                                if (VpnProfileControlActivity.mService != null) {
                                    Intent intent = new Intent(activity, CharonVpnService.class);
                                    intent.setAction("org.strongswan.android.CharonVpnService.DISCONNECT");
                                    activity.startService(intent);
                                    // Cancelling the connect timer prevents its onFinish from
                                    // storing another server and reconnecting right after the user
                                    // asked to disconnect.
                                    if (timer_connecting != null) {
                                        timer_connecting.cancel();
                                    }
                                    // "added_time" is removed only if present. The editor from
                                    // this block is not used for anything else.
                                    if (sharedPreferences != null) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        if (sharedPreferences.contains("added_time")) {
                                            editor.remove("added_time").apply();
                                        }
                                    }

                                    if (!activity.isFinishing()) {
                                        if (hud != null) {
                                            if (hud.isShowing()) {
                                                hud.dismiss();
                                            }
                                        }
                                        // The screen goes back to idle and the Disconnect screen
                                        // opens right after the stop request is sent, without
                                        // waiting for the tunnel to report that it is down.
                                        connect_anim.setVisibility(View.VISIBLE);
                                        connected_anim.setVisibility(View.GONE);
                                        connecting_anim.setVisibility(View.GONE);
                                        Intent intent1 = new Intent(activity, Disconnect.class);
                                        startActivity(intent1);
                                    }


                                }
                            }
                        });

        // Cancel only closes the dialog; the tunnel, the timer and the preferences are left
        // untouched.
        builder1
                .setNegativeButton(
                        "Cancel",
                        (dialog, id) -> {

                        });
        builder1.show();
    }
    //endregion

    //region :: get views
    private void init(View rootView) {
        home_fragment_icon = rootView.findViewById(R.id.home_fragment_icon);
        change_Server_Screen = rootView.findViewById(R.id.location_address_layout);
        // Reset on every view creation, independently of the view lookups around it.
        lastAdTimer = 0;
        flag_icon = rootView.findViewById(R.id.flag_icon);
        server_country = rootView.findViewById(R.id.server_country);
        connect_anim = rootView.findViewById(R.id.animationView_connect);
        connecting_anim = rootView.findViewById(R.id.animationView_connecting);
        connected_anim = rootView.findViewById(R.id.animationView_connected);
        privacy = rootView.findViewById(R.id.privacy);

        //set message receivers broadcast
        if (activity != null && isAdded()) {
            // Each receiver is keyed to its own action: country-only updates, country plus ikev2
            // reconnect, and country plus "auto" reconnect. They are registered with the
            // activity's LocalBroadcastManager, and onDestroyView unregisters all three from the
            // same instance.
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                    new IntentFilter("custom-message"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver2,
                    new IntentFilter("custom-messages"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver3,
                    new IntentFilter("custom-messages_server_ovpn"));
        }


    }

    //endregion

    //region :: Check Updates
    private void check_Update() {
        // Starts LoadUpdate with the activity from onAttach. Both listener callbacks have empty
        // bodies, so this fragment changes no state from the task's result.
        new LoadUpdate(activity, new AboutListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String output, String versionStatus, String versionName) {
            }
        }).execute();
    }
    //endregion

    //region :: Auto Connection using setCerts
    public void ikev2_auto_connection(String ikev2_server_ip, String certificate_tag, String vpn_username, String vpn_password, String vpn_server) {
        // The connecting view is shown before the address and preferences are checked. If the
        // address is empty or sharedPreferences is still null, the method returns with the
        // connecting view left visible and no timer started.
        if (activity != null && isAdded()) {
            if (!activity.isFinishing()) {
                connect_anim.setVisibility(View.GONE);
                connected_anim.setVisibility(View.GONE);
                connecting_anim.setVisibility(View.VISIBLE);
            }
            if (ikev2_server_ip != null) {
                if (!ikev2_server_ip.isEmpty()) {
                    if (sharedPreferences != null) {
                        try {
                            // The certificate text is parsed by convertCert. It is then stored in
                            // the "LocalCertificateStore" key store, and the alias that store
                            // reports for it is what gets saved as ikev2_decrypted_alias.
                            X509Certificate temp_Certificate = convertCert(certificate_tag);
                            KeyStore aks = KeyStore.getInstance("LocalCertificateStore");
                            aks.load(null, null);
                            aks.setCertificateEntry("", temp_Certificate);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (editor != null) {
                                // The five keys are cleared only when all five are present. The
                                // puts below overwrite each of them either way, so the stored
                                // profile always ends up with the values for this attempt.
                                if (sharedPreferences.contains("Ikev2_server_ip") && sharedPreferences.contains("ikev2_decrypted_alias") &&
                                        sharedPreferences.contains("username_ipsec") && sharedPreferences.contains("password_ipsec") && sharedPreferences.contains("ipsec_server")) {
                                    editor.remove("Ikev2_server_ip").remove("ikev2_decrypted_alias").remove("username_ipsec").remove("password_ipsec").remove("ipsec_server").apply();
                                }
                                editor.putString("Ikev2_server_ip", ikev2_server_ip).
                                        putString("ikev2_decrypted_alias", aks.getCertificateAlias(temp_Certificate)).
                                        putString("username_ipsec", vpn_username).
                                        putString("password_ipsec", vpn_password).
                                        putString("ipsec_server", vpn_server);
                                editor.apply();
                                // apply() updates the in-memory preferences at once and writes to
                                // disk later. Values read back from the same SharedPreferences by
                                // name see this attempt's server even though the activity starts
                                // immediately.
                                Intent i = new Intent(activity, VpnProfileControlActivity.class);
                                i.putExtra("Best_server_Strong_Swan", ikev2_server_ip);
                                i.setAction("org.strongswan.android.action.START_PROFILE");
                                startActivity(i);
                                // An earlier attempt's timer is cancelled first, so its onFinish
                                // cannot start a second retry chain next to this one.
                                if (timer_connecting != null) {
                                    timer_connecting.cancel();
                                }
                                // The timer runs 10 seconds with a tick every 100 ms, about 100
                                // polls of isConnected(). The first tick that sees the tunnel up
                                // shows the connected view, cancels the timer and opens the
                                // Connect screen. Cancelling inside onTick means onFinish never
                                // runs for that attempt.
                                timer_connecting = new CountDownTimer(10000, 100) {
                                    public void onTick(long millisUntilFinished) {
                                        if (VpnProfileControlActivity.isConnected()) {
                                            if (activity != null && isAdded()) {
                                                isVpnConnected = true;
                                                if (!activity.isFinishing()) {
                                                    connect_anim.setVisibility(View.GONE);
                                                    connected_anim.setVisibility(View.VISIBLE);
                                                    connecting_anim.setVisibility(View.GONE);
                                                }
                                            }
                                            if (timer_connecting != null) {
                                                timer_connecting.cancel();
                                            }
                                            if (activity != null && isAdded()) {
                                                 Intent intent = new Intent(activity, Connect.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }

                                    // Reached only if no tick saw a connection within 10 seconds.
                                    // It resets the screen and stops the tunnel if the service is
                                    // bound. It then stores the next server by index and calls
                                    // perform_auto_connection, which re-enters this method and
                                    // starts a fresh timer.
                                    public void onFinish() {
                                        isVpnConnected = false;
                                        if (activity != null && isAdded()) {
                                            if (!activity.isFinishing()) {
                                                connect_anim.setVisibility(View.VISIBLE);
                                                connected_anim.setVisibility(View.GONE);
                                                connecting_anim.setVisibility(View.GONE);
                                            }
                                            if (strongswan_service != null) {
                                                strongswan_service.disconnect();
                                            }

                                            // An empty or missing server list stops the retry
                                            // chain here, leaving the idle view shown by the lines
                                            // above.
                                            if (Api_Response_Service.response_model_from_api != null && Api_Response_Service.response_model_from_api.size() > 0) {
                                                if (index < Api_Response_Service.response_model_from_api.size()) {
                                                    api_response_pojo api_response_pojos = Api_Response_Service.response_model_from_api.get(index);
                                                    shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, api_response_pojos);
                                                    index++;
                                                }
                                                retry_count++;
                                                perform_auto_connection(activity, shared_prefrence.getBestServer_after_calculation().getIkev2_ip(),
                                                        shared_prefrence.getBestServer_after_calculation().getIkev2_cert(),
                                                        shared_prefrence.getBestServer_after_calculation().getUsername(),
                                                        shared_prefrence.getBestServer_after_calculation().getPassword(),
                                                        shared_prefrence.getBestServer_after_calculation().getRemote_ip(), "ikev2");
                                            }
                                        }
                                    }
                                }.start();
                            }
                            // Runs only when the key store steps above succeeded. By this point
                            // the profile activity has been launched and the timer started.
                            TrustedCertificateManager.getInstance().reset();

                        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | java.security.cert.CertificateException e) {
                            Log.d("KeyStoreException", "" + e.getMessage());
                            e.printStackTrace();
                            if (activity != null && isAdded()) {
                                if (!activity.isFinishing()) {
                                    connect_anim.setVisibility(View.VISIBLE);
                                    connected_anim.setVisibility(View.GONE);
                                    connecting_anim.setVisibility(View.GONE);
                                }
                                if (strongswan_service != null) {
                                    strongswan_service.disconnect();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region :: connection using setCert
    public void ikev2_connection() {
        // Differs from ikev2_auto_connection in three ways. It checks the network first and shows
        // a toast when offline. It reads every value from the stored best server. Its first
        // timeout picks a random server instead of the next one in order.
        if (isNetworkAvailable()) {
            if (activity != null && isAdded()) {
                connect_anim.setVisibility(View.GONE);
                connected_anim.setVisibility(View.GONE);
                connecting_anim.setVisibility(View.VISIBLE);
                if (shared_prefrence.getBestServer_after_calculation() != null) {
                    if (!shared_prefrence.getBestServer_after_calculation().getIkev2_ip().isEmpty()) {
                        if (sharedPreferences != null) {
                            try {
                                X509Certificate temp_Certificate = convertCert(shared_prefrence.getBestServer_after_calculation().getIkev2_cert());
                                KeyStore aks = KeyStore.getInstance("LocalCertificateStore");
                                aks.load(null, null);
                                aks.setCertificateEntry("", temp_Certificate);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                if (editor != null) {
                                    if (sharedPreferences.contains("Ikev2_server_ip") && sharedPreferences.contains("ikev2_decrypted_alias") &&
                                            sharedPreferences.contains("username_ipsec") && sharedPreferences.contains("password_ipsec") && sharedPreferences.contains("ipsec_server")) {
                                        editor.remove("Ikev2_server_ip").remove("ikev2_decrypted_alias").remove("username_ipsec").remove("password_ipsec").remove("ipsec_server").apply();
                                    }
                                    editor.putString("Ikev2_server_ip", shared_prefrence.getBestServer_after_calculation().getIkev2_ip()).
                                            putString("ikev2_decrypted_alias", aks.getCertificateAlias(temp_Certificate)).
                                            putString("username_ipsec", shared_prefrence.getBestServer_after_calculation().getUsername()).
                                            putString("password_ipsec", shared_prefrence.getBestServer_after_calculation().getPassword()).
                                            putString("ipsec_server", shared_prefrence.getBestServer_after_calculation().getRemote_ip());
                                    editor.apply();
                                    Intent i = new Intent(activity, VpnProfileControlActivity.class);
                                    i.putExtra("Best_server_Strong_Swan", shared_prefrence.getBestServer_after_calculation().getIkev2_ip());
                                    i.setAction("org.strongswan.android.action.START_PROFILE");
                                    startActivity(i);
                                    // Same single-timer rule as in ikev2_auto_connection, applied
                                    // before this attempt's timer is assigned.
                                    if (timer_connecting != null) {
                                        timer_connecting.cancel();
                                    }
                                    timer_connecting = new CountDownTimer(10000, 100) {
                                        public void onTick(long millisUntilFinished) {
                                            if (VpnProfileControlActivity.isConnected()) {
                                                isVpnConnected = true;
                                                if (activity != null && isAdded()) {
                                                    if (!activity.isFinishing()) {
                                                        connect_anim.setVisibility(View.GONE);
                                                        connected_anim.setVisibility(View.VISIBLE);
                                                        connecting_anim.setVisibility(View.GONE);
                                                    }
                                                }

                                                if (timer_connecting != null) {
                                                    timer_connecting.cancel();
                                                }
                                                if (activity != null && isAdded()){
                                                  Intent intent = new Intent(activity, Connect.class);
                                                  startActivity(intent);
                                                }
                                            }
                                        }

                                        // Like the sequential path, this only runs after 10
                                        // seconds without a successful tick. The retry goes
                                        // through perform_auto_connection, so every later timeout
                                        // in the chain is handled by ikev2_auto_connection's
                                        // sequential onFinish.
                                        public void onFinish() {
                                            Log.d("onfinish_called", "onfinish");
                                            isVpnConnected = false;
                                            if (activity != null && isAdded()) {
                                                if (!activity.isFinishing()) {
                                                    connect_anim.setVisibility(View.VISIBLE);
                                                    connected_anim.setVisibility(View.GONE);
                                                    connecting_anim.setVisibility(View.GONE);
                                                }
                                                if (strongswan_service != null) {
                                                    strongswan_service.disconnect();
                                                }
                                            }


                                            if (activity != null && isAdded()) {
                                                if (Api_Response_Service.response_model_from_api != null && Api_Response_Service.response_model_from_api.size() > 0) {
                                                    // nextInt(size) returns 0 to size-1, so the pick can
                                                    // land on the server that just failed. index only
                                                    // counts picks here. With size 3 and index 1, a pick
                                                    // happens; once index reaches 3, the stored server
                                                    // is retried unchanged.
                                                    if (index < Api_Response_Service.response_model_from_api.size()) {
                                                        Random random = new Random();
                                                        int randomindex = random.nextInt(Api_Response_Service.response_model_from_api.size());
                                                        api_response_pojo api_response_pojos = Api_Response_Service.response_model_from_api.get(randomindex);
                                                        shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, api_response_pojos);
                                                        index++;
                                                    }
                                                    retry_count++;
                                                    perform_auto_connection(activity, shared_prefrence.getBestServer_after_calculation().getIkev2_ip(),
                                                            shared_prefrence.getBestServer_after_calculation().getIkev2_cert(),
                                                            shared_prefrence.getBestServer_after_calculation().getUsername(),
                                                            shared_prefrence.getBestServer_after_calculation().getPassword(),
                                                            shared_prefrence.getBestServer_after_calculation().getRemote_ip(), "ikev2");
                                                }
                                            }

                                        }
                                    }.start();

                                }
                                TrustedCertificateManager.getInstance().reset();

                            } catch (NoSuchAlgorithmException | KeyStoreException | IOException | java.security.cert.CertificateException e) {
                                e.printStackTrace();
                                Log.d("KeyStoreException", "" + e.getMessage());
                                if (activity != null && isAdded()) {
                                    if (!activity.isFinishing()) {
                                        connect_anim.setVisibility(View.VISIBLE);
                                        connected_anim.setVisibility(View.GONE);
                                        connecting_anim.setVisibility(View.GONE);
                                    }
                                    if (strongswan_service != null) {
                                        strongswan_service.disconnect();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no network nothing else changes: no views are switched and no preferences are
            // written.
            if (activity != null && isAdded()) {
                Toasty.error(activity, "Internet Is Required..!!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
    //endregion

    // converts pem to X509 to setCert
    public static X509Certificate convertCert(String certificate_tag) {
        // Returns null for null input, blank input, or text the X.509 factory rejects. The header
        // is removed only when followed directly by "\n". The remaining body goes through
        // Base64.decode before being parsed into a certificate.
        X509Certificate temp_Certificate = null;
        if (certificate_tag != null) {
            try {
                if (!certificate_tag.trim().isEmpty()) {
                    String cert = certificate_tag.replace("-----BEGIN CERTIFICATE-----\n", "");
                    cert = cert.replace("-----END CERTIFICATE-----", "");
                    byte[] base64DecodedCert = Base64.decode(cert, Base64.DEFAULT);
                    final CertificateFactory factory = CertificateFactory.getInstance("X509");
                    temp_Certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(base64DecodedCert));
                }
            } catch (CertificateException e) {
            }
        }
        return temp_Certificate;
    }

    //region :: Checking Internet Availability
    public boolean isNetworkAvailable() {
        // activeNetwork is a field. When the fragment is detached or has no activity, the result
        // comes from the last lookup made while it was attached, or false if there never was one.
        ConnectivityManager connectivityManager = null;
        if (activity != null && isAdded()) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }
    //endregion

    //region ::Default Fragment Constructor
    public static Home_Screen newInstance() {
        return new Home_Screen();
    }
    //endregion

    //region :: On Resume
    @Override
    public void onResume() {
        // The Handler binds to the main thread's looper. The sampling loop below is scheduled only
        // when the tunnel is up at resume time, and it keeps rescheduling itself each second while
        // isConnected() stays true.
        Handler handler = new Handler();

        if (!VpnProfileControlActivity.isConnected()) {
            Toasty.success(activity, "Not Connected", Toast.LENGTH_SHORT, true).show();
            handler.removeCallbacksAndMessages(null);
        } else {
            Toasty.success(activity, "Connected", Toast.LENGTH_SHORT, true).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VpnProfileControlActivity.isConnected()) {
                        long new_check_value = 0;
                        String suffix = "KB/s";
                        String Down_KBytes = "0";
                        long Kbytes = 0;

                        //Check Download Bytes
                        long last_rx = TrafficStats.getTotalRxBytes();

                        // Bytes received since the previous sample. Example: if 3,500,000 bytes
                        // arrived in the last second, 3,500,000 / 1024 gives 3417 in integer
                        // division. That is at least 1024, so it is divided again to 3, and the
                        // text becomes "3MB/s".
                        new_check_value = TrafficStats.getTotalRxBytes() - mStartRX;

                        if (new_check_value < 1024) {
                            suffix = "B/s";
                            Kbytes = new_check_value;
                            Down_KBytes = Kbytes + "KB/s";

                        } else
                            Kbytes = new_check_value / 1024;
                        if (Kbytes < 1024) {
                            suffix = "KB/s";
                            Down_KBytes = Kbytes + "KB/s";
                        } else {
                            Kbytes = Kbytes / 1024;
                            if (Kbytes < 1024) {
                                suffix = "MB/s";
                                Down_KBytes = Kbytes + "MB/s";
                            } else {
                                Kbytes = Kbytes / 1024;
                                if (Kbytes < 1024) {
                                    suffix = "GB/s";
                                    Down_KBytes = Kbytes + "GB/s";
                                }
                            }
                        }
                        // Saves this sample's total so the next run measures only the following
                        // second.
                        mStartRX = last_rx;

                        //Check Upload Bytes
                        long last_tx = TrafficStats.getTotalTxBytes();
                        // Upload uses the same scaling as download. Example: 2048 bytes gives 2048
                        // / 1024 = 2, which is under 1024, so the text is "2KB/s".
                        new_check_value = TrafficStats.getTotalTxBytes() - mStartTX;

                        long Kbytes2 = 0;
                        String suffix_tx = "KB/s";
                        String Up_KBytes = "0";
                        if (new_check_value < 1024) {
                            suffix_tx = "B/s";
                            Kbytes2 = new_check_value;
                            Up_KBytes = Kbytes2 + "KB/s";

                        } else
                            Kbytes2 = new_check_value / 1024;
                        if (Kbytes2 < 1024) {
                            suffix_tx = "KB/s";
                            Up_KBytes = Kbytes2 + "KB/s";
                        } else {
                            Kbytes2 = Kbytes2 / 1024;
                            if (Kbytes2 < 1024) {
                                suffix_tx = "MB/s";
                                Up_KBytes = Kbytes2 + "MB/s";
                            } else {
                                Kbytes2 = Kbytes2 / 1024;
                                if (Kbytes2 < 1024) {
                                    suffix_tx = "GB/s";
                                    Up_KBytes = Kbytes2 + "GB/s";
                                }
                            }
                        }

                        mStartTX = last_tx;

                        // Reposts this same Runnable. The loop ends on the first run that finds
                        // the tunnel down, because the repost sits inside the connected check.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
        // Reset on every resume, whatever the connection state; the connect timers set it again
        // when a tick sees the tunnel up.
        isVpnConnected = false;
        if (activity != null) {
            type_Face1 = Typeface.createFromAsset(activity.getAssets(), "calibri.ttf");
            type_Face2 = Typeface.createFromAsset(activity.getAssets(), "calibri_bold.ttf");
            // load_shared_pref runs here, and get_current_tab_value runs it again before reading
            // "tab_name". Both branches of the connected check make the same call.
            load_shared_pref(activity);
            if (!VpnProfileControlActivity.isConnected()) {
                get_current_tab_value();
            } else if (VpnProfileControlActivity.isConnected()) {
                get_current_tab_value();
            }

        } else {

            // Only when there is no activity and no stored best server: the first list entry whose
            // country contains "austria", ignoring case, becomes the best server.
            if (shared_prefrence.getBestServer_after_calculation() == null) {
                if (Api_Response_Service.response_model_from_api != null && !Api_Response_Service.response_model_from_api.isEmpty()) {
                    for (int i = 0; i < Api_Response_Service.response_model_from_api.size(); i++) {
                        if (Api_Response_Service.response_model_from_api.get(i).getCountry().toLowerCase().contains("austria")) {
                            api_response_pojo api_response_pojos = Api_Response_Service.response_model_from_api.get(i);
                            shared_prefrence.storeValueToPreference(shared_prefrence.bestServer_after_calculation, api_response_pojos);
                            break;
                        }
                    }

                }

            }
        }


        // The base onResume is called last, after all the work above.
        super.onResume();
    }
    //endregion

    //region :: others
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        // Releases what onCreateView registered and bound; a new view registers and binds again.
        requireActivity().unregisterReceiver(mBroadcastReceiver);
        // Uses the same activity instance that registered the receivers and bound the service,
        // which keeps the unregister and unbind calls paired with the ones made in onCreateView.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver2);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver3);
            activity.unbindService(mServiceConnection);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region :: load shared Preferences
    private void load_shared_pref(Activity activity) {
        // Missing keys default to "", so shared_country and the other two fields are non-null
        // after this call. The flag and country label are updated only when a best server is
        // stored. If its country is empty, the first API entry's country is shown instead.
        sharedPreferences = activity.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            shared_pref_name = sharedPreferences.getString("name", "");
            shared_country = sharedPreferences.getString("country", "");
            shared_user_ip = sharedPreferences.getString("ip", "");
            if (shared_prefrence.getBestServer_after_calculation() != null) {
                my_country_best = shared_prefrence.getBestServer_after_calculation().getCountry();
                if (my_country_best != null && !my_country_best.isEmpty()) {
                    Country_Flag_Picker picker = new Country_Flag_Picker.Builder().with(activity).listener(this).build();
                    Country_Names names = picker.getCountryByName(my_country_best);
                    if (names != null) {
                        flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), names.getFlag()));
                        server_country.setText("" + my_country_best);
                    }
                } else {
                    if (Api_Response_Service.response_model_from_api != null && Api_Response_Service.response_model_from_api.size() != 0) {
                        if (Api_Response_Service.response_model_from_api.get(0).getCountry() != null) {
                            String country = Api_Response_Service.response_model_from_api.get(0).getCountry();
                            Country_Flag_Picker picker = new Country_Flag_Picker.Builder().with(activity).listener(this).build();
                            Country_Names names = picker.getCountryByName(country);
                            if (names != null) {
                                flag_icon.setImageBitmap(decodeBitmapFromResource(getResources(), names.getFlag()));
                            }
                            server_country.setText(country);
                        }
                    }
                }
            }


            // A fresh value from Api_Response_Service is cached under "Cert_Value". Otherwise the
            // cached copy is used, falling back to "" when nothing was ever cached.
            certificate_value = Api_Response_Service.cert_Value;
            if (certificate_value != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString("Cert_Value", certificate_value).apply();
                }
            } else {
                certificate_value = sharedPreferences.getString("Cert_Value", "");
                Log.d("Cache_Cert", certificate_value);
            }

        }
    }
    //endregion

    //region :: get tabs values
    public void get_current_tab_value() {
        // While connected, auto-connect is switched off and clicked_value just mirrors "tab_name".
        // While disconnected, Constant.isEnableAutoConnect is a one-shot flag: it is cleared
        // before connecting, so later resumes do not reconnect. A "tab_name" outside the three
        // cases leaves clicked_value unchanged.
        if (activity != null && isAdded()) {
            load_shared_pref(activity);

            if (sharedPreferences != null) {
                Tab_name = sharedPreferences.getString("tab_name", "");
                if (VpnProfileControlActivity.isConnected()) {
                    Constant.isEnableAutoConnect = false;
                    if (Tab_name != null) {
                        switch (Tab_name) {
                            case "":
                                clicked_value = "just_connected";
                                break;
                            case "auto_connected":
                                clicked_value = "auto_connected";
                                break;
                            case "ikev2_connected":
                                clicked_value = "ikev2_connected";
                                break;

                        }
                    }
                } else {
                    if (Tab_name != null) {
                        switch (Tab_name) {
                            case "":
                                if (Constant.isEnableAutoConnect) {
                                    clicked_value = "just_connected";
                                    Constant.isEnableAutoConnect = false;
                                    // An empty "protocol_Value" takes the best-server path and
                                    // "IKEV2" in any letter case takes the direct path. Any other
                                    // value consumes the auto-connect flag without connecting.
                                    my_protocol_Value = sharedPreferences.getString("protocol_Value", "");
                                    if (my_protocol_Value != null) {
                                        if (my_protocol_Value.equals("")) {
                                            perform_connection(activity);
                                        } else if (my_protocol_Value.equalsIgnoreCase("IKEV2")) {
                                            ikev2_connection();
                                        }
                                    }
                                } else {
                                    clicked_value = "just_connected";
                                }

                                break;
                            case "auto_connected":
                                if (Constant.isEnableAutoConnect) {
                                    clicked_value = "auto_connected";
                                    Constant.isEnableAutoConnect = false;
                                    my_protocol_Value = sharedPreferences.getString("protocol_Value", "");
                                    if (my_protocol_Value != null) {
                                        if (my_protocol_Value.equals("")) {
                                            perform_connection(activity);
                                        } else if (my_protocol_Value.equalsIgnoreCase("IKEV2")) {
                                            ikev2_connection();
                                        }
                                    }
                                } else {
                                    clicked_value = "auto_connected";
                                }

                                break;
                            case "ikev2_connected":
                                if (Constant.isEnableAutoConnect) {
                                    clicked_value = "ikev2_connected";
                                    Constant.isEnableAutoConnect = false;
                                    ikev2_connection();
                                } else {
                                    clicked_value = "ikev2_connected";
                                }
                                break;

                        }
                    }
                }
            }
        }
    }
    //endregion

    //region :: Service Broadcaster
    @Override
    public void stateChanged() {

    }

    @Override
    public void onSelectCountry(Country_Names names) {

    }

    /**
     * Reads a country name from the "ValueId" extra and looks up its flag through the picker held
     * in Change_Server.countryFlagPickerScreen, so that picker must be set before this broadcast
     * arrives. An unknown name shows the US flag with the label "USA_1".
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("ValueId");
            if (message != null && message.length() > 0) {
                Country_Flag_Picker countryFlagPickerScreen = Change_Server.countryFlagPickerScreen;
                countryNames = countryFlagPickerScreen.getCountryByName(message);
                if (countryNames == null) {
                    Toasty.info(activity, "Cant Connect , Please Try Again..!!", Toast.LENGTH_SHORT, true).show();

                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), R.drawable.us));
                        server_country.setText("USA_1");
                    }
                } else {
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), countryNames.getFlag()));
                        server_country.setText("" + message);
                    }
                }

            }

        }
    };

    /**
     * Like mMessageReceiver but keyed on "ValueId2". For an unknown country, the US flag and the
     * "USA_2" label are set only when the service is bound, right after stopping the tunnel.
     */
    public BroadcastReceiver mMessageReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("ValueId2");
            String message2 = intent.getStringExtra("protocol_value2");
            if (message != null && message.length() > 0) {
                Country_Flag_Picker countryFlagPickerScreen = Change_Server.countryFlagPickerScreen;
                countryNames = countryFlagPickerScreen.getCountryByName(message);
                if (countryNames == null) {
                    Toasty.info(activity, "Cant Connect , Please Try Again..!!", Toast.LENGTH_SHORT, true).show();
                    if (activity != null && isAdded()) {
                        try {
                            if (strongswan_service != null) {
                                strongswan_service.disconnect();
                                flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), R.drawable.us));
                                server_country.setText("USA_2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), countryNames.getFlag()));
                        server_country.setText("" + message);
                    }
                }
            }

            // String.matches treats "ikev2" as a full-string pattern, so only that exact text
            // triggers ikev2_connection. It runs whether or not the country name resolved.
            if (message2 != null && message2.matches("ikev2")) {
                ikev2_connection();
            }

        }
    };

    /**
     * Keyed on "ValueId_ovpn" and "protocol_value_vpn". The flag handling matches the other two
     * receivers and uses the "USA_3" label for unknown countries.
     */
    public BroadcastReceiver mMessageReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("ValueId_ovpn");
            String message2 = intent.getStringExtra("protocol_value_vpn");
            if (message != null && message.length() > 0) {
                Country_Flag_Picker countryFlagPickerScreen = Change_Server.countryFlagPickerScreen;
                countryNames = countryFlagPickerScreen.getCountryByName(message);
                if (countryNames == null) {
                    Toasty.info(activity, "Cant Connect , Please Try Again..!!", Toast.LENGTH_SHORT, true).show();
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), R.drawable.us));
                        server_country.setText("USA_3");
                    }
                } else {
                    if (activity != null && isAdded()) {
                        flag_icon.setImageBitmap(decodeBitmapFromResource(activity.getResources(), countryNames.getFlag()));
                        server_country.setText("" + message);
                    }
                }
            }
            // Only exactly "auto" reconnects. When connected, a stop request is sent first. Either
            // way perform_connection is posted once, after 500 ms. If the tunnel is still up when
            // that runs, it shows the disconnect dialog instead of connecting.
            if (message2 != null && message2.matches("auto")) {
                if (activity != null) {
                    if (VpnProfileControlActivity.isConnected()) {
                        if (VpnProfileControlActivity.mService != null) {
                            Intent intent2 = new Intent(activity, CharonVpnService.class);
                            intent2.setAction("org.strongswan.android.CharonVpnService.DISCONNECT");
                            activity.startService(intent2);
                        }
                    }
                    // LocalBroadcastManager delivers on the main thread, so this Handler posts to
                    // the main looper. The lambda reads the activity field when it runs, not when
                    // it is posted.
                    new Handler().postDelayed(() -> perform_connection(activity), 500);
                }
            }

        }
    };

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            intent.getExtras();
        }
    };
    //endregion

    //region :: ServiceProgress Dialog
    private void Dialog() {
        // Only builds and configures the HUD. The disconnect dialog decides whether to show it,
        // and dismisses it once the stop request has been sent.
        hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setDetailsLabel("Disconnecting VPN...");
    }
    //endregion

}
