package flipboard.service;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FLAdManagerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void adsKeepTheirSpacing() throws Exception {
        FeedItem item = new FeedItem("post");
        item.id = "spacing-item";
        FLAdManager manager = FLAdManager.create("news", item);
        List<Ad> received = new CopyOnWriteArrayList<>();
        manager.addObserver((sender, message, ad) -> received.add(ad));

        // page 0 comes right after an ad elsewhere: no ad is asked for it
        manager.start(0, 0);
        manager.onPageShown(0, null, 0);
        manager.onPageShown(0, null, 0);
        assertEquals(1, manager.pagesSinceLastAd);
        manager.prepareForPage(1);
        Await.until(() -> received.size() == 1);
        assertEquals(1, received.get(0).getPage());
        assertEquals(1, asked());

        // the ad is handed out only once page 1 is shown as the second page since the last ad, and only once
        assertNull(manager.getAdForPage(1, null));
        manager.onPageShown(1, null, 0);
        AdProvider provider = manager.getAdForPage(1, null);
        assertNotNull(provider.asset);
        assertEquals(0, manager.pagesSinceLastAd);
        assertNull(manager.getAdForPage(1, null));

        // a page shown with its ad restarts the count
        manager.onPageShown(2, null, 0);
        manager.onPageShown(3, provider.ad, 0);
        assertEquals(0, manager.pagesSinceLastAd);
    }

    /** The ad requests the stub got for the test's item. */
    static int asked() throws Exception {
        return StubServer.posted("/ads").split("spacing-item", -1).length - 1;
    }
}
