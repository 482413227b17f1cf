package flipboard.util;

import java.util.Locale;

/**
 * A named log printing to android.util.Log. Warnings are always printed; enabled turns on the extra debug
 * output some callers build.
 */
public class Log {
    public static final Log main = getLog("main");

    public final String name;
    public boolean enabled;

    Log(String name) {
        this.name = name;
    }

    public static Log getLog(String name) {
        return new Log(name);
    }

    public void warning(String message) {
        android.util.Log.w(name, message);
    }

    /**
     * Prints a String.format message; %-E prints a Throwable argument with its stack trace.
     */
    public void warning(String format, Object... args) {
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Throwable) {
                values[i] = android.util.Log.getStackTraceString((Throwable) values[i]);
            }
        }
        android.util.Log.w(name, String.format(Locale.US, format.replace("%-E", "%s"), values));
    }
}
