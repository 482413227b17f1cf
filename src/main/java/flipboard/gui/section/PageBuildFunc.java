/*
 * Turns a list of groups into page/provider pairs for the flip layout. Each group gets a page
 * built at once, paired with a LoadedPageProvider that can build the same page again later. Pages
 * built here get the toolbar menu listener and the first-page header, but no scrubber, third-party
 * flag or setup.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.flipping.ViewProvider;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

final class PageBuildFunc implements Func1 {
    final FlipboardActivity activity;
    final SectionFragment fragment;

    PageBuildFunc(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
        this.fragment = sectionFragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final Object call(Object obj) {
        List list = (List) obj;
        // The result has one pair per group, in input order. An empty list gives an empty result.
        List arrayList = new ArrayList(list.size());
        for (Group group : (List<Group>) list) {
            ViewProvider viewProvider = new LoadedPageProvider(this, group);
            SectionPageView page = SectionPageFactory.create(this.activity, this.fragment.section, group, this.fragment.layoutOptions, this.fragment, this.fragment, this.fragment.navigationSource);
            page.header.getCompositeToolbar().setOnMenuItemClickListener(new PageMenuClickListener(this));
            // Only pageNumber 1 of a section with a header page shows the header.
            if (this.fragment.section.hasHeaderPage() && group.pageNumber == 1) {
                page.showHeader();
            }
            arrayList.add(new Pair(page, viewProvider));
        }
        return arrayList;
    }
}
