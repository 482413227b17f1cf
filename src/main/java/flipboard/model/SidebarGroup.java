package flipboard.model;

import java.util.List;

/**
 * A group of extra items a section feed sends beside its items ("sidebarGroups"). A group with
 * pagebox hints is shown inline on a page.
 */
public class SidebarGroup {
    public String title;
    public boolean showInline;
    public List<FeedItem> items;
    public SidebarGroup$RenderHints pagebox;

    public SidebarGroup$RenderHints getPageboxHints() {
        return pagebox;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /** Both groups want the same page. */
    public boolean samePage(SidebarGroup other) {
        return pagebox != null && other.pagebox != null && pagebox.pageIndex == other.pagebox.pageIndex;
    }
}
