/*
 * Builds, on request, a fresh page for a group that PageBuildFunc paired with this provider. The
 * page uses the same fragment settings, and its toolbar menu clicks go to the fragment.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.ViewProvider;

final class LoadedPageProvider implements ViewProvider {
    final Group group;
    final PageBuildFunc parent;

    LoadedPageProvider(PageBuildFunc parent, Group group) {
        this.parent = parent;
        this.group = group;
    }

    @Override
    public final View createView() {
        SectionPageView page = SectionPageFactory.create(this.parent.activity, this.parent.fragment.section, this.group, this.parent.fragment.layoutOptions, this.parent.fragment, this.parent.fragment, this.parent.fragment.navigationSource);
        page.header.getCompositeToolbar().setOnMenuItemClickListener(new PageMenuClickListener(this.parent));
        // Only pageNumber 1, in a section that has a header page, shows the header.
        if (this.parent.fragment.section.hasHeaderPage() && this.group.pageNumber == 1) {
            page.showHeader();
        }
        page.setScrubber(this.parent.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.parent.fragment.openedFromThirdParty);
        // Unlike PageBuildFunc, this sets the scrubber and third-party flag, then runs setup
        // before finishSetup.
        page.setup();
        page.finishSetup();
        return page;
    }
}
