package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.ViewProvider;

/**
 * Rebuilds the page for one group from the task's fragment when the flip layout asks for a view.
 * Unlike other providers here, it attaches no scrubber.
 */
final class SectionFragment$11$1 implements ViewProvider {
    final Group group;
    final SectionFragment$11 task;

    SectionFragment$11$1(SectionFragment$11 sectionFragment$11, Group group) {
        this.task = sectionFragment$11;
        this.group = group;
    }

    @Override
    public final View createView() {
        SectionPageView page = SectionPageFactory.create(SectionFragment.access$7900(this.task.fragment), this.task.fragment.section, this.group, this.task.fragment.layoutOptions, this.task.fragment, this.task.fragment, this.task.fragment.navigationSource);
        page.setIsOpenedFromThirdParty(this.task.fragment.openedFromThirdParty);
        page.setup();
        page.finishSetup();
        return page;
    }
}
