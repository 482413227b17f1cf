package flipboard.gui.section;

import android.content.Context;

import flipboard.service.Section;

/**
 * A page that shows one ad, added with addItemView. pageIndex is the page the ad was made for.
 */
public class AdPageView extends SectionPageView {
    public AdPageView(Context context, Group group, Section section, String navigationSource, int pageIndex) {
        super(context, section, group, navigationSource);
        isAdPage = true;
    }

    /** The ad is the page's only view: the group's item is not shown. */
    @Override
    public void setup() {
    }

    /** An ad is no item to count as read. */
    @Override
    public void onShown() {
    }
}
