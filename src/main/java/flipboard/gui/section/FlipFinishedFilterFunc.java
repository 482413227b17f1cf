/*
 * Filter predicate on flip events: returns Boolean true only for FLIP_FINISHED messages, so later
 * stages see completed flips alone.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipUtil$Message;

import rx.functions.Func1;

final class FlipFinishedFilterFunc implements Func1 {
    final SectionFragment fragment;

    FlipFinishedFilterFunc(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object obj) {
        return Boolean.valueOf(((FlipEvent) obj).message == FlipUtil$Message.FLIP_FINISHED);
    }
}
