/*
 * Syncs the fragment's section through ContentSync when run, reaching the fragment through the
 * ResumedSyncTask's outer object.
 */
package flipboard.gui.section;

import flipboard.service.ContentSync;

final class SurfaceOpenTask implements Runnable {
    final ResumedSyncTask parent;

    SurfaceOpenTask(ResumedSyncTask parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ContentSync.sync(SectionFragment.getSection(this.parent.outer.fragment));
    }
}
