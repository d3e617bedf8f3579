package monitor;

/**
 * Holder of the "frame_stats" report key, built like ReportKeys.
 */
public abstract class FrameStats {
    public static final class Token {
        private Token() {
        }

        public static String key() {
            return "frame_stats";
        }
    }

    public static final Token token = new Token();
}
