package monitor;

/**
 * Holder of the "drop_frame" report key, built like ReportKeys.
 */
public abstract class DropFrame {
    public static final class Token {
        private Token() {
        }
    }

    public static final Token token = new Token();
}
