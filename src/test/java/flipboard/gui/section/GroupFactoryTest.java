package flipboard.gui.section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class GroupFactoryTest {
    final Section section = new Section("s", "S", "flipboard", "section", false);
    final List<SidebarGroup> sidebarGroups = new ArrayList<>();

    static FeedItem item(boolean image) {
        FeedItem item = new FeedItem("post");
        item.image = image ? new Image() : null;
        return item;
    }

    static List<FeedItem> items(FeedItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    Group create(Section section, List<FeedItem> items, List<Group> previous) {
        return GroupFactory.createGroup(section, items, previous, sidebarGroups, 1, 1, true);
    }

    /** The template of the page for the items after pages of the given templates. */
    String next(Section section, List<FeedItem> items, String... previous) {
        List<Group> groups = new ArrayList<>();
        for (String name : previous) {
            groups.add(new Group(section, FlipboardApplication.instance.getTemplate(name), item(true), Group$Type.REGULAR));
        }
        return create(section, items, groups).template.name;
    }

    @Test
    public void choosesTheBestTemplateByTheRules() {
        // "Three" fits an image and two texts best, but may not be a first page
        assertEquals("Two stacked", next(section, items(item(true), item(false), item(false))));
        assertEquals("Three", next(section, items(item(true), item(false), item(false)), "Backup"));
        // types shared with the page before cost points: "Double team" had two text areas
        assertEquals("One big", next(section, items(item(true), item(false), item(false)), "Double team"));
        // a single-item first page is a large layout, which a section without a service may not have
        assertEquals("One big", next(section, items(item(true))));
        assertEquals("Backup", next(new Section("s", "S", null, "section", false), items(item(true))));
        // "One big" (maxFrequency 0.25) may not come back within 3 pages
        assertEquals("Backup", next(section, items(item(true)), "Backup", "Backup", "One big", "Backup", "Backup"));
        assertEquals("One big", next(section, items(item(true)), "Backup", "One big", "Backup", "Backup", "Backup"));
        // a reached inline sidebar group waits when no template takes the page
        SidebarGroup box = new SidebarGroup();
        box.showInline = true;
        box.items = items(item(false));
        box.pagebox = new SidebarGroup$RenderHints();
        sidebarGroups.add(box);
        assertEquals("Backup", next(section, items(item(true)), "Backup", "Backup", "One big", "Backup", "Backup"));
        assertEquals(Arrays.asList(box), sidebarGroups);
    }

    @Test
    public void albumsEnumeratedSectionsAndNumbering() {
        FeedItem album = item(false);
        album.type = "album";
        album.items = items(item(true), item(true));
        FeedItem after = item(true);
        List<FeedItem> items = items(album, after);
        Group group = create(section, items, new ArrayList<>());
        assertEquals("Backup", group.template.name);
        assertSame(album, group.mainEntry.item);
        assertEquals(Arrays.asList(after), items);
        // an empty album is dropped and the next item placed
        album.items = null;
        items = items(album, after);
        assertEquals(Arrays.asList(after), create(section, items, new ArrayList<>()).items);
        assertEquals(0, items.size());

        // an enumerated section gets one item a page on phones, on the backup template
        group = create(new Section("e", "E", "flipboard", "section", true), items(item(false), item(false)), new ArrayList<>());
        assertEquals("Backup", group.template.name);
        assertEquals(1, group.items.size());

        // numbering goes on after the last numbered page: index 5 with 3 items covers 5 to 7
        List<Group> previous = new ArrayList<>();
        previous.add(create(section, items(item(true)), previous));
        assertEquals(1, previous.get(0).index);
        previous.get(0).index = 5;
        previous.get(0).template = GroupFactory.getBackupTemplate();
        previous.get(0).items = items(item(true), item(true), item(true));
        previous.add(GroupFactory.createRefreshGroup(section));
        assertEquals(8, create(section, items(item(true)), previous).index);
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void largeTabletGetsTheLargeEnumeratedTemplate() {
        assertEquals("NYTMostEmailed", create(new Section("e", "E", "flipboard", "section", true), items(item(false), item(false)), new ArrayList<>()).template.name);
    }
}
