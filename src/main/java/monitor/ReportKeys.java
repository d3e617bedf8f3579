/*
 * Builds a list of five report type keys once, when the class loads, touching each report class's
 * token along the way so that class is loaded too. getReportKeys returns the same list object on
 * every call, so a change made through it is seen by all callers.
 */
package monitor;

import java.util.ArrayList;

import util.Lists;

public abstract class ReportKeys {
    public static final class Token {
        private Token() {
        }
    }
    public static final Token marker = new Token();

    private static final ArrayList reportKeys;
    static {
        String[] keys = new String[5];
        // reading each holder loads its class
        DropFrame.Token dropFrame = DropFrame.token;
        keys[0] = "drop_frame";
        ReportData.Token reportData = ReportData.token;
        keys[1] = "report_data";
        ErrorKeys.Token errorKeys = ErrorKeys.token;
        keys[2] = ErrorKeys.Token.key();
        FrameStats.Token frameStats = FrameStats.token;
        keys[3] = FrameStats.Token.key();
        LinkData.Token linkData = LinkData.token;
        keys[4] = "link_data";
        reportKeys = Lists.of(keys);
    }
    public static final ArrayList getReportKeys() {
        return reportKeys;
    }
}
