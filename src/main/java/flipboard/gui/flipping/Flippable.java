/*
 * Wraps one page view of a FlipLayout, either given at construction or created later by load()
 * from the ViewProvider. Since load() only acts while child is null, the wrapper gets at most one
 * child through it.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps one page of a FlipLayout. Without a child, load() asks the ViewProvider for one.
 */
public class Flippable extends FrameLayout {
    public boolean ready;
    public long readyTime;
    public long lastUpdateTime;
    /**
     * Set true when a child is attached; FlipLayout.updatePages clears it right after calling
     * load().
     */
    public boolean changed;
    private View child;
    private final ViewProvider provider;

    public Flippable(Context context, View child, ViewProvider provider) {
        super(context);
        this.provider = provider;
        if (child != null) {
            setChild(child);
        }
    }

    public View getChild() {
        return child;
    }

    public void load() {
        if (child == null && provider != null) {
            View view = provider.createView();
            // If the provider returns null, the page stays empty, and the next load() asks the
            // provider again.
            if (view != null) {
                setChild(view);
            }
        }
    }

    private void setChild(View view) {
        child = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        changed = true;
    }
}
