/*
 * A single-item page that also holds an AdProvider.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.AdProvider;
import flipboard.service.Section;

/**
 * A page that shows the ad of its provider.
 */
public class Group$AdGroup extends Group {
    public AdProvider adProvider;

    public Group$AdGroup(Section section, SectionPageTemplate template, FeedItem item, AdProvider adProvider) {
        // Built as a REGULAR single-item page, so the item also becomes its mainEntry and
        // sourceItem.
        super(section, template, item, Group$Type.REGULAR);
        this.adProvider = adProvider;
    }
}
