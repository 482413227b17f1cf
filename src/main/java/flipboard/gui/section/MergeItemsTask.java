/*
 * Replaces the fragment's items with its extra items, if any, followed by the section's items, so
 * the extra items always come first; setItems is passed true.
 */
package flipboard.gui.section;

import java.util.ArrayList;
import java.util.List;

final class MergeItemsTask implements Runnable {
    final SectionFragment fragment;

    MergeItemsTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        List allItems = new ArrayList<>();
        if (this.fragment.extraItems != null) {
            allItems.addAll(this.fragment.extraItems);
        }
        allItems.addAll(this.fragment.section.getItems());
        this.fragment.setItems(allItems, true);
    }
}
