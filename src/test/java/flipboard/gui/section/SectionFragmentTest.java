/*
 * Robolectric tests that open SectionActivity against the stub content server, flip its section
 * with synthetic touch drags and poll the main looper through Await.until until the fragment's
 * fields (groups, currentPageIndex, endPageAdded, section items) reach the expected state. The
 * start helpers hand an ActivityController to fragment(), whose SectionFragment is then driven by
 * flip, flipToEnd and title. All tests share the one stub server, FlipboardManager.instance and
 * its shared preferences, so launch counts, hint flags and screens left open by earlier tests can
 * carry into later ones.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.os.Bundle;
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
import flipboard.gui.flipping.Flippable;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Analytics;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static android.os.Looper.getMainLooper;
import static flipboard.activities.DetailActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionFragmentTest {
    /**
     * Text of the first item on the refresh page; flipToEnd and the restart checks compare page
     * titles against it.
     */
    static final String END = "You have reached the end. Tap to refresh.";

    @BeforeClass
    public static void startServer() throws Exception {
        // StubServer.start launches the server process only on its first call in the JVM and sets
        // the content.server property, so later classes reuse the same server.
        StubServer.start();
    }

    /** Starts the launcher and waits for its section's first pages (it waits for the user first). */
    static ActivityController<SectionActivity> start() throws Exception {
        return start(Robolectric.buildActivity(SectionActivity.class).setup());
    }

    /**
     * Each poll advances the looper by 100 ms of simulated time so delayed posts run. The
     * empty-list check must come first: fragment() calls get(0), and the && short-circuit keeps
     * that from throwing out of Await.until before the fragment is attached.
     */
    static ActivityController<SectionActivity> start(ActivityController<SectionActivity> controller) throws Exception {
        Await.until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return !controller.get().getSupportFragmentManager().getFragments().isEmpty() && !fragment(controller).groups.isEmpty();
        });
        return controller;
    }

    /**
     * Takes the fragment at index 0, so every caller relies on the section fragment being the
     * first one the support fragment manager holds.
     */
    static SectionFragment fragment(ActivityController<SectionActivity> controller) {
        return (SectionFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** Drags the pages up (to the next page) or down; the flip finishes once the looper idles. */
    static void flip(View flipLayout, boolean next) {
        // Down, move and up at x 100 with y stepping 200 px per event: for next the y values are
        // 500, 300, 100 (an upward drag); otherwise 500, 700, 900.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            flipLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, 500 + (next ? -200 : 200) * i, 0));
        }
    }

    /** Flips forward until the last page is shown: the refresh page at the end of the feed. */
    static void flipToEnd(SectionFragment fragment) throws Exception {
        Await.until(() -> {
            // Checked before flipping, so no extra flip is sent once the last group is both the
            // end page and the current one.
            boolean end = fragment.endPageAdded && fragment.currentPageIndex == fragment.groups.size() - 1;
            if (!end) {
                flip(fragment.flipLayout, true);
            }
            return end;
        });
        // Once at the end, the shown page's first item must be the refresh item.
        assertEquals(END, title(fragment.flipLayout.getCurrentView().getChild(), 0));
    }

    /**
     * Finds the view tagged with the group's item at the given index, then the first TextView
     * under it; the page must be a SectionPageView or the cast throws.
     */
    static String title(View page, int item) {
        SectionPageView view = (SectionPageView) page;
        return find(view.findViewWithTag(view.group.items.get(item)), TextView.class).getText().toString();
    }

    @Test
    public void showsSectionAsPages() throws Exception {
        // With the rate-me flag set, the feed gains a synthetic rate-me item, which the later
        // asserts on feedItems and rate_launch rely on.
        SectionFragment.showRateMe.set(true);
        // a later launch, which shows how to flip with a popup
        FlipboardManager.instance.sharedPreferences.edit().putInt("launch_count", 2).apply();
        // Counts the /read posts naming news-1 before starting, so the wait below looks for a new
        // one rather than one an earlier test caused.
        int read = SectionEventsTest.posted("/read", "\"news-1\"");
        ActivityController<SectionActivity> controller = start();
        SectionFragment fragment = fragment(controller);
        SectionPageView first = (SectionPageView) fragment.flipLayout.getPage(0);
        assertEquals(View.VISIBLE, first.header.getVisibility());
        assertEquals("City opens a new library", title(first, 0));
        assertEquals("Ann Writer", find(first, AttributionSmall.class).titleTextView.getText().toString());
        // the first page counts as shown
        Await.until(() -> SectionEventsTest.posted("/read", "\"news-1\"") > read);
        // Every flippable page must be ready before the test clicks through.
        for (Flippable page : fragment.flipLayout.getFlippableViews()) {
            assertTrue(page.ready);
        }
        assertEquals("synthetic-rate-me", fragment.feedItems.get(0).type);
        assertEquals(2, FlipboardManager.instance.sharedPreferences.getInt("rate_launch", 0));

        // Clicking the first item starts the detail screen with the section id, the clicked item
        // and the ids of all loaded items.
        first.findViewWithTag(first.group.items.get(0)).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("news", intent.getStringExtra("sid"));
        assertEquals("news-1", intent.getStringExtra("extra_current_item"));
        assertEquals(Arrays.asList("news-1", "news-2", "news-3"), Arrays.asList(intent.getStringArrayExtra("extra_item_ids")));

        // a touch dismisses the hint popup
        fragment.hintPopup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The touch on the popup's root view is expected to clear the fragment's hintPopup field.
        assertNull(fragment.hintPopup);

        // at the end of the feed comes the refresh page, shown again after a restart
        flipToEnd(fragment);
        assertEquals(8, fragment.usedItems.size());
        // recreate rebuilds the activity and fragment, so the wait below lets the new flip layout
        // build one page per restored group.
        controller.recreate();
        SectionFragment restarted = fragment(controller);
        Await.until(() -> restarted.flipLayout.getNumberOfPages() == restarted.groups.size());
        assertEquals(restarted.groups.size() - 1, restarted.flipLayout.getCurrentViewIndex());
        SectionPageView last = (SectionPageView) restarted.flipLayout.getCurrentView().getChild();
        assertEquals(END, title(last, 0));
        // which reloads the section and goes back to the start
        last.findViewWithTag(last.group.items.get(0)).performClick();
        // Tapping the refresh item drops the end page and reloads, so both flags are awaited
        // before checking the view is back at page 0.
        Await.until(() -> !restarted.endPageAdded && !restarted.groups.isEmpty());
        assertEquals(0, restarted.flipLayout.getCurrentViewIndex());
        assertEquals("City opens a new library", title(restarted.flipLayout.getPage(0), 0));
    }

    @Test
    public void flippingBringsAnAdPage() throws Exception {
        SectionFragment fragment = fragment(start());
        Await.until(() -> {
            // Sleeps 200 ms of real time per poll so the background load of more items can reach
            // the stub server before the next flip.
            Thread.sleep(200);
            boolean ad = fragment.groups.stream().anyMatch(group -> group instanceof Group$AdGroup);
            if (!ad) {
                flip(fragment.flipLayout, true);
            }
            return ad;
        });
        Group$AdGroup ad = (Group$AdGroup) fragment.groups.stream().filter(group -> group instanceof Group$AdGroup).findFirst().get();
        int page = fragment.groups.indexOf(ad);
        // The ad provider records the group index where its ad page was placed.
        assertEquals(page, ad.adProvider.pageIndex);
        Await.until(() -> {
            // Flips forward while below the ad page and back while past it, until the current
            // index lands on it.
            flip(fragment.flipLayout, fragment.currentPageIndex < page);
            return fragment.currentPageIndex == page;
        });
        // no scrubber over the ad page; a page back, the detail gets 1 page since the ad
        assertEquals(View.INVISIBLE, fragment.scrubber.getVisibility());
        flip(fragment.flipLayout, false);
        Await.until(() -> fragment.currentPageIndex == page - 1);
        SectionPageView shown = (SectionPageView) fragment.flipLayout.getPage(page - 1);
        shown.findViewWithTag(shown.group.items.get(0)).performClick();
        assertEquals(1, shadowOf(fragment.getActivity()).getNextStartedActivity().getIntExtra("pages_since_last_ad", -1));
    }

    @Test
    public void refreshPageIsTheLastPage() throws Exception {
        // the server has no such section: it loads with no items
        FlipboardManager.instance.user.sections.add(0, new Section("gone", "Gone", "flipboard", "section", false));
        assertEquals(END, title(fragment(start()).flipLayout.getPage(0), 0));
        // 10 items a load, more than the first pages hold, an empty album no page holds and a list
        SectionEventsTest.first("archive");
        SectionFragment archive = fragment(start());
        flipToEnd(archive);
        // no item is on two pages
        long items = archive.groups.stream().mapToLong(group -> group.items.size()).sum();
        assertEquals(items, archive.groups.stream().flatMap(group -> group.items.stream()).distinct().count());
    }

    @Test
    public void flipsThroughPages() throws Exception {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("section_hint_shown", true).apply();
        SectionFragment fragment = fragment(start());
        List<Integer> heard = new ArrayList<>();
        // Records every index the fragment reports, to check which page it last announced.
        fragment.pageChangeListener = heard::add;
        // The first load brings 3 items.
        assertEquals(3, fragment.section.items.size());

        flip(fragment.flipLayout, true);
        assertEquals(1, fragment.currentPageIndex);
        // The scrubber's progress follows the current page index.
        assertEquals(1, fragment.scrubber.getProgress());
        // past the end, 3 more items load, with the loading state
        flip(fragment.flipLayout, true);
        // The loading view is the root layout's third child, so this depends on the layout's child
        // order.
        View loading = ((ViewGroup) fragment.getView()).getChildAt(2);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Await.until(() -> fragment.groups.size() > 2);
        assertEquals(View.GONE, loading.getVisibility());
        // the flip past the end asks again only if the first load has already ended
        assertTrue(fragment.section.items.size() >= 6);
        // The flip past the end did not move the page, so the last reported index is still 1.
        assertEquals(Integer.valueOf(1), heard.get(heard.size() - 1));
        // Both pages shown so far must have their first item marked read.
        for (Group group : fragment.groups.subList(0, 2)) {
            assertTrue(group.items.get(0).isRead);
        }
        // within 3 pages of the end, 3 more
        flip(fragment.flipLayout, true);
        // The third flip, within 3 pages of the end, is expected to load 2 more items, to 8.
        Await.until(() -> fragment.section.items.size() == 8);

        // the home-tab hint shows on the first page only, once
        int toasts = ShadowToast.shownToastCount();
        Analytics.instance.trackHint(null, "homeTabHint", null);
        // section screens that earlier tests left open hear it too, each time
        int others = ShadowToast.shownToastCount() - toasts;
        flip(fragment.flipLayout, false);
        flip(fragment.flipLayout, false);
        Await.until(() -> fragment.currentPageIndex == 0);
        Analytics.instance.trackHint(null, "homeTabHint", null);
        Await.until(() -> true);
        // Two hints reach the other screens twice, plus one toast from this fragment now on page
        // 0: toasts + 2 * others + 1.
        assertEquals(toasts + 2 * others + 1, ShadowToast.shownToastCount());
        // past the end of the feed there is nothing to wait for
        flipToEnd(fragment);
        flip(fragment.flipLayout, true);
        // Past the end of the feed nothing loads, so the loading view stays gone.
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** Opens news-1 from the first page and flips the detail screen to news-3, which is on a later page. */
    static DetailActivity detailOnALaterPage(SectionFragment fragment) throws Exception {
        flip(fragment.flipLayout, true);
        // The forward and back flips trigger the second load of 3 items and return to page 0
        // before news-1 is opened.
        flip(fragment.flipLayout, false);
        Await.until(() -> fragment.section.items.size() == 6 && fragment.currentPageIndex == 0);
        SectionPageView first = (SectionPageView) fragment.flipLayout.getPage(0);
        first.findViewWithTag(first.group.items.get(0)).performClick();
        // Builds the detail screen from the intent the click started.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        FlipLayout detailPages = find(detail.findViewById(android.R.id.content), FlipLayout.class);
        // Idles 300 ms so the detail pages are laid out before they are flipped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        flip(detailPages, true);
        Await.until(() -> true);
        flip(detailPages, true);
        Await.until(() -> true);
        // Two forward flips from news-1 land on news-3.
        assertEquals("news-3", ((ItemView) detailPages.getCurrentView().getChild()).getItem().id);
        return detail;
    }

    static void showsNews3(SectionFragment fragment) {
        // news-3 must be on a page past page 0, and the flip layout must show the same page the
        // fragment tracks.
        assertTrue(fragment.currentPageIndex > 0 && fragment.groups.get(fragment.currentPageIndex).items.contains(fragment.section.findItemById("news-3")));
        assertEquals(fragment.currentPageIndex, fragment.flipLayout.getCurrentViewIndex());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void pagesFollowTheDetailScreen() throws Exception {
        SectionFragment fragment = fragment(start());
        detailOnALaterPage(fragment);
        showsNews3(fragment);
    }

    @Test
    public void onAPhonePagesFollowTheDetailScreensResult() throws Exception {
        SectionFragment fragment = fragment(start());
        DetailActivity detail = detailOnALaterPage(fragment);
        // On a phone the section stays on page 0 while the detail screen is open.
        assertEquals(0, fragment.currentPageIndex);
        detail.finish();
        // Hands the detail screen's result back to the section activity, which then moves to
        // news-3's page.
        shadowOf(fragment.getActivity()).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Await.until(() -> true);
        showsNews3(fragment);
    }

    @Test
    public void savedPageComesBackAfterTheProcessWasKilled() throws Exception {
        ActivityController<SectionActivity> controller = start();
        SectionFragment fragment = fragment(controller);
        // page 3 lies past the first load's pages
        while (fragment.currentPageIndex < 3) {
            flip(fragment.flipLayout, true);
            // Waits until a group exists past the current one before the next flip, so each flip
            // has a page to go to.
            Await.until(() -> fragment.groups.size() > fragment.currentPageIndex + 1);
        }
        Bundle saved = new Bundle();
        // Pausing and stopping before saving captures the state as Android would when the app
        // leaves the screen.
        controller.pause().stop().saveInstanceState(saved);
        // a new process, where the user loads again
        FlipboardManager.instance = new FlipboardManager(controller.get());
        SectionFragment restored = fragment(start(Robolectric.buildActivity(SectionActivity.class, controller.getIntent()).setup(saved)));
        Await.until(() -> restored.flipLayout.getCurrentViewIndex() == 3 && restored.currentPageIndex == 3);
    }

    @Test
    public void oneFlipHintOnTheFirstLaunchAndNoHintsOnceLeft() throws Exception {
        ActivityController<SectionActivity> controller = start();
        SectionFragment fragment = fragment(controller);
        // On the first launch a toast tells the user how to flip.
        assertEquals("Swipe up for more", ShadowToast.getTextOfLatestToast());
        flip(fragment.flipLayout, true);
        Await.until(() -> fragment.groups.size() > 2);
        // The first flip leaves no hint popup.
        assertNull(fragment.hintPopup);
        flip(fragment.flipLayout, false);
        Await.until(() -> fragment.currentPageIndex == 0);
        controller.pause().stop().destroy();
        // After the screen is destroyed, this hint has no assertion: the test passes only if the
        // call does not throw.
        Analytics.instance.trackHint(null, "homeTabHint", null);
    }
}
