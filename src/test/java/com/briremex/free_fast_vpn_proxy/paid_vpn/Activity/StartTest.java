/*
 * Checks the two entry screens. The package's launch intent opens Splash with visible content.
 * Home_Menu shows Home_Screen in frame_menu, and a back press finishes it, leaving Host's back
 * stack empty.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Home_Menu_Module.Home_Menu;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Activity.Splash_Module.Splash;
import com.briremex.free_fast_vpn_proxy.paid_vpn.Host;
import com.briremex.free_fast_vpn_proxy.paid_vpn.R;
import com.briremex.free_fast_vpn_proxy.paid_vpn.fragment.Home_Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.install();
    }

    @Test
    public void launcherStartsSplash() {
        // The package manager resolves the launcher activity from the manifest and returns an
        // intent with an explicit component, which Host.launch needs.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = Host.launch(launcher);
        assertTrue(shown instanceof Splash);
        assertTrue(shown.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void homeMenuShowsHomeScreenAndBackLeavesTheApp() {
        Home_Menu menu = Host.launch(Home_Menu.class);
        Host.pump();
        Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.frame_menu);
        assertTrue(shown instanceof Home_Screen);
        assertTrue(shown.requireView().isShown());

        // A full press is sent, down then up, because the activity acts on back when the key is
        // released.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
        // pump lets Host destroy the finishing menu, and the null top proves nothing remains below
        // it.
        Host.pump();
        assertEquals(null, Host.top());
    }
}
