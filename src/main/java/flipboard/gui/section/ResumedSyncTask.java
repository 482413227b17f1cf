package flipboard.gui.section;

/**
 * Runs the surface-open sync for the resumed fragment (ContentSync works in the background).
 */
final class ResumedSyncTask implements Runnable {
    final SectionSyncTask outer;

    ResumedSyncTask(SectionSyncTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        new SurfaceOpenTask(this).run();
    }
}
