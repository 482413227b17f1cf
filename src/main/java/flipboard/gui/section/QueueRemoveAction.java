/*
 * Removes each list of items it receives from the given list; layoutPages uses it to take a built
 * page's items out of queuedItems.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

final class QueueRemoveAction implements Action1 {
    final List items;
    final SectionFragment fragment;

    QueueRemoveAction(SectionFragment sectionFragment, List items) {
        this.fragment = sectionFragment;
        this.items = items;
    }

    @Override
    public final void call(Object obj) {
        this.items.removeAll((List) obj);
    }
}
