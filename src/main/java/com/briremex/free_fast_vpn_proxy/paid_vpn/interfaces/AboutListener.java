/*
 * Callbacks of LoadAbout and LoadUpdate, called before and after their request.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces;

public interface AboutListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message);
}
