package unified.vpn.sdk.service.config;

/**
 * Container for constant identifiers.
 */
public final class R {

    private R() {
    }

    /**
     * Container for the raw constants.
     */
    public static final class raw {

        private raw() {
        }

        public static final int example_vpn_config = 2131820548;
    }

    /**
     * Container for the string constants.
     */
    public static final class string {
        private string() {
        }

        public static final int missing_vpn_config_error = 2131886224;
    }
}
