package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.service.Section;

/**
 * Makes the page view for a group.
 */
public class SectionPageFactory {
    /**
     * All groups get a SectionPageView; layoutOptions and the two fragment arguments are not
     * needed for that page.
     */
    public static SectionPageView create(FlipboardActivity activity, Section section, Group group, String layoutOptions, SectionFragment fragment, SectionFragment pageListener, String navigationSource) {
        return new SectionPageView(activity, section, group, navigationSource);
    }
}
