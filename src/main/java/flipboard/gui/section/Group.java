package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * One section page: a template and the items that fill its areas, with a score saying how well
 * they fit.
 */
public class Group {
    public SectionPageTemplate template;
    public List<FeedItem> items;
    public int score;
    /** Number of the page's first item in the section, counting from 1; 0 when not numbered. */
    public int index;
    public boolean pinned;
    public SidebarGroup sidebarGroup;
    /** The single item the page is about (a cover or an album), or null. */
    public GroupEntry mainEntry;
    /** The item the page was made from, or null. */
    public FeedItem sourceItem;
    public int pageNumber;

    /**
     * Fills the template's areas with the first items of the list, in order, and scores the fit.
     * The list is not changed; xItems and yItems are not used for this layout.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> items, SidebarGroup pagebox, boolean isPortrait, int xItems, int yItems) {
        this.template = template;
        this.sidebarGroup = pagebox;
        int count = Math.min(template.getNumberOfItems(), items.size());
        this.items = new ArrayList<>(items.subList(0, count));
        List<SectionPageTemplate$Area> areas = template.getAreas(isPortrait);
        for (int i = 0; i < count; i++) {
            score += scoreArea(1000, 1000, areas.get(i), section, this.items.get(i), isPortrait, new StringBuilder());
        }
    }

    /** A page for one item. */
    public Group(Section section, SectionPageTemplate template, FeedItem item, Group$Type type) {
        this.template = template;
        this.items = new ArrayList<>();
        this.items.add(item);
        this.mainEntry = new GroupEntry(item);
        this.sourceItem = item;
    }

    /** A page holding only a sidebar group. */
    public Group(Section section, SidebarGroup sidebarGroup) {
        this.template = GroupFactory.getBackupTemplate();
        this.items = new ArrayList<>();
        this.sidebarGroup = sidebarGroup;
    }

    /**
     * How well the item fits the area on a width x height page: large areas want items with an
     * image, small ones want text. The reasons are appended to explanation.
     */
    public static int scoreArea(int width, int height, SectionPageTemplate$Area area, Section section, FeedItem item, boolean isPortrait, StringBuilder explanation) {
        boolean large = area.width * width * area.height * height >= 0.5f * width * height;
        boolean hasImage = item.image != null;
        int score;
        if (large) {
            score = hasImage ? 20 : -10;
        } else {
            score = hasImage ? 5 : 10;
        }
        explanation.append(large ? "large area, " : "small area, ").append(hasImage ? "image" : "no image").append(": ").append(score);
        return score;
    }
}
