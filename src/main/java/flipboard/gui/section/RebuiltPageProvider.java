/*
 * Creates the page view for one group when the flip layout asks for it. The section, layout
 * options, navigation source and third-party flag all come from the rebuild task's fragment.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.ViewProvider;

final class RebuiltPageProvider implements ViewProvider {
    final Group group;
    final PageRebuildTask task;

    RebuiltPageProvider(PageRebuildTask task, Group group) {
        this.task = task;
        this.group = group;
    }

    @Override
    public final View createView() {
        SectionPageView page = SectionPageFactory.create(SectionFragment.getHostActivity(this.task.fragment), this.task.fragment.section, this.group, this.task.fragment.layoutOptions, this.task.fragment, this.task.fragment, this.task.fragment.navigationSource);
        page.setIsOpenedFromThirdParty(this.task.fragment.openedFromThirdParty);
        // The page is set up fully here, before the flip layout gets it.
        page.setup();
        page.finishSetup();
        return page;
    }
}
