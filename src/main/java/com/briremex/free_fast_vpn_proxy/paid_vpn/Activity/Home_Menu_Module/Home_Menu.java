/*
 * Runs the portrait-only main screen: it loads two bundled fonts, reads a saved country name from
 * the "DATA" preferences and puts the Home_Screen fragment into the drawer layout's frame. The
 * fragment is added only when the activity is created fresh; after a recreation the fragment
 * manager's restored state is used instead. Pausing or destroying the activity dismisses a showing
 * dialog and hides the progress bar. Pressing back closes the whole task rather than popping
 * fragments.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Home_Menu_Module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.mukesh.countrypicker.Country_Names;
import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.fragment.Home_Screen;

public class Home_Menu extends AppCompatActivity implements Country_Picker_Listener_Interface {
    Dialog dialog_home_menu;
    SharedPreferences Navigation_sharedPreferences;
    /**
     * Static and public, so it is shared by every instance and readable from other classes; it is
     * the tag loadHomeFragment searches for and is reset to TAG_HOME on each fresh creation.
     */
    public static String CURRENT_TAG = "Super Free VPN";
    private static final String TAG_HOME = "Super Free VPN";
    /**
     * Static like CURRENT_TAG, so it survives across instances; onCreate sets it back to 0 only
     * when there is no saved state.
     */
    public static int navigationItemIndex = 0;
    private DrawerLayout drawer_menu;
    private Context mContext;
    ProgressBar progress_home;
    String my_country_best;

    Typeface face;
    Typeface face2;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.home_menu);
        mContext = Home_Menu.this;

        // Disable landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same "DATA" preferences file that Splash reads and writes, so values saved there are
        // visible here.
        Navigation_sharedPreferences = getSharedPreferences("DATA", Activity.MODE_PRIVATE);
        // Load font face
        face = Typeface.createFromAsset(getAssets(), "ptsanswebbold.ttf");

        // Loading font Face
        face2 = Typeface.createFromAsset(getAssets(), "ptsanswebregular.ttf");

        // An empty string is the default when no "Country_Name" has been saved.
        if (Navigation_sharedPreferences != null){
            my_country_best = Navigation_sharedPreferences.getString("Country_Name","");
        }

        drawer_menu = findViewById(R.id.drawer_menu);

        // A null bundle means a first creation; on recreation the fragment manager restores the
        // earlier fragment, and adding another here would put a second one over it.
        if (savedState == null) {
            navigationItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
    }
    private void loadHomeFragment() {
        // If a fragment with the current tag is already attached, it is not replaced again and
        // only the drawer is closed.
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_TAG);
        if (existFragment != null) {
            // Means Fragment already visible
            drawer_menu.closeDrawers();
            return;
        }
        //Open Fragment
        if (! isFinishing()){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_menu, Home_Screen.newInstance());
            // The back-stack entry is never popped by the back key, because onBackPressed finishes
            // the task instead.
            ft.addToBackStack(null);
            // Unlike commit(), this does not throw if the state has already been saved; the change
            // may be lost if the activity is then restored.
            ft.commitAllowingStateLoss();
        }
        // Closing drawer on item click
        drawer_menu.closeDrawers();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState.isEmpty()) {
            // Keep the saved state bundle non-empty
            savedInstanceState.putBoolean("bug:fix", true);
        }
    }
    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog from outliving the activity's window; the progress bar
        // is hidden only when a dialog was actually showing.
        if(dialog_home_menu!=null) {
            if (dialog_home_menu.isShowing()) {
                dialog_home_menu.dismiss();
                progress_home.setVisibility(View.INVISIBLE);
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();

        if (dialog_home_menu != null) {
            if (dialog_home_menu.isShowing()) {
                dialog_home_menu.dismiss();
                progress_home.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Finishes this activity and every activity below it in the task with the same
            // affinity, so a Splash left underneath cannot be returned to; if that call throws,
            // only this activity is finished.
            ActivityCompat.finishAffinity(this);
        }catch (NullPointerException | IllegalArgumentException nl){
            finish();
            nl.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the "DATA" preferences handle each time the screen comes back to the front.
        Navigation_sharedPreferences = getSharedPreferences("DATA", Activity.MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSelectCountry(Country_Names country_names) {

    }


    //UpdateDialog

    private void UpdateDialog(){
        // Asks the update library to compare against the Google Play listing and to report a newer
        // version in a dialog.
        AppUpdater appUpdater = new AppUpdater(mContext);
        appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .setDisplay(Display.DIALOG)
                .start();
    }
}
