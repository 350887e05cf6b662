package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

/**
 * Stand-in for AppUpdater (com.github.javiersantos:AppUpdater, not served by Maven Central), an
 * app-store check: no store can be reached here, so it never finds a newer version and shows
 * nothing.
 */
public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public void start() {
    }
}
