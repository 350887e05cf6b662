package unified.vpn.sdk.service.reconnect;

/**
 * Container for constant identifiers.
 */
public final class R {

    private R() {
    }

    /**
     * Container for the drawable constants.
     */
    public static final class drawable {

        private drawable() {
        }

        public static final int baseline_vpn_lock_black_18 = 2131165315;
    }

    /**
     * Container for the string constants.
     */
    public static final class string {

        private string() {
        }

        public static final int default_connect_channel_description = 2131886144;

        public static final int default_connect_channel_title = 2131886145;

        public static final int default_connect_notification_message = 2131886146;
    }
}
