package com.briremex.free_fast_vpn_proxy.paid_vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briremex.free_fast_vpn_proxy.paid_vpn.Constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import ipservice.IpService;

/**
 * The app's start (not a test; the README's start command runs it): starts the stand-in servers of
 * stubs/, launches Splash through the launcher intent, or the activity named by -Dstart, lets the
 * app run for -Dseconds and prints each new screen: the activity, its visible texts, a dialog's
 * texts, toasts and intents that leave the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Constant.SERVER_URL = "http://127.0.0.1:" + BackendServer.start(0, null).getAddress().getPort() + "/";
        try {
            IpService.start();
        } catch (Exception e) {
            System.out.println("IP stand-in not started: " + e);
        }
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        // With the default empty name the suffix is ".", which no class name ends with, so the
        // launcher intent stays; if several activities match, the last one wins.
        String name = System.getProperty("start", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + name)) intent = new Intent().setClassName(app, info.name);
        }
        Host.launch(intent);
        String shown = "";
        // Index of the next Host.outside intent to print, so each intent is printed once.
        int outside = 0;
        for (long ms = 0; ms < Long.getLong("seconds", 15) * 1000; ms += 100) {
            Host.pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            StringBuilder screen = new StringBuilder();
            Activity top = Host.top();
            if (top != null) texts(screen.append("screen: ").append(top.getClass().getSimpleName()), top.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) texts(screen.append("\ndialog:"), dialog.getWindow().getDecorView());
            if (ShadowToast.getLatestToast() != null) screen.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
            // The timestamp is elapsed looper time, e.g. ms = 2500 prints [2.5 s].
            if (!screen.toString().equals(shown)) System.out.println("\n[" + ms / 1000.0 + " s] " + (shown = screen.toString()));
            while (outside < Host.outside.size()) System.out.println("started outside the app: " + Host.outside.get(outside++));
        }
    }

    private static void texts(StringBuilder out, View view) {
        // isShown is also false when an ancestor is hidden, so hidden subtrees are skipped whole;
        // the rest is walked depth first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(out, ((ViewGroup) view).getChildAt(i));
        }
    }
}
