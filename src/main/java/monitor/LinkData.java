package monitor;

/**
 * Holder of the "link_data" report key, built like ReportKeys.
 */
public abstract class LinkData {
    public static final class Token {
        private Token() {
        }
    }

    public static final Token token = new Token();
}
