package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash report settings: the crash reporter's defaults.
 */
public class CrashReportListener extends CrashManagerListener {
}
