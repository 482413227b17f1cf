package flipboard.gui.section;

/**
 * Sent on SectionFragment.itemUpdates when the detail screen shows another item of a section, so
 * the section's pages can follow it.
 */
public class SectionItemUpdate {
    public final String sectionRemoteId;
    public final String itemId;

    public SectionItemUpdate(String sectionRemoteId, String itemId) {
        this.sectionRemoteId = sectionRemoteId;
        this.itemId = itemId;
    }
}
