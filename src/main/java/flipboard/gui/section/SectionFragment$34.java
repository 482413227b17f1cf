package flipboard.gui.section;

/**
 * Posted after an update while a layout is pending: performs it.
 */
final class SectionFragment$34 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$34(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateLayout();
    }
}
