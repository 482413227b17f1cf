/*
 * Handles errors from page building and from failed section updates. It clears the fragment's
 * isUpdating flag, so the next layoutPages call can start, and saves the error as a crash report.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.CrashReportListener;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.ObserverAdapter;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

final class PaginationErrorObserver extends ObserverAdapter<List<FeedItem>> {
    final SectionFragment fragment;

    PaginationErrorObserver(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onError(Throwable th) {
        // Paging goes on after the error.
        this.fragment.isUpdating.set(false);
        // The report's message names only the error's class, as in "IOException during
        // pagination"; th stays attached as its cause.
        ExceptionHandler.saveException(new RuntimeException(Format.format("%s during pagination", new Object[]{th.getClass().getSimpleName()}), th), new CrashReportListener());
    }
}
