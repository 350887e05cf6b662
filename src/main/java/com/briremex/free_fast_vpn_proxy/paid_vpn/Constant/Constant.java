package com.briremex.free_fast_vpn_proxy.paid_vpn.Constant;

public class Constant {
    public static boolean isEnableAutoConnect;
    /**
     * Base address of the app's backend; every call is a JSON POST to it.
     */
    public static String SERVER_URL = "http://localhost:8089/";
}
