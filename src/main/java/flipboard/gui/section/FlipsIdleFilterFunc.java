/*
 * Predicate over flip events that answers true only for the FLIPS_IDLE message, boxed as a
 * Boolean.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipUtil$Message;

import rx.functions.Func1;

/**
 * Filter that passes only FLIPS_IDLE events.
 */
final class FlipsIdleFilterFunc implements Func1 {
    final SectionFragment fragment;

    FlipsIdleFilterFunc(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final Object call(Object obj) {
        // The cast expects a FlipEvent; any other object throws ClassCastException.
        return Boolean.valueOf(((FlipEvent) obj).message == FlipUtil$Message.FLIPS_IDLE);
    }
}
