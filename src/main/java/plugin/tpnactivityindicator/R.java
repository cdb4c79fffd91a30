package plugin.tpnactivityindicator;

public final class R {

    public static final class id {
        public static int progressBar = 0x7f0a051c;

        private id() {
        }
    }

    public static final class layout {
        public static int progressbar_dialogue = 0x7f0d01f8;

        private layout() {
        }
    }

    public static final class style {
        public static int DialogueTheme = 0x7f140142;

        private style() {
        }
    }

    private R() {
    }
}
