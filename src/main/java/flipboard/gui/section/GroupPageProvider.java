/*
 * Builds the view for one group when the flip layout asks for it. SectionPageFactory makes the
 * page from the fragment's section, layout options and navigation source. The page then gets the
 * fragment's scrubber and third-party flag before setup.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.flipping.ViewProvider;

final class GroupPageProvider implements ViewProvider {
    final Context context;
    final Group group;
    final SectionFragment fragment;

    GroupPageProvider(SectionFragment sectionFragment, Context context, Group group) {
        this.fragment = sectionFragment;
        this.context = context;
        this.group = group;
    }

    @Override
    public final View createView() {
        // The fragment fills two parameters of create. The context must be a FlipboardActivity or
        // the cast throws.
        SectionPageView page = SectionPageFactory.create((FlipboardActivity) this.context, this.fragment.section, this.group, this.fragment.layoutOptions, this.fragment, this.fragment, this.fragment.navigationSource);
        page.setScrubber(this.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.fragment.openedFromThirdParty);
        // setup and finishSetup run in that order, after the scrubber and flag are set.
        page.setup();
        page.finishSetup();
        return page;
    }
}
