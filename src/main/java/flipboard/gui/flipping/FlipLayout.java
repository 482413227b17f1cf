package flipboard.gui.flipping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pages, each wrapped in a Flippable, and shows the current one. A vertical drag longer than
 * getCancelDistance() flips: up to the next page, down to the previous one. There is no flip
 * animation: only the current page is visible.
 */
public class FlipLayout extends FrameLayout {
    public final FlipEvents flipEvents = new FlipEvents();
    /** Flips completed in this layout. */
    public int flipCount;
    /** The drag distance, in pixels, a flip needs to complete. */
    protected int cancelDistance;
    private final List<Flippable> flippables = new ArrayList<>();
    private int currentIndex;
    private int runningFlips;
    /** The current page, also read off the main thread. */
    private volatile Flippable currentView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean shouldHaveFlipToRefresh;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public FlipLayout(Context context) {
        super(context);
        cancelDistance = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called when the user flips back on the first page and flip to refresh is on. */
    protected void onRefreshTriggered() {
    }

    /** How many pages around the current one are kept loaded. */
    protected int getDesiredNumberOfTextures() {
        return 4;
    }

    /** Whether a flip forward on the last page asks for more (FLIP_NEXT_TO_LOAD_MORE). */
    protected boolean canFlipPastEnd() {
        return true;
    }

    protected int getCancelDistance() {
        return cancelDistance;
    }

    public void setShouldHaveFlipToRefresh(boolean shouldHaveFlipToRefresh) {
        this.shouldHaveFlipToRefresh = shouldHaveFlipToRefresh;
    }

    /**
     * Adds a page at index; -1 (or an index past the end) appends and 0 prepends. The current page
     * stays current.
     */
    public void addPage(int index, View page, ViewProvider provider) {
        if (index < 0 || index > flippables.size()) {
            index = flippables.size();
        }
        Flippable flippable = new Flippable(getContext(), page, provider);
        if (!flippables.isEmpty() && index <= currentIndex) {
            currentIndex++;
        }
        flippables.add(index, flippable);
        addView(flippable, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updatePages(0);
    }

    public void removePage(int index) {
        Flippable flippable = flippables.remove(index);
        removeView(flippable);
        if (index < currentIndex || currentIndex >= flippables.size()) {
            currentIndex = Math.max(0, currentIndex - 1);
        }
        updatePages(0);
    }

    public void removePageView(View page) {
        for (int i = 0; i < flippables.size(); i++) {
            if (flippables.get(i).getChild() == page) {
                removePage(i);
                return;
            }
        }
    }

    /** The page view at index. */
    public View getPage(int index) {
        return flippables.get(index).getChild();
    }

    public Flippable getCurrentView() {
        return currentView;
    }

    public List<Flippable> getFlippableViews() {
        return flippables;
    }

    public int getNumberOfPages() {
        return flippables.size();
    }

    public int getCurrentViewIndex() {
        return currentIndex;
    }

    public void setCurrentViewIndex(int index) {
        currentIndex = Math.max(0, Math.min(index, flippables.size() - 1));
        updatePages(0);
    }

    public int getRunningFlips() {
        return runningFlips;
    }

    public boolean isFlipping() {
        return runningFlips > 0;
    }

    /** Ends the current drag; the current page stays. */
    public void bounceBack() {
        dragging = false;
    }

    public void flipToStart() {
        if (currentIndex > 0) {
            flipTo(0, FlipUtil$Direction.PREVIOUS);
        }
    }

    /** A page became ready to be shown. */
    public void onPageReady() {
        invalidate();
    }

    /**
     * Loads the pages from index from on that lie within getDesiredNumberOfTextures() / 2 of the
     * current page, and shows only the current page.
     */
    public void updatePages(int from) {
        int range = getDesiredNumberOfTextures() / 2;
        for (int i = 0; i < flippables.size(); i++) {
            Flippable flippable = flippables.get(i);
            if (i >= from && Math.abs(i - currentIndex) <= range) {
                flippable.load();
                flippable.changed = false;
            }
            flippable.setVisibility(i == currentIndex ? VISIBLE : GONE);
        }
        currentView = flippables.isEmpty() ? null : flippables.get(currentIndex);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // A vertical drag is taken over unless the page can still scroll that way.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - downX)
                        && !canScroll(getCurrentView(), dy < 0 ? 1 : -1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    float dy = event.getY() - downY;
                    if (-dy > getCancelDistance()) {
                        flip(FlipUtil$Direction.NEXT);
                    } else if (dy > getCancelDistance()) {
                        flip(FlipUtil$Direction.PREVIOUS);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void flip(FlipUtil$Direction direction) {
        int target = direction == FlipUtil$Direction.NEXT ? currentIndex + 1 : currentIndex - 1;
        if (target >= flippables.size()) {
            if (canFlipPastEnd()) {
                flipEvents.send(new FlipEvent(FlipUtil$Message.FLIP_NEXT_TO_LOAD_MORE, direction, getCurrentView(), currentIndex));
            }
        } else if (target < 0) {
            if (shouldHaveFlipToRefresh) {
                onRefreshTriggered();
            }
        } else {
            flipTo(target, direction);
        }
    }

    /** Flips to the page at target; a page turning its own pages flips to its own index. */
    public void flipTo(int target, final FlipUtil$Direction direction) {
        runningFlips++;
        final Flippable page = flippables.get(target);
        flipEvents.send(new FlipEvent(FlipUtil$Message.FLIP_WILL_COMPLETE, direction, page, target));
        currentIndex = target;
        flipCount++;
        updatePages(0);
        // The flip finishes after the work already queued on the main thread, as it would at the
        // end of its animation.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flipEvents.send(new FlipEvent(FlipUtil$Message.FLIP_FINISHED, direction, page, flippables.indexOf(page)));
                runningFlips--;
                if (runningFlips == 0) {
                    flipEvents.send(new FlipEvent(FlipUtil$Message.FLIPS_IDLE, direction, getCurrentView(), currentIndex));
                }
            }
        });
    }

    /** Whether view or a visible view inside it can scroll vertically in direction. */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
