package flipboard.gui.section;

/**
 * Posted when the section's contributors changed: the pages are laid out again.
 */
final class ContributorsLayoutTask implements Runnable {
    final SectionFragment fragment;

    ContributorsLayoutTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateLayout();
    }
}
