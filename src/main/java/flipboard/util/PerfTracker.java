package flipboard.util;

import flipboard.service.Analytics;

public class PerfTracker {
    /**
     * Logs the time the detail screen became ready.
     */
    public static void reportDetailReady() {
        Analytics.instance.logTiming("detailReady");
    }
}
