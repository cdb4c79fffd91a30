package plugin.nativemisc;

public final class R {

    public static final class xml {
        public static int filepaths = 0x7f160003;

        private xml() {
        }
    }

    private R() {
    }
}
