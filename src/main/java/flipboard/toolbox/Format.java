package flipboard.toolbox;

import java.util.Locale;

public class Format {
    /**
     * String.format with fixed (US) number formatting, e.g. format("%d of %d", 1, 3).
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
