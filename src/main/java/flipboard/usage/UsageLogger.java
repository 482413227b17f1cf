/*
 * Reports unexpected states as general-category usage events: the reason goes under the type key,
 * and submit posts the event off the calling thread.
 */
package flipboard.usage;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

public class UsageLogger {
    /**
     * Reports an unexpected state; reason says which.
     */
    public static void submitUnwanted(UsageEvent$EventAction action, String reason) {
        UsageEvent.create(action, UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.type, reason).submit();
    }
}
