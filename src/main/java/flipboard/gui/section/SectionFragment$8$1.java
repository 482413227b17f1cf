package flipboard.gui.section;

/**
 * Runs the surface-open sync for the resumed fragment (ContentSync works in the background).
 */
final class SectionFragment$8$1 implements Runnable {
    final SectionFragment$8 outer;

    SectionFragment$8$1(SectionFragment$8 sectionFragment$8) {
        this.outer = sectionFragment$8;
    }

    @Override
    public final void run() {
        new SurfaceOpenTask(this).run();
    }
}
