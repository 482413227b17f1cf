/*
 * Robolectric tests of the detail screen on a metered partner section, on ads placed inside a
 * flipmag item, and on per-page and tablet toolbars. Section loading, opening by intent and view
 * search are statically imported from DetailActivityTest. openItem, waitForNeighbours, flipNext
 * and sharedTitle are small helpers built on them, and the drags of DetailNavigationTest move
 * through pages. The metering tests walk a four-item partner section: each article opened is
 * counted against an allowance of three. Pages past the count become interstitials, and once the
 * allowance is used they become a roadblock. The count carries over from one launch to the next
 * within a test.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import flipboard.app.R;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Await;
import flipboard.testing.StubServer;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;

import static flipboard.activities.DetailActivityTest.content;
import static flipboard.activities.DetailActivityTest.find;
import static flipboard.activities.DetailActivityTest.loadedSection;
import static flipboard.activities.DetailActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityPartnerAdsToolbarTest {
    /**
     * The partner section's four items in order, passed as the sibling ids; with an allowance of
     * three, partner-4 is the item the roadblock is checked on.
     */
    static final String[] PARTNER_IDS = {"partner-1", "partner-2", "partner-3", "partner-4"};

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class; every test's section loading fetches from it.
        StubServer.start();
    }

    /**
     * Only the sibling ids vary; with none given, the varargs extra is an empty array rather than
     * null.
     */
    static ActivityController<DetailActivity> openItem(String sid, String id, String... ids) {
        return open(new Intent().putExtra("sid", sid).putExtra("extra_current_item", id).putExtra("extra_item_ids", ids));
    }

    /** Lets the neighbour pages be inserted (300 ms after the start). */
    static void waitForNeighbours() throws Exception {
        // No real time passes: the paused main looper runs the tasks that fall due within the next
        // 300 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> true);
    }

    /** Drags the flip view up, a flip to the next page, and returns the page then shown. */
    static View flipNext(DetailActivity activity) throws Exception {
        FlipLayout flipView = activity.flipView;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and x; y goes 400, 300, 100, a 300-pixel upward
        // drag that ends with the finger lifted.
        flipView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        flipView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        flipView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        Await.until(() -> true);
        // Nothing here checks that a flip happened; callers test the type of the returned page
        // instead.
        return flipView.getPage(flipView.getCurrentViewIndex());
    }

    static String sharedTitle(DetailActivity activity) {
        // The share starts a chooser whose EXTRA_INTENT holds the shared intent, and its subject
        // is the title; getNextStartedActivity also removes that intent from the shadow's queue,
        // so each share is read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void meteredItemsShowInterstitialsThenOnlyTheRoadblock() throws Exception {
        // The section is kept so partner-2's item can be looked up for the access check below.
        Section section = loadedSection("partner-news");
        // Opening waits until the partner config service is loaded, so the metering below runs
        // with it present.
        Await.until(() -> FlipboardManager.instance.getConfigService("partner") != null);
        ActivityController<DetailActivity> controller = openItem("partner-news", "partner-1", PARTNER_IDS);
        DetailActivity activity = controller.get();
        // Opening partner-1 counts it already: the count is 1 right after setup.
        assertEquals(1, MeteringHelper.getArticleCount(activity, "partner"));
        waitForNeighbours();
        // The cast fails unless the page after partner-1 is an interstitial instead of partner-2's
        // article.
        Interstitial interstitial = (Interstitial) flipNext(activity);
        assertEquals("Partner story two", interstitial.titleView.getText().toString());
        assertEquals("Partner News", interstitial.sectionTitleView.getText().toString());
        // The meter text shows the count so far, 1, against the allowance, 3; partner-2 itself is
        // not counted yet.
        assertEquals("You have read 1 of 3 free articles from Partner News", interstitial.meterTextView.getText().toString());
        assertEquals("Sign in to Partner News", interstitial.signInLink.getText().toString());
        // the partner's sign-in is a stand-in: nothing changes
        interstitial.signInLink.performClick();
        // After the sign-in tap, partner-2's access type is still COUNTED.
        assertEquals(MeteringHelper$AccessType.COUNTED, MeteringHelper.getAccessType(activity, section.findItemById("partner-2")));

        // Flipping on from the interstitial shows partner-2's article and counts it, so 1 becomes
        // 2.
        assertTrue(flipNext(activity) instanceof WebDetailView);
        assertEquals(2, MeteringHelper.getArticleCount(activity, "partner"));
        // the stale interstitial was dropped
        assertTrue(activity.flipView.getPage(activity.flipView.getCurrentViewIndex() - 1) instanceof WebDetailView);
        // partner-3 comes as an interstitial again, because the count, 2, is still below 3.
        assertTrue(flipNext(activity) instanceof Interstitial);
        // Pausing while an interstitial is shown finishes the activity.
        controller.pause();
        assertTrue(activity.isFinishing());

        // a later launch goes on with the same meter: the third article is the last one
        ActivityController<DetailActivity> second = openItem("partner-news", "partner-3", PARTNER_IDS);
        // The count is read through the first, already finished activity, yet it includes the
        // article this second launch opened, so it is not held per activity: 2 plus partner-3
        // gives 3.
        assertEquals(3, MeteringHelper.getArticleCount(activity, "partner"));
        waitForNeighbours();
        // With 3 of 3 used, the next page is the roadblock instead of an interstitial.
        assertTrue(flipNext(second.get()) instanceof RoadBlock);
        second.pause();
        assertTrue(second.get().isFinishing());

        // No sibling ids: the item opened directly is blocked, so the content holds a roadblock
        // and no web view, and the count stays at 3.
        DetailActivity blocked = openItem("partner-news", "partner-4").get();
        assertTrue(find(content(blocked), RoadBlock.class) != null);
        assertNull(find(content(blocked), WebDetailView.class));
        assertEquals(3, MeteringHelper.getArticleCount(blocked, "partner"));
    }

    @Test
    public void flippingBackAndForthNeverPassesTheMeter() throws Exception {
        loadedSection("partner-news");
        Await.until(() -> FlipboardManager.instance.getConfigService("partner") != null);
        // This first launch opens partner-4 and takes one article of the allowance, and the
        // partner-2 launch below takes a second, which leaves one.
        openItem("partner-news", "partner-4");
        DetailActivity activity = openItem("partner-news", "partner-2", "partner-1", "partner-2", "partner-3").get();
        waitForNeighbours();
        // onto partner-3's interstitial, back to partner-1 (3 of 3), then forward to partner-3
        for (int dy : new int[]{-300, 300, 300, 300, -300, -300}) {
            // A negative dy drags up to the next page and a positive one drags down to the
            // previous; the fourth drag starts on partner-1, the first of the sibling ids.
            DetailNavigationTest.drag(activity.flipView, dy);
        }
        // partner-2 is passed twice without a second count; the count stops at 3, and partner-3 is
        // shown as the roadblock.
        assertEquals(3, MeteringHelper.getArticleCount(activity, "partner"));
        assertTrue(activity.flipView.getPage(activity.flipView.getCurrentViewIndex()) instanceof RoadBlock);
    }

    @Test
    public void adIsPlacedInTheFlipmagAndSpacingGoesBack() throws Exception {
        loadedSection("news");
        ActivityController<DetailActivity> controller = open(new Intent().putExtra("sid", "news")
                .putExtra("extra_current_item", "news-7").putExtra("pages_since_last_ad", 5));
        DetailActivity activity = controller.get();
        FlipmagDetailView flipmag = find(content(activity), FlipmagDetailView.class);
        // adPageViews is indexed by flipmag page, and slot 0 fills only when the ad arrives, hence
        // the wait.
        Await.until(() -> flipmag.adPageViews.get(0) != null);
        AdItemView ad = (AdItemView) flipmag.adPageViews.get(0);
        // The ad view is placed directly in the flipmag view, not on a page of its own.
        assertSame(flipmag, ad.getParent());
        Await.until(() -> ((ImageView) ad.findViewById(R.id.ad_image)).getDrawable() != null);
        // The ad request posted to /ads names the item being shown.
        assertTrue(StubServer.posted("/ads").contains("\"item\":\"news-7\""));

        // back on the page, its ad is counted: the spacing starts again from 0
        controller.pause().resume();
        Await.until(() -> activity.pagesSinceLastAd == 0);
        activity.finish();
        // A default of -1 makes a missing extra fail, because 0 is the value expected.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("pages_since_last_ad", -1));
    }

    @Test
    public void flipmagPageTurnsAreFlipsAndAdsShowAtTheirPage() throws Exception {
        FeedItem mag = loadedSection("news").findItemById("news-7");
        // Five placeholder posts fix the flipmag's page count, so the indexes checked below are
        // known.
        mag.items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            mag.items.add(new FeedItem("post"));
        }
        ActivityController<DetailActivity> controller = open(new Intent().putExtra("sid", "news")
                .putExtra("extra_current_item", "news-7").putExtra("pages_since_last_ad", 5));
        FlipmagDetailView flipmag = find(content(controller.get()), FlipmagDetailView.class);
        Await.until(() -> flipmag.adPageViews.get(0) != null);
        // [*AD, page 1 .. page 5]; two pages on, the ad for page 3 is asked for, and shown on arrival
        for (int i = 0; i < 3; i++) {
            // Three upward drags move the flipmag from index 0 to index 3.
            DetailNavigationTest.drag(controller.get().flipView, -300);
        }
        Await.until(() -> flipmag.adPageViews.get(3) != null);
        // The flipmag now shows index 3, the page whose ad was awaited, and that ad is visible.
        assertEquals(3, flipmag.getCurrentViewIndex());
        assertEquals(View.VISIBLE, flipmag.adPageViews.get(3).getVisibility());
        // the item's flips, for its item/viewed event
        assertEquals(4, controller.get().flipsOnItem);
    }

    @Test
    public void eachPageToolbarRunsItsItemsActions() throws Exception {
        Section section = loadedSection("news");
        // Only news-2 and news-8 are siblings, so before the neighbours are added news-2 is page
        // 0.
        DetailActivity activity = openItem("news", "news-2", "news-2", "news-8").get();
        // The toolbar is found inside the page view, so each page carries its own.
        FLToolbar toolbar = find(activity.flipView.getPage(0), FLToolbar.class);
        assertEquals("Rain expected all week", toolbar.getTitle().toString());
        // performIdentifierAction returns true once the like is handled; the item is marked liked
        // at once, while the post to /like comes later and is awaited.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_like, 0));
        assertTrue(section.findItemById("news-2").isLiked);
        Await.until(() -> StubServer.posted("/like").contains("news-2"));

        waitForNeighbours();
        FLToolbar next = find(flipNext(activity), FLToolbar.class);
        assertEquals("Local team wins the cup", next.getTitle().toString());
        // news-8's toolbar has no like item, yet its share works.
        assertNull(next.getMenu().findItem(R.id.menu_like));
        assertTrue(next.getMenu().performIdentifierAction(R.id.menu_share, 0));
        // The shared subject is the title of the page shown, not of the first item.
        assertEquals("Local team wins the cup", sharedTitle(activity));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSocialBarBindsTheAlbumAndGoesBackToTheSection() throws Exception {
        Section section = loadedSection("news");
        loadedSection("partner-news");
        // This base intent opens part news-6-a of the album news-6 and is reused below without the
        // origin section.
        Intent intent = new Intent().putExtra("sid", "news").putExtra("extra_current_item", "news-6-a")
                .putExtra("extra_item_ids", new String[]{"news-6-a", "news-6-b"}).putExtra("launched_by_sstream", true);
        // The origin section is put on a copy, so the original intent stays without it for the
        // second launch.
        DetailActivity activity = open(new Intent(intent).putExtra("extra_origin_section_id", "partner-news")).get();
        SocialBarTablet bar = find(content(activity), SocialBarTablet.class);
        FeedItem album = section.findItemById("news-6");
        // The bar is bound to the album item itself, not to the part that was opened.
        assertSame(album, bar.item);
        assertEquals("Photos of the week", bar.toolbar.getTitle().toString());
        assertTrue(bar.toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0));
        assertEquals("Photos of the week", sharedTitle(activity));

        Button back = bar.findViewById(R.id.back_to_flipboard_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back button takes the origin section's title.
        assertEquals("Partner News", back.getText().toString());
        // The tap finishes the screen and starts SectionActivity for the origin section id.
        back.performClick();
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("partner-news", opened.getStringExtra("sid"));

        // This launch has no origin section; the title extra sets the button text on its own.
        DetailActivity titled = open(intent.putExtra("extra_flipboard_button_title", "Back to partner")).get();
        Button titledBack = find(content(titled), SocialBarTablet.class).findViewById(R.id.back_to_flipboard_button);
        assertEquals("Back to partner", titledBack.getText().toString());
    }
}
