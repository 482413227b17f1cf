/*
 * Robolectric tests of moving between the detail screen's pages and of its lifecycle. item builds
 * the opening intent, idle and drag advance the main looper and the flip view, and pages renders
 * the flip view as item ids with the current one starred. usage reads the usage log posted to the
 * stub server and returns the data maps of matching events. The tests cover neighbour insertion
 * and the page window, and the result handed back on finish. They also cover recreation, the
 * time-spent bounds, full-screen image and video, and tablet share, close and pinch. The rest
 * check back handling, orientation, and sections fetched fresh when an item is opened.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.SectionPageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static flipboard.activities.DetailActivityTest.content;
import static flipboard.activities.DetailActivityTest.find;
import static flipboard.activities.DetailActivityTest.loadedSection;
import static flipboard.activities.DetailActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailNavigationTest {
    /**
     * The sibling order the drags walk through; news-8 sits between news-3 and news-4.
     */
    static final String[] IDS = {"news-1", "news-2", "news-3", "news-8", "news-4", "news-5"};
    /**
     * 12 * 3600 * 1000 = 43,200,000 ms, which fits in an int.
     */
    static final int HOURS_12 = 12 * 3600 * 1000;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    static Intent item(String sid, String id, String... ids) {
        // With no ids the extra is put as null, unlike openItem in the partner tests, which passes
        // an empty array.
        return new Intent().putExtra("sid", sid).putExtra("extra_current_item", id).putExtra("extra_item_ids", ids.length > 0 ? ids : null);
    }

    static void idle(long ms) {
        // Only the main looper's fake clock moves by ms, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A vertical drag by dy pixels: down, two moves, up. */
    static void drag(View view, float dy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // y is 300 + dy * min(i, 2) / 2: for dy -300 that gives 300, 150, 0, 0, so the second
            // move and the up both sit at the full distance.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, 300 + dy * Math.min(i, 2) / 2, 0));
        }
        // Runs the looper's pending tasks so the flip's effects are in place before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pages' item ids, the current one starred. */
    static String pages(FlipLayout flip) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < flip.getNumberOfPages(); i++) {
            // Every page must be an ItemView or the cast throws.
            ids.add((i == flip.getCurrentViewIndex() ? "*" : "") + ((ItemView) flip.getPage(i)).getItem().id);
        }
        return String.join(" ", ids);
    }

    /** The data of the usage events with this action and item id (or type), once there are count. */
    static List<Map<String, Object>> usage(String action, String id, int count) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        Await.until(() -> {
            found.clear();
            // The growing log is parsed again on each poll, and found is cleared first so earlier
            // rounds leave no duplicates; a match on type is how unwanted events are found.
            for (Map<String, Map<String, Object>> e : new Gson().fromJson(StubServer.posted("/usage"), Map[].class)) {
                if (action.equals(e.get("action")) && (id.equals(e.get("data").get("item_id")) || id.equals(e.get("data").get("type")))) {
                    found.add(e.get("data"));
                }
            }
            // With count 0 this returns at once; tests use the size returned as a baseline index,
            // since earlier tests' events stay in the log.
            return found.size() >= count;
        });
        return found;
    }

    @Test
    public void flipsBetweenSiblingItemsAndFinishesWithTheResult() throws Exception {
        Section section = loadedSection("news");
        int viewed = usage("viewed", "news-2", 0).size();
        DetailActivity a = open(item("news", "news-2", "news-1", "news-2", "news-8", "news-7")).get();
        FlipLayout flip = a.flipView;
        // Right after opening, only the current item is a page; after 300 ms its neighbours on
        // both sides have been added.
        assertEquals("*news-2", pages(flip));
        idle(300);
        assertEquals("news-1 *news-2 news-8", pages(flip));
        // Together with the 300 ms before, 2300 ms pass on news-2, the lower bound of its
        // time_spent.
        idle(2000);
        drag(flip, -300);
        // Moving to news-8 adds news-7 after it and keeps news-1, so no page is dropped here.
        assertEquals("news-1 news-2 *news-8 news-7", pages(flip));
        assertTrue(section.findItemById("news-8").isRead);
        Map<String, Object> v = usage("viewed", "news-2", viewed + 1).get(viewed);
        // Gson reads JSON numbers into a Map as Double, hence 1.0.
        assertEquals(1.0, v.get("flip_count"));
        assertTrue((Double) v.get("time_spent") >= 2300);
        usage("enter", "news-8", 1);
        drag(flip, -300);
        drag(flip, -300);
        drag(flip, 300);
        assertEquals(1.0, usage("viewed", "news-7", 1).get(0).get("page_num"));
        drag(flip, -300);
        a.finish();
        assertEquals(3, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(5, result.getIntExtra("usage_intent_extra_flipcount", 0));
        assertEquals("news-7", result.getStringExtra("extra_result_item_id"));
        // news-7, the last page shown, is a flipmag, and the result flags that along with the ad
        // spacing.
        assertTrue(result.getBooleanExtra("extra_result_is_flipmag", false) && result.hasExtra("pages_since_last_ad"));
    }

    @Test
    public void insertsNearTheEndsAndDropsTheFarthestPage() throws Exception {
        loadedSection("news");
        DetailActivity a = open(item("news", "news-3", IDS)).get();
        // the window of a small heap or a metered section
        a.maxInsertedPages = 3;
        a.nearEndPageThreshold = 1;
        idle(300);
        // Pages after each drag, starting at news-3: four up, then two down. With at most 3 pages,
        // adding news-4 drops news-2 and adding news-5 drops news-3. At news-5, the last id, the
        // fourth drag up changes nothing. Going down to news-8 brings back news-3 and drops
        // news-5.
        String[] expected = {"news-3 *news-8 news-4", "news-8 *news-4 news-5", "news-8 news-4 *news-5", "news-8 news-4 *news-5",
                "news-8 *news-4 news-5", "news-3 *news-8 news-4"};
        for (int i = 0; i < expected.length; i++) {
            drag(a.flipView, i < 4 ? -300 : 300);
            assertEquals(expected[i], pages(a.flipView));
        }
    }

    @Test
    public void recreatedActivityComesBackToItsItem() throws Exception {
        Section section = loadedSection("news");
        ActivityController<DetailActivity> c = open(item("news", "news-2", IDS));
        idle(300);
        // Two drags up from news-2 reach news-8.
        drag(c.get().flipView, -300);
        drag(c.get().flipView, -300);
        // a refresh leaves only the first page of items, without news-8
        section.fetchNew(true, (String) null, null);
        Await.until(() -> section.findItemById("news-8") == null);
        // recreate rebuilds the activity from its saved state; it comes back to news-8 alone and
        // fetches it into the section again.
        DetailActivity a = c.recreate().get();
        assertEquals("*news-8", pages(a.flipView));
        assertNotNull(section.findItemById("news-8"));
        a.finish();
        // The flip count survives recreation: two drags give 3, and a single item with no drags
        // gives 1.
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("usage_intent_extra_flipcount", 0));

        DetailActivity single = open(item("news", "news-1")).recreate().get();
        single.finish();
        assertEquals(1, shadowOf(single).getResultIntent().getIntExtra("usage_intent_extra_flipcount", 0));
    }

    @Test
    public void timeSpentIsBoundedAndCountedOnce() throws Exception {
        loadedSection("news");
        // Baselines for each event list, since earlier tests post events too.
        int n1 = usage("viewed", "news-1", 0).size(), n2 = usage("viewed", "news-2", 0).size(), n3 = usage("viewed", "news-3", 0).size();
        int invalid = usage("unwanted", "invalid_time_spent_on_item_viewed", 0).size();
        ActivityController<DetailActivity> c = open(item("news", "news-1", IDS));
        DetailActivity a = c.get();
        // Just under 12 hours on news-1; its viewed event reports that time, within 99 ms.
        idle(HOURS_12 - 100);
        drag(a.flipView, -300);
        assertEquals(HOURS_12 - 100, (Double) usage("viewed", "news-1", n1 + 1).get(n1).get("time_spent"), 99);
        // Back to news-1, then more than 12 hours pass on it before the next drag.
        drag(a.flipView, 300);
        usage("viewed", "news-2", n2 + 1);
        idle(HOURS_12 + 1);
        drag(a.flipView, -300);
        // Time over 12 hours is left out of the viewed event, and an unwanted
        // invalid_time_spent_on_item_viewed event is posted instead.
        assertFalse(usage("viewed", "news-1", n1 + 2).get(n1 + 1).containsKey("time_spent"));
        usage("unwanted", "invalid_time_spent_on_item_viewed", invalid + 1);
        // A resume time 1 s in the future makes the elapsed time negative, which is likewise left
        // out and reported.
        a.resumeTime = SystemClock.elapsedRealtime() + 1000;
        drag(a.flipView, -300);
        assertFalse(usage("viewed", "news-2", n2 + 2).get(n2 + 1).containsKey("time_spent"));
        usage("unwanted", "invalid_time_spent_on_item_viewed", invalid + 2);

        // 4000 ms on news-3 before the pause count; the 60 s while paused do not, so the event
        // sent during stop and destroy shows about 4000.
        idle(4000);
        c.pause();
        idle(60000);
        c.stop().destroy();
        assertEquals(4000, (Double) usage("viewed", "news-3", n3 + 1).get(n3).get("time_spent"), 99);
    }

    @Test
    public void tappedImageOpensFullScreenAndItsResultIsAdded() throws Exception {
        Section section = loadedSection("news");
        DetailActivity a = open(item("news", "news-4")).get();
        find(content(a), FLImageView.class).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The image tap starts the full-screen screen for a result.
        assertEquals(101, started.requestCode);
        // a second tap while the image screen opens opens nothing
        find(content(a), FLImageView.class).performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The started intent is fed to a DetailActivityStayOnRotation to play the full-screen
        // screen.
        ActivityController<DetailActivityStayOnRotation> imageScreen = Robolectric.buildActivity(DetailActivityStayOnRotation.class, started.intent).setup();
        DetailActivity image = imageScreen.get();
        assertEquals(section.findItemById("news-4"), find(content(image), ImageDetailView.class).getItem());
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange keeps the same instance instead of recreating it.
        assertSame(image, imageScreen.configurationChange().get());
        image.finish();
        Intent childResult = shadowOf(image).getResultIntent();
        // The child's result is handed back; its flips and active time are added, giving a flip
        // count of 2 and an active time no lower than the child's.
        shadowOf(a).receiveResult(started.intent, 3, childResult);
        a.finish();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(2, result.getIntExtra("usage_intent_extra_flipcount", 0));
        assertTrue(result.getLongExtra("extra_result_active_time", 0) >= childResult.getLongExtra("extra_result_active_time", 1));

        FeedItem clip = section.findItemById("news-5");
        clip.videoService = "youtube";
        // YouTube as the service plus a v= query on the site URL; without the app the tap opens
        // that URL with ACTION_VIEW.
        clip.videoSiteURL += "?v=abc";
        DetailActivity video = open(item("news", "news-5")).get();
        find(content(video), FLImageView.class).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(clip.videoSiteURL, play.getDataString());
        // with the YouTube app on the device, its player
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // Once the package is installed in the shadow package manager, the tap starts the in-app
        // player with abc, the id from the v= parameter.
        shadowOf(video.getPackageManager()).installPackage(youTube);
        find(content(video), FLImageView.class).performClick();
        assertEquals("abc", shadowOf(video).getNextStartedActivityForResult().intent.getStringExtra("youtube_video_id"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSharesAndClosesByCornerOrPinch() throws Exception {
        loadedSection("news");
        DetailActivity a = open(item("news", "news-4", IDS)).get();
        // The tablet layout has its own share and close-corner buttons.
        a.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sunset over the bay", share.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.close_corner).performClick();
        assertTrue(a.isFinishing());

        // the section page that opens an item leaves a picture of itself for the pinch
        View sections = Robolectric.buildActivity(SectionActivity.class).setup().get().findViewById(android.R.id.content);
        Await.until(() -> find(sections, SectionPageView.class) != null);
        SectionPageView page = find(sections, SectionPageView.class);
        page.findViewWithTag(page.group.items.get(0)).performClick();
        // Tapping an item on the section page stores a bitmap in the static transitionBitmap,
        // which the next detail screen uses.
        Bitmap shot = DetailActivity.transitionBitmap;
        DetailActivity b = open(item("news", "news-1", IDS).putExtra("extra_opened_from_section_fragment", true)).get();
        // Fingers spreading from 500 to 551 px set the screenshot as the root background and leave
        // the screen open.
        pinch(b, 500, 551);
        assertSame(shot, ((BitmapDrawable) b.getContentRootView().getBackground()).getBitmap());
        assertFalse(b.isFinishing());
        pinch(b, 500, 250);
        // 250 / 500 = 0.5: the content's first child is scaled by the ratio of the finger
        // distances, and the pinch in finishes with a fade-out.
        assertEquals(0.5f, ((ViewGroup) b.getContentRootView()).getChildAt(0).getScaleX(), 0.01);
        assertTrue(b.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(b).getPendingTransitionExitAnimationResourceId());
    }

    /** A finger lands, a second lands from px away, they move to px apart, the second lifts. */
    static void pinch(DetailActivity activity, float from, float to) {
        // The first pointer stays at the origin, so the spread equals the second pointer's y.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Each event carries both pointers, with the second one at from on landing and at to on
        // the move and the lift.
        for (int action : new int[]{MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_2_UP}) {
            coords[1].y = action == MotionEvent.ACTION_POINTER_2_DOWN ? from : to;
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void backGoesThroughWebHistoryThenFragmentsThenCloses() throws Exception {
        loadedSection("news");
        DetailActivity a = open(item("news", "news-1", IDS)).get();
        WebView web = find(a.flipView.getPage(0), WebView.class);
        // Loading a second page gives the web view history to go back through.
        web.loadUrl(StubServer.start() + "/files/other.html");
        a.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack("f").commit();
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        // The first back goes back in the web view, which then has no more history, and leaves the
        // fragment in place.
        assertFalse(web.canGoBack());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("f"));
        // The second back pops the fragment.
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("f"));
        // The screen consumes a trackball move.
        assertTrue(a.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5, 0)));
        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("flipmag://page")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // With web history and back stack both empty, back finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void orientationFollowsTheItem() throws Exception {
        loadedSection("news");
        // On a tablet a web item keeps the user's orientation and a flipmag leaves it unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, open(item("news", "news-1")).get().getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, open(item("news", "news-7")).get().getRequestedOrientation());
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTT");
        // With the manufacturer and model set above, a flipmag is forced to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open(item("news", "news-7")).get().getRequestedOrientation());
    }

    /** Opens an item to be fetched with the section; "weekend" is added new, as a tapped section link adds it. */
    static DetailActivity openFresh(String sid, String id) throws Exception {
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        // A new weekend section is added on each call; section_fetch_new makes the screen fetch
        // the section before showing the item.
        FlipboardManager.instance.user.addSection(new Section("weekend", null, null, null, false));
        return open(item(sid, id).putExtra("section_fetch_new", true)).get();
    }

    @Test
    public void waitsForAFreshSectionThenShowsItsFlipmag() throws Exception {
        DetailActivity a = openFresh("weekend", "weekend-1");
        // loadingView exists while the fetch runs; the flip view appears once the item has
        // arrived.
        assertNotNull(a.loadingView);
        Await.until(() -> find(content(a), FlipLayout.class) != null);
        assertNotNull(find(a.flipView, FlipmagDetailView.class));

        // An unknown section finishes the screen and posts an unwanted
        // DetailActivity_section_null_from_sstream event.
        assertTrue(openFresh("nowhere", "x").isFinishing());
        usage("unwanted", "DetailActivity_section_null_from_sstream", 1);
    }

    @Test
    public void freshSectionReopensAnAlbum() throws Exception {
        DetailActivity album = openFresh("weekend", "weekend-2");
        Await.until(album::isFinishing);
        // weekend-2 is an album: the screen finishes and starts again on its first part, with all
        // of its parts as siblings.
        Intent reopened = shadowOf(album).getNextStartedActivity();
        assertEquals("weekend-2-a", reopened.getStringExtra("extra_current_item"));
        assertArrayEquals(new String[]{"weekend-2-a", "weekend-2-b"}, reopened.getStringArrayExtra("extra_item_ids"));
    }

    @Test
    public void retriesAMissingItemFortyTimesThenStopsLoading() throws Exception {
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        AtomicInteger updates = new AtomicInteger();
        // Counts each END_UPDATE the news section sends, one for each fetch that ends.
        FlipboardManager.instance.user.getSection("news").addObserver((s, message, data) -> {
            if (message == Section$Message.END_UPDATE) {
                updates.incrementAndGet();
            }
        });
        // news-8 is not on the section's first page
        DetailActivity a = open(item("news", "news-8").putExtra("section_fetch_new", true)).get();
        View progress = a.loadingView.findViewById(R.id.loading_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Polls in 50 ms steps of the fake clock until the progress indicator is hidden.
        Await.until(() -> {
            idle(50);
            return progress.getVisibility() == View.GONE;
        });
        // Extra fake and real time let any late fetch finish, so a count of exactly 40 shows that
        // the retries stopped.
        idle(500);
        Thread.sleep(200);
        assertEquals(40, updates.get());
        // The text indicator is hidden too, yet the LoadingView stays in the content.
        assertEquals(View.GONE, a.loadingView.findViewById(R.id.loading_indicator_with_text).getVisibility());
        assertNotNull(find(content(a), LoadingView.class));
    }
}
