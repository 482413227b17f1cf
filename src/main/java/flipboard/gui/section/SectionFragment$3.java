package flipboard.gui.section;

/**
 * Posted to the main thread to refresh the cover.
 */
final class SectionFragment$3 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$3(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateCover();
    }
}
