package com.briremex.free_fast_vpn_proxy.paid_vpn.SharedPref;

public class Setting {
    /**
     * The key the licence check sends.
     */
    public static String apikey = "briremex-free-fast-vpn-proxy";
    public static boolean isLogged = false;
}
