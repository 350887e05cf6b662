package com.github.javiersantos.appupdater.enums;

/**
 * Stand-in for AppUpdater's Display (com.github.javiersantos:AppUpdater, not served by Maven
 * Central): how a newer version would be announced.
 */
public enum Display {
    DIALOG
}
