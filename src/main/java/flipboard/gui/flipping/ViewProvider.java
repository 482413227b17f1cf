package flipboard.gui.flipping;

import android.view.View;

/**
 * Creates the view of a page when the FlipLayout needs it.
 */
public interface ViewProvider {
    View createView();
}
