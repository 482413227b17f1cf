package flipboard.usage;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

public class UsageEventFactory {
    /**
     * An event about an item, carrying the item's and the section's ids (and where the user came from, if
     * given).
     */
    public static UsageEvent createItemEvent(UsageEvent$EventCategory category, UsageEvent$EventAction action,
                                             Section section, FeedItem item, String navFrom) {
        UsageEvent event = UsageEvent.create(action, category);
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.meta.remoteid);
        }
        event.set(UsageEvent$CommonEventData.item_id, item.id);
        if (navFrom != null) {
            event.set(UsageEvent$CommonEventData.nav_from, navFrom);
        }
        return event;
    }
}
