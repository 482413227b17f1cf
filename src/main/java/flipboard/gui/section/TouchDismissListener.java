/*
 * Dismisses the fragment's hint popup on any touch and clears the reference. Returning false
 * leaves the event unconsumed, so the view still handles it.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {
    final SectionFragment fragment;

    TouchDismissListener(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (this.fragment.hintPopup != null) {
            this.fragment.hintPopup.dismiss();
            // Clearing the reference means later touches find no popup and do nothing.
            SectionFragment.clearHintPopup(this.fragment);
        }
        return false;
    }
}
