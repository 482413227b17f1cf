package flipboard.gui.item;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import flipboard.gui.FLTextView;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.model.FeedItem;

/**
 * Shows a magazine one page at a time: a page per child item (its title), or without children one
 * web page of the item's sourceMagazineURL. A vertical drag moves to the next or previous page, which
 * the enclosing FlipLayout reports as a flip on this page. An ad view added later becomes the page
 * its adPageViews entry names.
 */
public class FlipmagDetailView extends FrameLayout implements ItemView {
    /** Ad views by the page number they belong to. */
    public final SparseArray<View> adPageViews = new SparseArray<>();
    private final FeedItem item;
    private final int flipDistance;
    private int currentIndex;
    private float downY;
    private boolean dragging;

    public FlipmagDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        flipDistance = (int) (40 * getResources().getDisplayMetrics().density);
        if (item.items != null && !item.items.isEmpty()) {
            for (FeedItem child : item.items) {
                FLTextView page = new FLTextView(context);
                page.setGravity(Gravity.CENTER);
                page.setText(child.getTitle());
                addView(page);
            }
        } else {
            WebView page = new WebView(context);
            page.setWebViewClient(new WebViewClient());
            page.loadUrl(item.sourceMagazineURL);
            addView(page);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public int getCurrentViewIndex() {
        return currentIndex;
    }

    public int getNextViewIndex() {
        return Math.min(currentIndex + 1, getNumberOfPages() - 1);
    }

    public int getNumberOfPages() {
        return getChildCount();
    }

    /** An ad view goes in at the page it is recorded for in adPageViews. */
    @Override
    public void addView(View child) {
        int adIndex = adPageViews.indexOfValue(child);
        super.addView(child, adIndex < 0 ? -1 : Math.min(adPageViews.keyAt(adIndex), getChildCount()));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showPage(currentIndex);
    }

    /** True while there is a page in that direction, so an enclosing FlipLayout leaves the drag to this view. */
    @Override
    public boolean canScrollVertically(int direction) {
        return direction > 0 ? currentIndex < getNumberOfPages() - 1 : currentIndex > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > flipDistance / 4) {
            dragging = canScrollVertically(event.getY() < downY ? 1 : -1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            FlipUtil$Direction direction = null;
            if (-dy > flipDistance && currentIndex < getNumberOfPages() - 1) {
                showPage(currentIndex + 1);
                direction = FlipUtil$Direction.NEXT;
            } else if (dy > flipDistance && currentIndex > 0) {
                showPage(currentIndex - 1);
                direction = FlipUtil$Direction.PREVIOUS;
            }
            if (direction != null && getParent() != null && getParent().getParent() instanceof FlipLayout) {
                FlipLayout flipLayout = (FlipLayout) getParent().getParent();
                flipLayout.flipTo(flipLayout.getCurrentViewIndex(), direction);
            }
            dragging = false;
        }
        return true;
    }

    private void showPage(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
