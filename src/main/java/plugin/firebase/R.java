package plugin.firebase;

public final class R {

    public static final class integer {

        public static int screen_orientation = 0x7f0b004e;

        private integer() {
        }
    }

    private R() {
    }
}
