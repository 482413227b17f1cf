/*
 * Rebuilds pages for a list of groups and adds them to the fragment's flip layout. First it makes
 * one page per group, leaving out the group at skipIndex. Ad groups that hold an ad become ad
 * pages, and all other groups go through SectionPageFactory. Then each page is set up and added
 * with a RebuiltPageProvider. Pages from existingPageIndex onward go one slot later, leaving that
 * slot to the page already there. Nothing happens when the fragment has no activity.
 */
package flipboard.gui.section;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.ViewProvider;
import flipboard.gui.item.AdItemView;
import flipboard.service.AdProvider;
import flipboard.toolbox.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

final class PageRebuildTask implements Runnable {
    final List groups;
    /**
     * Index into groups to leave out. A value outside 0..size-1 leaves out nothing.
     */
    final int skipIndex;
    final Context context;
    /**
     * Index in the new page list from which pages are placed one slot later.
     */
    final int existingPageIndex;
    final SectionFragment fragment;

    PageRebuildTask(SectionFragment sectionFragment, List groups, int skipIndex, Context context, int existingPageIndex) {
        this.fragment = sectionFragment;
        this.groups = groups;
        this.skipIndex = skipIndex;
        this.context = context;
        this.existingPageIndex = existingPageIndex;
    }

    @Override
    public final void run() {
        int i = 0;
        List arrayList = new ArrayList(this.groups.size());
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            for (int groupIndex = 0; groupIndex < this.groups.size(); groupIndex++) {
                if (groupIndex != this.skipIndex) {
                    Group group = (Group) this.groups.get(groupIndex);
                    // An ad group whose provider has no ad gets no page. The page list can then be
                    // shorter, and later pages move down an index.
                    if (group instanceof Group$AdGroup) {
                        AdProvider adProvider = ((Group$AdGroup) group).adProvider;
                        if (adProvider.ad != null) {
                            SectionPageView adPage = new AdPageView(activity, group, this.fragment.section, this.fragment.navigationSource, adProvider.pageIndex);
                            AdItemView adItemView = (AdItemView) View.inflate(activity, R.layout.item_ad, null);
                            // The ad view is sized to the full screen width and height.
                            int width = ScreenUtil.getScreenWidth();
                            adItemView.setAd(adProvider, width, ScreenUtil.getScreenHeight(activity));
                            adPage.addItemView(adItemView);
                            adPage.isAdPage = true;
                            arrayList.add(adPage);
                        }
                    } else {
                        // The context must be a FlipboardActivity or the cast throws.
                        arrayList.add(SectionPageFactory.create((FlipboardActivity) this.context, this.fragment.section, group, this.fragment.layoutOptions, this.fragment, this.fragment, this.fragment.navigationSource));
                    }
                }
            }
            FlipLayout flipLayout = this.fragment.getFlipLayout();
            // With no flip layout, the built pages are dropped.
            if (flipLayout != null) {
                // pages after the existing page are shifted by one
                int offset = 0;
                // With existingPageIndex 1 and three pages, they go to layout positions 0, 2 and
                // 3. If existingPageIndex is past the last page, nothing shifts.
                while (i < arrayList.size()) {
                    if (i == this.existingPageIndex) {
                        offset = 1;
                    }
                    SectionPageView sectionPageView = (SectionPageView) arrayList.get(i);
                    if (sectionPageView != null) {
                        // Ad pages get no scrubber. Every page gets the third-party flag and
                        // setup.
                        if (!(sectionPageView instanceof AdPageView)) {
                            sectionPageView.setScrubber(this.fragment.scrubber);
                        }
                        ViewProvider viewProvider = new RebuiltPageProvider(this, sectionPageView.group);
                        sectionPageView.setIsOpenedFromThirdParty(this.fragment.openedFromThirdParty);
                        sectionPageView.setup();
                        sectionPageView.finishSetup();
                        flipLayout.addPage(i + offset, sectionPageView, viewProvider);
                    }
                    i++;
                }
            }
        }
    }
}
