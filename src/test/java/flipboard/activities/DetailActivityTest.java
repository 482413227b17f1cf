/*
 * Robolectric tests that open the detail screen straight from intents, plus helpers that the other
 * detail test classes import statically. loadedSection waits for the user setup and then fetches a
 * section from the stub server page by page until it reports its end. open builds and sets up a
 * DetailActivity for an intent, find searches a view tree, and content returns the activity's
 * content root. The tests check the detail view each kind of item gets and that an unknown item
 * finishes the screen with an unwanted event. They also check opening by URL, by HTML and by image
 * URL, including saving an image.
 */
package flipboard.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import android.os.Environment;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The user's "news" section, loaded from the stub to its end. */
    public static Section loadedSection(String sid) throws Exception {
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        Section section = FlipboardManager.instance.user.getSection(sid);
        // fetchNew starts from the section's first page; hasItems then waits for it to arrive.
        section.fetchNew(true, (String) null, null);
        Await.until(section::hasItems);
        while (!section.isAtEnd()) {
            // count is the size before this round; a round ends when the items grew or the end was
            // reached, so a fetch that adds nothing but reaches the end still ends the loop.
            int count = section.items.size();
            // A fetch asked for while the last one is still finishing is dropped: ask until one runs.
            Await.until(() -> {
                section.fetchMore(true, null, null);
                return section.items.size() > count || section.isAtEnd();
            });
        }
        return section;
    }

    public static ActivityController<DetailActivity> open(Intent intent) {
        // setClass fills in the target, so callers pass only extras; setup drives the activity
        // through create, start and resume before the controller is returned.
        intent.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the view is tested before its children, and the first match in child
        // order wins; null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View content(DetailActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void opensEachKindOfItemInItsDetailView() throws Exception {
        Section section = loadedSection("news");
        // Each item id paired with the detail view class its kind of item gets.
        Object[][] cases = {{"news-1", WebDetailView.class}, {"news-3", RssDetailView.class},
                {"news-4", ImageDetailView.class}, {"news-5", VideoDetailView.class}, {"news-7", FlipmagDetailView.class}};
        for (Object[] c : cases) {
            DetailActivity activity = open(new Intent().putExtra("sid", "news").putExtra("extra_current_item", (String) c[0])).get();
            // The table's class entry is cast unchecked to a View class for find.
            assertTrue(c[0] + " shows " + c[1], find(content(activity), (Class<? extends View>) c[1]) != null);
        }
        FeedItem web = section.findItemById("news-1");
        // A separate open of news-1, made to reach its web view.
        WebView webView = find(content(open(new Intent().putExtra("sid", "news").putExtra("extra_current_item", "news-1")).get()), WebView.class);
        // The web view loads the item's sourceURL, and opening the item marks it read.
        assertEquals(web.sourceURL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(web.isRead);
        // Both posts come later; the wait holds until news-1 appears in the usage log and in the
        // read log.
        Await.until(() -> StubServer.posted("/usage").contains("\"news-1\"") && StubServer.posted("/read").contains("news-1"));
        assertTrue(StubServer.posted("/usage").contains("\"enter\""));
    }

    @Test
    public void unknownItemFinishesWithUnwantedEvent() throws Exception {
        loadedSection("news");
        // The section has no item with this id, so the activity finishes during setup.
        DetailActivity activity = open(new Intent().putExtra("sid", "news").putExtra("extra_current_item", "nope")).get();
        assertTrue(activity.isFinishing());
        Await.until(() -> StubServer.posted("/usage").contains("DetailActivity_item_null"));
    }

    @Test
    public void opensUrlImageAndHtmlDirectly() throws Exception {
        // The config comes from the server later, and the terms URL is needed before opening.
        Await.until(() -> FlipboardManager.instance.getConfig().TermsOfUseURLString != null);
        String terms = FlipboardManager.instance.getConfig().TermsOfUseURLString;
        ActivityController<DetailActivity> controller = open(new Intent().putExtra("detail_open_url", terms).putExtra("use_wide_viewport", true));
        assertEquals(terms, shadowOf(find(content(controller.get()), WebView.class)).getLastLoadedUrl());
        controller.destroy();
        // After destroy the usage log must show enter and then exit, each followed by tos; the
        // (?s) flag lets .* cross line breaks.
        Await.until(() -> StubServer.posted("/usage").matches("(?s).*\"enter\".*\"tos\".*\"exit\".*\"tos\".*"));

        String html = "<p>hello</p>";
        // With flipmag_show_html the HTML string is loaded as data, and the URL extra is
        // about:blank.
        WebView htmlView = find(content(open(new Intent().putExtra("detail_open_url", "about:blank").putExtra("flipmag_show_html", html)).get()), WebView.class);
        assertEquals(html, shadowOf(htmlView).getLastLoadData().data);

        // StubServer.start's return value is used as the server's base URL.
        String imageUrl = StubServer.start() + "/files/photo.png";
        DetailActivity activity = open(new Intent().putExtra("detail_image_url", imageUrl).putExtra("sid", "news")).get();
        assertTrue(find(content(activity), ImageDetailView.class) != null);
        FLToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_save_image, 0));
        // The image is saved to the app's external pictures directory under the last segment of
        // its URL path, photo.png here.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.png");
        Await.until(() -> saved.length() > 0);
        // a URL without a file name
        DetailActivity noName = open(new Intent().putExtra("detail_image_url", StubServer.start() + "/?img=1").putExtra("sid", "news")).get();
        assertTrue(noName.<FLToolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_save_image, 0));
        // A URL whose path ends without a file name makes the save fail with a toast.
        Await.until(() -> "Could not save the image".equals(ShadowToast.getTextOfLatestToast()));
    }
}
