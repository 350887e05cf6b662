/*
 * Shows the server list screen, a one-page pager that holds the free server fragment, and lets the
 * user refresh that list from the toolbar. On creation the activity binds to the strongSwan
 * VpnStateService and stores the bound service in vpn_service through mServiceConnection; it
 * unbinds in onDestroy. Before refreshing, the refresh button checks whether a VPN is up, either
 * through VpnProfileControlActivity or by scanning network interfaces, and if so asks the user to
 * confirm. A refresh builds the shared static hud with Dialog(), shows it, schedules its dismissal
 * and restarts Api_Response_Service through sync_again.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Change_Server_Module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mukesh.countrypicker.Country_Flag_Picker;
import com.mukesh.countrypicker.Country_Names;
import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Background_Service.Api_Response_Service;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Dialog.Dialog_Box_Builder;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.fragment.free_server;
import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;

import es.dmoral.toasty.Toasty;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.strongswan.android.logic.VpnStateService;

public class Change_Server extends AppCompatActivity implements Country_Picker_Listener_Interface {

    ServiceConnection mConnection;

    ImageView toolbar_back_button,refresh_btn;
    /**
     * Static, so the picker is reachable from other classes; onCreate and onResume both replace it
     * with one whose listener is the current activity.
     */
    public static Country_Flag_Picker countryFlagPickerScreen;

    Typeface Typeface1, Typeface2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_server);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // mServiceConnection is set by a field initializer, so it already exists when onCreate
        // runs. The binding completes asynchronously, and vpn_service stays null until
        // onServiceConnected fires.
        bindService(
                new Intent(this, VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);

        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        countryFlagPickerScreen = new Country_Flag_Picker.Builder()
                .with(this)
                .listener(this)
                .build();

        toolbar_back_button = findViewById(R.id.back_icon);
        refresh_btn = findViewById(R.id.refreshButton);

        Typeface1 = Typeface.createFromAsset(getAssets(),"ptsanswebbold.ttf");
        Typeface2 = Typeface.createFromAsset(getAssets(),"ptsanswebregular.ttf");

        ViewPager viewPager = findViewById(R.id.viewpager);

        // The adapter reports a single page, so the pager only ever shows the free_server
        // fragment.
        viewPager.setAdapter(new SimpleFragmentPagerAdapter_only_free(getSupportFragmentManager()));

        toolbar_back_button.setOnClickListener(v->onBackPressed());

        refresh_btn.setOnClickListener(view -> {

            // There are three cases: the profile control reports a connection, an interface scan
            // finds a tunnel, or neither. Only the last refreshes without asking, and only when a
            // network is active.
            if(VpnProfileControlActivity.isConnected()){

                new Dialog_Box_Builder(this)
                        .setTitle("Already Connected")
                        .setSubTitle("Disconnect Vpn to Refresh Servers")
                        .setCancelable(true)
                        .setTitleFont(Typeface1)
                        .setSubTitleFont(Typeface2)
                        .setPositiveButton("OK", dialog -> {

                            // vpn_service is read at click time, after the bind from onCreate has
                            // had a chance to complete. A CONNECTING or CONNECTED state is
                            // disconnected before the refresh; any other state runs none of the
                            // refresh steps.
                            if (vpn_service.getState() == VpnStateService.State.CONNECTING){

                                vpn_service.disconnect();

                                if(dialog != null) dialog.dismiss();

                                // Dialog() must run before hud.show(), because it is what creates
                                // the static hud for this activity.
                                Dialog();

                                if(!isFinishing())
                                    hud.show();

                                sync_again(this);


                            }else if (vpn_service.getState() == VpnStateService.State.CONNECTED){

                                vpn_service.disconnect();

                                if(dialog != null) dialog.dismiss();

                                Dialog();

                                if(!isFinishing())
                                    hud.show();
                                // Hides the hud after 6000 ms; onTick fires about once a second
                                // but does nothing. The isFinishing and isShowing checks keep the
                                // dismiss away from a hud whose activity is going away or that is
                                // already hidden.
                                new CountDownTimer(6000,1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {}
                                    @Override
                                    public void onFinish() {
                                        if(!Change_Server.this.isFinishing() && hud != null && (hud.isShowing())) {
                                            hud.dismiss();
                                        }
                                    }
                                }.start();

                                sync_again(this);
                            }
                        })
                        .setNegativeButton("CANCEL", dialog -> {
                            if(dialog != null) dialog.dismiss();
                        })
                        .build().show();

            }else if(check_if_vpn_is_connected()){

                // Here the interface scan found a tunnel while the profile control reports none,
                // so the OK path refreshes straight away without calling disconnect on
                // vpn_service.
                new Dialog_Box_Builder(this)
                        .setTitle("Already Connected")
                        .setSubTitle("Disconnect Vpn to Refresh Servers")
                        .setCancelable(true)
                        .setTitleFont(Typeface1)
                        .setSubTitleFont(Typeface2)
                        .setPositiveButton("OK", dialog -> {

                            if (dialog != null) dialog.dismiss();

                            Dialog();

                            if (!isFinishing()) hud.show();

                            new CountDownTimer(6000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    if (!Change_Server.this.isFinishing() && hud != null && (hud.isShowing())) {
                                        hud.dismiss();
                                    }
                                }
                            }.start();

                            sync_again(this);

                        })
                        .setNegativeButton("CANCEL", dialog -> {
                            if(dialog != null) dialog.dismiss();
                        })
                        .build().show();

            }else{
                // With no VPN detected, the refresh goes ahead only if an active network exists;
                // otherwise a toast asks for internet.
                if(isNetworkAvailable_server_list()){

                    Dialog();

                    if (!isFinishing()) hud.show();

                    new CountDownTimer(6000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (!Change_Server.this.isFinishing() && hud != null && (hud.isShowing())) {
                                hud.dismiss();
                            }
                        }
                    }.start();

                    sync_again(this);

                }else{
                    Toasty.info(this, "Internet Is Required..!!", Toast.LENGTH_SHORT, true).show();
                }

            }
        });
    }

    /**
     * Stores the bound VpnStateService in vpn_service on connect and clears it on disconnect.
     * Callers must expect null before binding completes or after the service drops.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            vpn_service = ((VpnStateService.LocalBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            vpn_service = null;
        }
    };

    public VpnStateService vpn_service;


    /**
     * Restarts the server-list fetch by stopping Api_Response_Service and starting it again with
     * user_case 2. The network is checked again here, so the toast can appear even when the caller
     * already checked. The context argument is only null-checked; both intents are built from this
     * activity.
     */
    public void sync_again(Context context) {
        if(isNetworkAvailable_server_list()){
            if (context != null){
                //if previous process is running, stop it, then start new process
                stopService(new Intent(this, Api_Response_Service.class));
                //starting service again
                Intent intent = new Intent(this, Api_Response_Service.class);
                intent.putExtra("user_case", 2);
                startService(intent);

            }
        }else{
            Toasty.info(this, "Internet Is Required..!!", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     * A non-null network must also report that it is connected.
     */
    public boolean isNetworkAvailable_server_list() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true when some interface that is up has a name containing tun, ppp or pptp. For
     * example, an up tun0 gives true, while a down tun0 or an up wlan0 alone gives false. iface
     * only ever holds the last up name, and that name was already tested, so down interfaces never
     * change the result. A SocketException from the enumeration is printed and yields false.
     */
    public static boolean check_if_vpn_is_connected() {
        try {
            List<NetworkInterface> niList = Collections.list(NetworkInterface.getNetworkInterfaces());
            String iface = "";
            for (NetworkInterface intf : niList) {
                if(intf.isUp()){
                    iface = intf.getName();
                }
                if(iface!=null && !iface.isEmpty() && (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp"))) {
                    return true;
                }
            }

        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    public void onResume() {
        // Rebuilding on each resume points the static picker back at this activity as its
        // listener, even if another instance assigned its own picker in between.
        countryFlagPickerScreen = new Country_Flag_Picker.Builder()
                .with(this)
                .listener(this)
                .build();
        super.onResume();

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Adds one entry only when the saved bundle would otherwise be empty, so the state handed
        // back is never empty.
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }

    }

    /**
     * Static and shared: each Dialog() call replaces it, and the timers dismiss whichever hud the
     * field holds when they fire.
     */
    public static KProgressHUD hud;
    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate, which uses the same mServiceConnection.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onSelectCountry(Country_Names country) {

    }

    /**
     * Only builds the hud; showing it is left to callers, which check isFinishing first.
     */
    private void Dialog() {

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait")
                .setDetailsLabel("Refreshing Data");

    }

    // Pager with a single page holding the free server list
    private static class SimpleFragmentPagerAdapter_only_free extends FragmentPagerAdapter {
        public SimpleFragmentPagerAdapter_only_free(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // This determines the fragment for each tab
        @Override
        public Fragment getItem(int position) {
            // Every position gets a new free_server; with getCount at 1, only position 0 is ever
            // requested.
            return new free_server();
        }

        // This determines the number of tabs
        @Override
        public int getCount() {
            return 1;
        }

        // This determines the title for each tab
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets an empty title and any other position gets null.
            if(position==0){
                return "";
            }else{
                return null;
            }
        }
    }

}
