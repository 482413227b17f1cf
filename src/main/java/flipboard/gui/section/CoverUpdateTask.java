/*
 * Runnable that, when run, calls its fragment's updateCover; the fragment reference is its only
 * state.
 */
package flipboard.gui.section;

final class CoverUpdateTask implements Runnable {
    final SectionFragment fragment;

    CoverUpdateTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateCover();
    }
}
