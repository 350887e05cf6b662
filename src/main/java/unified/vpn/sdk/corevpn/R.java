package unified.vpn.sdk.corevpn;

/**
 * Container for constant identifiers.
 */
public final class R {

    private R(){
    }

    /**
     * Container for the XML constants.
     */
    public static final class xml {

        private xml() {
        }

        public static final int captive_portal_network_security_config = 2132082688;
    }
}
