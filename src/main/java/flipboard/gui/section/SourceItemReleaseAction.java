/*
 * Given a Group, this rx action takes the group's source item out of the fragment's used items, if
 * the group has one.
 */
package flipboard.gui.section;

import rx.functions.Action1;

final class SourceItemReleaseAction implements Action1 {
    final SectionFragment fragment;

    SourceItemReleaseAction(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        // Any object other than a Group throws ClassCastException here.
        Group group = (Group) obj;
        if (group.sourceItem != null) {
            this.fragment.usedItems.remove(group.sourceItem);
        }
    }
}
