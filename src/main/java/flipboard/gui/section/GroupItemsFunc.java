package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Func1;

/**
 * Maps a group to its feed items. If there is a main entry, only its item is returned. Otherwise
 * each item is returned, with "list" items followed by their referredByItems.
 */
final class GroupItemsFunc implements Func1 {
    final SectionFragment fragment;

    GroupItemsFunc(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object obj) {
        Group group = (Group) obj;
        if (group.mainEntry == null || group.mainEntry.item == null) {
            List linkedList = new LinkedList();
            for (FeedItem feedItem : group.items) {
                if (feedItem.isType("list")) {
                    linkedList.addAll(feedItem.referredByItems);
                }
                linkedList.add(feedItem);
            }
            return linkedList;
        }
        return Collections.singletonList(group.mainEntry.item);
    }
}
