package flipboard.gui.section;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

/**
 * The header at the top of a section's first page: a toolbar with the section title. Hidden
 * until the page shows it.
 */
public class SectionHeaderView extends FrameLayout {
    private final Toolbar toolbar;

    public SectionHeaderView(Context context, String title) {
        super(context);
        toolbar = new Toolbar(context);
        toolbar.setTitle(title);
        addView(toolbar);
        setVisibility(GONE);
    }

    public Toolbar getCompositeToolbar() {
        return toolbar;
    }
}
