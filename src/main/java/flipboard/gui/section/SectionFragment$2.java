package flipboard.gui.section;

/**
 * Posted when the section's contributors changed: the pages are laid out again.
 */
final class SectionFragment$2 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$2(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateLayout();
    }
}
