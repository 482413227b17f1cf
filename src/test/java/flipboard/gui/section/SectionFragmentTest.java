package flipboard.gui.section;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionActivity;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.item.ItemView;
import flipboard.gui.flipping.Flippable;
import flipboard.model.FeedItem;
import flipboard.service.Analytics;
import flipboard.service.FlipboardManager;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static android.os.Looper.getMainLooper;
import static flipboard.activities.DetailActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionFragmentTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The launcher, once the user has loaded. */
    static ActivityController<SectionActivity> launcher() throws Exception {
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        return Robolectric.buildActivity(SectionActivity.class);
    }

    /** Waits for the first pages of the launcher's section. */
    static SectionFragment start(ActivityController<SectionActivity> controller) throws Exception {
        Await.until(() -> !controller.get().getSupportFragmentManager().getFragments().isEmpty()
                && !fragment(controller).groups.isEmpty());
        return fragment(controller);
    }

    static SectionFragment fragment(ActivityController<SectionActivity> controller) {
        return (SectionFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** Drags the pages up (to the next page) or down; the flip finishes once the looper idles. */
    static void flip(SectionFragment fragment, boolean next) {
        flip(fragment.flipLayout, next);
    }

    static void flip(View flipLayout, boolean next) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {500, next ? 300 : 700, next ? 100 : 900};
        for (int i = 0; i < 3; i++) {
            flipLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    static String title(SectionPageView page, int item) {
        return find(page.findViewWithTag(page.group.items.get(item)), TextView.class).getText().toString();
    }

    @Test
    public void showsSectionAsPages() throws Exception {
        SectionFragment.showRateMe.set(true);
        ActivityController<SectionActivity> controller = launcher().setup();
        SectionFragment fragment = start(controller);
        SectionPageView first = (SectionPageView) fragment.flipLayout.getPage(0);
        assertEquals(View.VISIBLE, first.header.getVisibility());
        assertEquals("City opens a new library", title(first, 0));
        assertEquals("Ann Writer", find(first, AttributionSmall.class).titleTextView.getText().toString());
        assertEquals("Swipe up for more", ShadowToast.getTextOfLatestToast());
        for (Flippable page : fragment.flipLayout.getFlippableViews()) {
            assertTrue(page.ready);
        }
        assertEquals("synthetic-rate-me", fragment.feedItems.get(0).type);
        assertEquals(1, FlipboardManager.instance.sharedPreferences.getInt("rate_launch", 0));

        first.findViewWithTag(first.group.items.get(0)).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("news", intent.getStringExtra("sid"));
        assertEquals("news-1", intent.getStringExtra("extra_current_item"));
        assertEquals(Arrays.asList("news-1", "news-2", "news-3"), Arrays.asList(intent.getStringArrayExtra("extra_item_ids")));

        // the hint popup comes with the next pages; a touch dismisses it
        flip(fragment, true);
        Await.until(() -> fragment.groups.size() > 2);
        assertTrue(fragment.hintPopup.isShowing());
        fragment.hintPopup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(fragment.hintPopup);

        // at the end of the feed comes the refresh page, which reloads and goes back to the start
        while (!fragment.endPageAdded) {
            flip(fragment, true);
            Await.until(() -> true);
        }
        assertEquals(8, fragment.usedItems.size());
        SectionPageView last = (SectionPageView) fragment.flipLayout.getPage(fragment.flipLayout.getNumberOfPages() - 1);
        assertEquals("You have reached the end. Tap to refresh.", title(last, 0));
        last.findViewWithTag(last.group.items.get(0)).performClick();
        Await.until(() -> !fragment.endPageAdded && !fragment.groups.isEmpty());
        assertEquals(0, fragment.flipLayout.getCurrentViewIndex());
        assertEquals("City opens a new library", title((SectionPageView) fragment.flipLayout.getPage(0), 0));

        // after a restart the saved page comes back
        flip(fragment, true);
        Await.until(() -> true);
        controller.recreate();
        Await.until(() -> fragment(controller).flipLayout.getNumberOfPages() == fragment.groups.size());
        assertEquals(1, fragment(controller).flipLayout.getCurrentViewIndex());
        assertEquals("A feed story", title((SectionPageView) fragment(controller).flipLayout.getPage(1), 0));
    }

    @Test
    public void flipsThroughPages() throws Exception {
        ActivityController<SectionActivity> controller = launcher();
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("section_hint_shown", true).apply();
        controller.setup();
        SectionFragment fragment = start(controller);
        List<Integer> heard = new ArrayList<>();
        fragment.pageChangeListener = heard::add;
        assertEquals(3, fragment.section.items.size());

        flip(fragment, true);
        assertEquals(1, fragment.currentPageIndex);
        assertEquals(1, fragment.scrubber.getProgress());
        // past the end, 3 more items load, with the loading state
        flip(fragment, true);
        View loading = ((ViewGroup) fragment.getView()).getChildAt(2);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Await.until(() -> fragment.groups.size() > 2);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(6, fragment.section.items.size());
        assertEquals(Integer.valueOf(1), heard.get(heard.size() - 1));
        for (Group group : fragment.groups.subList(0, 2)) {
            for (FeedItem item : group.items) {
                assertTrue(item.isRead);
            }
        }
        assertFalse(fragment.groups.get(2).items.get(0).isRead);

        // within 3 pages of the end, 3 more
        flip(fragment, true);
        Await.until(() -> fragment.section.items.size() == 8);

        // the home-tab hint shows on the first page only, once
        int toasts = ShadowToast.shownToastCount();
        Analytics.instance.trackHint(null, "homeTabHint", null);
        flip(fragment, false);
        flip(fragment, false);
        Await.until(() -> true);
        assertEquals(0, fragment.currentPageIndex);
        Analytics.instance.trackHint(null, "homeTabHint", null);
        Await.until(() -> true);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void pagesFollowTheDetailScreen() throws Exception {
        ActivityController<SectionActivity> controller = launcher().setup();
        SectionFragment fragment = start(controller);
        flip(fragment, true);
        flip(fragment, false);
        Await.until(() -> fragment.section.items.size() == 6 && fragment.currentPageIndex == 0);
        SectionPageView first = (SectionPageView) fragment.flipLayout.getPage(0);
        first.findViewWithTag(first.group.items.get(0)).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        FlipLayout detailPages = find(detail.findViewById(android.R.id.content), FlipLayout.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        int page = -1;
        for (int i = 0; i < 5 && page <= 0; i++) {
            flip(detailPages, true);
            Await.until(() -> true);
            String id = ((ItemView) detailPages.getCurrentView().getChild()).getItem().id;
            page = pageOf(fragment, id);
        }
        assertEquals(page, fragment.currentPageIndex);
        assertEquals(page, fragment.flipLayout.getCurrentViewIndex());
    }

    static int pageOf(SectionFragment fragment, String id) {
        for (int i = 0; i < fragment.groups.size(); i++) {
            for (FeedItem item : fragment.groups.get(i).items) {
                if (id.equals(item.id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
