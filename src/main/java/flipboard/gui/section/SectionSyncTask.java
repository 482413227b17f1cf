package flipboard.gui.section;

/**
 * Posted when the fragment is created: the section is synced with the server once the fragment
 * is resumed, right away or in onResume.
 */
final class SectionSyncTask implements Runnable {
    final SectionFragment fragment;

    SectionSyncTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        if (this.fragment.isResumed()) {
            new ResumedSyncTask(this).run();
        } else {
            this.fragment.syncOnResume = true;
        }
    }
}
