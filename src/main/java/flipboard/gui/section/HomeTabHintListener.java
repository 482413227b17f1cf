/*
 * Shows the section's home tab hint when analytics sends the "homeTabHint" hint. This happens only
 * while the fragment is on its first page (index 0) and hintShown is still false.
 */
package flipboard.gui.section;

import flipboard.service.Analytics;
import flipboard.service.HintListener;

final class HomeTabHintListener implements HintListener {
    final SectionFragment fragment;

    HomeTabHintListener(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onHint(String hint) {
        // Other hint names are ignored, as is any hint on a later page.
        if (this.fragment.currentPageIndex == 0 && "homeTabHint".equals(hint) && !this.fragment.hintShown) {
            Analytics.instance.showHint(this.fragment.getActivity(), this.fragment.section.meta.remoteid);
        }
    }
}
