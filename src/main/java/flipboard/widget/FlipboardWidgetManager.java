package flipboard.widget;

import android.content.Intent;

import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

/**
 * Usage tracking for items opened from the home-screen widget.
 */
public class FlipboardWidgetManager {

    /** Submits an item "enter" usage event with nav_from "widget". */
    public static void trackOpenedFromWidget(Intent intent, String sectionRemoteId, String itemId, FeedItem item) {
        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.item)
                .set(UsageEvent$CommonEventData.nav_from, "widget")
                .submit();
    }
}
