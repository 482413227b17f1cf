package flipboard.gui.section;

/**
 * Posted after an update while a layout is pending: performs it.
 */
final class PendingLayoutTask implements Runnable {
    final SectionFragment fragment;

    PendingLayoutTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateLayout();
    }
}
