package plugin.notifications;

public final class R {

    public static final class string {
        public static int default_channel_description = 0x7f130186;
        public static int default_channel_id = 0x7f130187;
        public static int default_channel_name = 0x7f130188;

        private string() {
        }
    }

    private R() {
    }
}
