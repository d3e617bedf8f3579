package monitor;

/**
 * Holder of the "report_data" report key, built like ReportKeys.
 */
public abstract class ReportData {
    public static final class Token {
        private Token() {
        }
    }

    public static final Token token = new Token();
}
