/*
 * Adds each freshly fetched sidebar group to the fragment's pending list unless a built group
 * already holds a sidebar group for the same page, then returns a copy of the whole pending list.
 */
package flipboard.gui.section;

import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.List;

final class SidebarFilterFunc implements rx.functions.Func1 {
    final SidebarRefreshTask parent;

    SidebarFilterFunc(SidebarRefreshTask parent) {
        this.parent = parent;
    }

    @Override
    public final Object call(Object fetchedGroups) {
        for (SidebarGroup nextGroup : (List<SidebarGroup>) fetchedGroups) {
            boolean hasPage = false;
            // The scan stops at the first built group on the same page.
            for (int i = 0; i < this.parent.fragment.groups.size() && !hasPage; i++) {
                Group group = this.parent.fragment.groups.get(i);
                if (group.sidebarGroup != null && group.sidebarGroup.samePage(nextGroup)) {
                    hasPage = true;
                }
            }
            if (!hasPage) {
                // Two fetched groups for one page are both added, because they are only compared
                // against built groups and not against each other.
                this.parent.fragment.sidebarGroups.add(nextGroup);
            }
        }
        // Returning a copy means later changes to fragment.sidebarGroups, such as createGroup
        // removing a pagebox, leave the returned list unchanged.
        return new ArrayList<>(this.parent.fragment.sidebarGroups);
    }
}
