package flipboard.gui.section;

/**
 * Posted when the section has a new cover item: the cover page is built again.
 */
final class NewCoverItemTask implements Runnable {
    final SectionFragment fragment;

    NewCoverItemTask(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.updateCover();
    }
}
