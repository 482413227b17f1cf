package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

public class DateFormatter {
    /**
     * Time relative to now, e.g. "5 minutes ago" or a date for older times.
     */
    public static CharSequence formatRelativeTime(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(context, millis);
    }
}
