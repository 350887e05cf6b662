package unified.vpn.sdk.service;

/**
 * Container for constant identifiers.
 */
public final class R {
    private R(){
    }

    /**
     * Container for the Boolean constants.
     */
    public static final class bool {

        private bool() {
        }

        public static final int vpn_process_enabled = 2130968580;
    }

    /**
     * Container for the String constants.
     */
    public static final class string {

        private string() {
        }

        public static final int vpn_process_name = 2131886326;
    }
}
