package flipboard.gui.section;

/**
 * Posted when the fragment is created: the section is synced with the server once the fragment
 * is resumed, right away or in onResume.
 */
final class SectionFragment$8 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$8(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        if (this.fragment.isResumed()) {
            new SectionFragment$8$1(this).run();
        } else {
            this.fragment.syncOnResume = true;
        }
    }
}
