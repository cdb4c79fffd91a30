package plugin.tpnageinfo;

@SuppressWarnings("NullAway")
public final class R {

    public static final class string {

        public static int app_id = 0x7f130025;

        private string() {
        }
    }

    private R() {
    }
}
