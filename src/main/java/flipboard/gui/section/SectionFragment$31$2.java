package flipboard.gui.section;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Sends page toolbar menu clicks to the fragment. The return value says whether the click was
 * handled.
 */
final class SectionFragment$31$2 implements Toolbar.OnMenuItemClickListener {
    final SectionFragment$31 parent;

    SectionFragment$31$2(SectionFragment$31 sectionFragment$31) {
        this.parent = sectionFragment$31;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.parent.fragment.onMenuItemSelected(menuItem);
    }
}
