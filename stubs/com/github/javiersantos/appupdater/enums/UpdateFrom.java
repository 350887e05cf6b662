package com.github.javiersantos.appupdater.enums;

/**
 * Stand-in for AppUpdater's UpdateFrom (com.github.javiersantos:AppUpdater, not served by Maven
 * Central): where the latest version is looked up.
 */
public enum UpdateFrom {
    GOOGLE_PLAY
}
