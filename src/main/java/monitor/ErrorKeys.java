package monitor;

/**
 * Holder of the "error_keys" report key, built like ReportKeys.
 */
public abstract class ErrorKeys {
    public static final class Token {
        private Token() {
        }

        public static String key() {
            return "error_keys";
        }
    }

    public static final Token token = new Token();
}
