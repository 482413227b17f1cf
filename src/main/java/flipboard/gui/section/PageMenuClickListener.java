/*
 * Sends a toolbar menu click to the fragment reached through PageBuildFunc and returns its answer
 * as the handled flag.
 */
package flipboard.gui.section;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class PageMenuClickListener implements Toolbar.OnMenuItemClickListener {
    final PageBuildFunc parent;

    PageMenuClickListener(PageBuildFunc parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.parent.fragment.onMenuItemSelected(menuItem);
    }
}
