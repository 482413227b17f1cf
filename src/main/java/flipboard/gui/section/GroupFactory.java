/*
 * Builds the page groups of a section. createGroup picks the template for the next page from the
 * remaining feed items, scoring candidates against the templates of the pages already built. It
 * mutates its arguments: placed items leave the items list, and a used pagebox leaves
 * sidebarGroups. Most of the other factory methods wrap one synthetic or given item in the
 * "Backup" template with a fixed Group type. That template is looked up once and kept in a static
 * field that every method shares.
 */
package flipboard.gui.section;

import android.content.res.Configuration;

import flipboard.activities.ListAdHolder;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.AdProvider;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupFactory {
    public static final Log log = Log.getLog("templates");
    /**
     * Filled on first use by getBackupTemplate and never reset, so each caller gets the same
     * object.
     */
    private static SectionPageTemplate backupTemplate;

    /**
     * Returns null when items is empty. previousGroups is only read, and its last element counts
     * as the most recent page. The method can also drop an empty album from items, or take the
     * first item for a left-page fallback.
     */
    public static Group createGroup(Section section, List<FeedItem> items, List<Group> previousGroups, List<SidebarGroup> sidebarGroups, int xItems, int yItems, boolean isLeftPage) {
        Group group;
        if (items.isEmpty()) {
            group = null;
        } else {
            boolean isPortrait;
            if (FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            } else {
                isPortrait = false;
            }
            // A forced template is used only when enough items remain to fill it. For example, a
            // forced template needing 3 items with 2 items left falls through to normal selection.
            if (ListAdHolder.forcedTemplate == null || ListAdHolder.forcedTemplate.getNumberOfItems() > items.size()) {
                group = null;
                // Enumerated sections get a fixed template chosen by device: large tablet, other
                // tablet or phone backup. There is no scoring, and the sidebar groups are left
                // untouched.
                if (section.meta.enumerated) {
                    SectionPageTemplate template;
                    if (FlipboardApplication.instance.isTablet) {
                        if (FlipboardApplication.instance.getResources().getBoolean(R.bool.is_tablet_large)) {
                            template = FlipboardApplication.instance.getTemplate("NYTMostEmailed");
                        } else {
                            template = FlipboardApplication.instance.getTemplate("Double team");
                        }
                    } else {
                        template = getBackupTemplate();
                    }
                    group = new Group(section, template, items, null, isPortrait, xItems, yItems);
                } else {
                    // Only the first item is checked. An album with children gets its own backup
                    // page, while an empty album is dropped and selection goes on with the
                    // remaining items.
                    FeedItem feedItem = items.get(0);
                    if (feedItem.isAlbum()) {
                        if (feedItem.items != null && !feedItem.items.isEmpty()) {
                            group = new Group(section, getBackupTemplate(), feedItem, Group$Type.REGULAR);
                        } else {
                            items.remove(feedItem);
                        }
                    }
                    if (group == null) {
                        // A section with no service, or with the nytimes or ft service, is treated
                        // as disallowing large layouts for the first page. On tablets it also
                        // leaves the backup template out of the candidates.
                        boolean disallowLargeLayout = section.meta.service == null || section.meta.service.equals("nytimes") || section.meta.service.equals("ft");
                        boolean skipBackupTemplate = disallowLargeLayout && FlipboardApplication.instance.isTablet;
                        List<SectionPageTemplate> candidates = new ArrayList<>();
                        for (SectionPageTemplate sectionPageTemplate : FlipboardApplication.instance.templates) {
                            // Templates marked dontUseNormally are never candidates, and the
                            // first-page rule applies only while no previous group exists.
                            if (!sectionPageTemplate.dontUseNormally && (!previousGroups.isEmpty() || sectionPageTemplate.isAllowedAsFirstPage(disallowLargeLayout)) && (!skipBackupTemplate || sectionPageTemplate != getBackupTemplate())) {
                                candidates.add(sectionPageTemplate);
                            }
                        }
                        // pos is the index of the page being built; a sidebar group becomes
                        // eligible once its pageIndex is at or before it.
                        int pos = previousGroups.size();
                        SidebarGroup pagebox = null;
                        boolean isEduModule = false;
                        Iterator<SidebarGroup> it = sidebarGroups.iterator();
                        // The first eligible inline sidebar group wins. One with no items is
                        // skipped unless its hint type is an edu module, so isEduModule always
                        // describes the chosen pagebox.
                        while (pagebox == null && it.hasNext()) {
                            SidebarGroup sidebarGroup = it.next();
                            SidebarGroup$RenderHints hints = sidebarGroup.getPageboxHints();
                            if (hints != null && hints.pageIndex <= pos && sidebarGroup.showInline) {
                                isEduModule = SidebarGroup$RenderHints.EDU_MODULES.contains(hints.type);
                                if (!sidebarGroup.hasItems() && !isEduModule) {
                                    continue;
                                }
                                pagebox = sidebarGroup;
                            }
                        }
                        // An edu-module pagebox fills a page of its own, with no feed items and no
                        // template scoring.
                        if (pagebox != null && isEduModule) {
                            group = new Group(section, pagebox);
                        } else {
                            // Score penalties for sharing types with the most recent pages
                            int[] penalties;
                            if (FlipboardApplication.instance.isTablet) {
                                // A penalty is indexed by distance minus one, where distance 1 is
                                // the latest page. The loop stops when distance equals the array
                                // length, so tablets look back 4 pages and phones 3. For example,
                                // on a phone a candidate with types a and b, when the previous
                                // page has a, loses 50/2 = 25 through integer division.
                                penalties = new int[]{500, 100, 120, 400, 10};
                            } else {
                                penalties = new int[]{50, 15, 5, 5};
                            }
                            for (SectionPageTemplate candidate : candidates) {
                                // Only templates that fit within the remaining items are
                                // considered.
                                if (candidate.getNumberOfItems() <= items.size()) {
                                    if (candidate.maxFrequency > 0.0f) {
                                        // The window is ceil(1/maxFrequency), capped at
                                        // previousGroups.size()+1, and the loop checks the
                                        // window-1 latest pages. For example, maxFrequency 0.25
                                        // with 10 previous groups gives a window of 4, so indices
                                        // 9, 8 and 7 are checked. With no previous groups the
                                        // window is 1, so nothing is checked.
                                        int minFrequency = Math.min((int) Math.ceil(1.0f / candidate.maxFrequency), previousGroups.size() + 1);
                                        boolean recentlyUsed = false;
                                        for (int i = previousGroups.size() - 1; i > previousGroups.size() - minFrequency; i--) {
                                            if (previousGroups.get(i).template == candidate) {
                                                recentlyUsed = true;
                                                break;
                                            }
                                        }
                                        if (recentlyUsed) {
                                            continue;
                                        }
                                    }
                                    Group candidateGroup = new Group(section, candidate, items, pagebox, isPortrait, xItems, yItems);
                                    for (int i = previousGroups.size() - 1; i >= 0; i--) {
                                        Group recentGroup = previousGroups.get(i);
                                        int distance = previousGroups.size() - i;
                                        if (distance == penalties.length) {
                                            break;
                                        }
                                        for (String type : candidate.types) {
                                            for (String otherType : recentGroup.template.types) {
                                                if (type.equals(otherType)) {
                                                    candidateGroup.score -= penalties[distance - 1] / candidate.types.size();
                                                }
                                            }
                                        }
                                    }
                                    // The highest score wins, and a tie keeps the candidate that
                                    // came earlier in template order.
                                    if (group == null || group.score < candidateGroup.score) {
                                        group = candidateGroup;
                                    }
                                }
                            }
                        }
                        // Only a page that takes the pagebox removes it, so it is placed once and,
                        // with no group, waits for the next page. When none was chosen, it is null.
                        if (group != null) {
                            sidebarGroups.remove(pagebox);
                        }
                    }
                }
                if (group != null) {
                    // The new group is numbered right after the last item of the latest group with
                    // a positive index. For example, a previous group at index 5 with 3 items
                    // gives lastIndex 7 and a new index of 8. If no such group exists, the new
                    // index is 1.
                    int lastIndex = 0;
                    for (int i = previousGroups.size() - 1; i >= 0 && lastIndex == 0; i--) {
                        Group previousGroup = previousGroups.get(i);
                        if (previousGroup.index > 0) {
                            int extra = previousGroup.items.size() > 0 ? previousGroup.items.size() - 1 : 0;
                            lastIndex = previousGroup.index + extra;
                        }
                    }
                    group.index = lastIndex + 1;
                }
                Iterator<FeedItem> it;
                FeedItem usedItem;
                // A left page that found no group while items remain takes the first item onto a
                // backup page, so it is not left empty. Other pages with no group return null and
                // leave items unchanged.
                if (group != null || !isLeftPage || items.isEmpty()) {
                    if (!(group == null || group.items == null)) {
                        it = group.items.iterator();
                        while (it.hasNext()) {
                            usedItem = it.next();
                            // A "list" item removes the items it refers to from the list, and
                            // itself.
                            if (usedItem.isType("list")) {
                                items.removeAll(usedItem.referredByItems);
                            }
                            items.remove(usedItem);
                        }
                    }
                } else {
                    group = new Group(section, getBackupTemplate(), items.remove(0), Group$Type.REGULAR);
                }
            } else {
                // The forced path skips scoring, sidebar placement and index numbering, but
                // removes placed items the same way as the normal path.
                group = new Group(section, ListAdHolder.forcedTemplate, items, null, isPortrait, xItems, yItems);
                Iterator<FeedItem> it5 = group.items.iterator();
                while (it5.hasNext()) {
                    FeedItem feedItem3 = it5.next();
                    if (feedItem3.isType("list")) {
                        items.removeAll(feedItem3.referredByItems);
                    }
                    items.remove(feedItem3);
                }
            }
        }
        return group;
    }

    /**
     * Because the same object comes back on every call after the first, createGroup can compare
     * templates by identity against it.
     */
    static SectionPageTemplate getBackupTemplate() {
        if (backupTemplate == null) {
            backupTemplate = FlipboardApplication.instance.getTemplate("Backup");
        }
        return backupTemplate;
    }

    /**
     * Builds a profile cover page holding one synthetic item. The timestamp in the id keeps ids
     * apart for calls made in different milliseconds.
     */
    public static Group createProfileGroup(Section section) {
        FeedItem feedItem = new FeedItem();
        feedItem.type = "synthetic-client-profile-page";
        feedItem.id = "synthetic-client-profile-page_" + System.currentTimeMillis();
        return new Group(section, getBackupTemplate(), feedItem, Group$Type.PROFILE_COVER);
    }

    /**
     * Builds two synthetic items on the profile template: the profile page first, then the summary
     * item.
     */
    public static Group createProfileSummaryGroup(Section section, int xItems, int yItems) {
        FeedItem feedItem = new FeedItem();
        feedItem.type = "synthetic-client-profile-page";
        feedItem.id = "synthetic-client-profile-page_" + System.currentTimeMillis();
        List<FeedItem> arrayList = new ArrayList<>(2);
        arrayList.add(feedItem);
        feedItem = new FeedItem();
        feedItem.type = "synthetic-client-profile-summary-item";
        feedItem.id = "synthetic-client-profile-summary-item_" + System.currentTimeMillis();
        arrayList.add(feedItem);
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return new Group(section, FlipboardUtil.getProfileTemplate(), arrayList, null, isPortrait, xItems, yItems);
    }

    public static Group createSectionCoverGroup(Section section, FeedItem topItem) {
        return new Group(section, getBackupTemplate(), topItem, Group$Type.SECTION_COVER);
    }

    public static Group$AdGroup createAdGroup(Section section, FeedItem topItem, AdProvider location) {
        return new Group$AdGroup(section, getBackupTemplate(), topItem, location);
    }

    /**
     * The app cover has a fixed id and is the only group here marked pinned.
     */
    static Group createAppCoverGroup(Section section) {
        FeedItem feedItem = new FeedItem();
        feedItem.type = "synthetic-client-app-cover";
        feedItem.id = "synthetic-client-app-cover";
        Group group = new Group(section, getBackupTemplate(), feedItem, Group$Type.APP_COVER);
        group.pinned = true;
        return group;
    }

    public static Group createRefreshGroup(Section section) {
        FeedItem feedItem = new FeedItem();
        feedItem.type = "synthetic-action-refresh";
        feedItem.id = "synthetic-action-refresh";
        return new Group(section, getBackupTemplate(), feedItem, Group$Type.REFRESH);
    }
}
