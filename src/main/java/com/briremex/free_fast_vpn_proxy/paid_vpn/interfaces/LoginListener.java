/*
 * Callbacks of LoadLogin: onStart before the post, onEnd with the answer's eight fields.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.interfaces;

public interface LoginListener {
    void onStart();

    void onEnd(String success, String isRegister, String message, String userId, String name, String username, String email, String imageUrl);
}
