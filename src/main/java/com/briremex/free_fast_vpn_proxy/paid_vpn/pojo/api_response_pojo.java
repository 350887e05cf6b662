/*
 * Plain holder read only through getters; a field stays null when the backend's JSON has no such
 * key.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.pojo;

/**
 * One server as the backend lists it. Gson fills the fields by name.
 */
public class api_response_pojo {
    private String country;
    private String ikev2_ip;
    private String ikev2_cert;
    private String username;
    private String password;
    /**
     * Address that Api_Response_Service probes for reachability when it picks the fastest server.
     */
    private String remote_ip;

    public String getCountry() {
        return country;
    }

    public String getIkev2_ip() {
        return ikev2_ip;
    }

    public String getIkev2_cert() {
        return ikev2_cert;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRemote_ip() {
        return remote_ip;
    }
}
