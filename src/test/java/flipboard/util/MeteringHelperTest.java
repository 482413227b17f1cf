package flipboard.util;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MeteringHelperTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    static FeedItem item(String id, String service, boolean metered) {
        FeedItem item = new FeedItem("post");
        item.id = id;
        item.contentService = service;
        item.meteringEnabled = metered;
        return item;
    }

    @Test
    public void accessTypeAtAndPastTheLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Await.until(() -> FlipboardManager.instance.getConfigService("partner") != null);
        // the sample config allows 3 partner articles
        for (int i = 1; i <= 3; i++) {
            FeedItem item = item("p" + i, "partner", true);
            assertEquals(MeteringHelper$AccessType.COUNTED, MeteringHelper.getAccessType(context, item));
            MeteringHelper.recordItemOpened(context, item);
            MeteringHelper.recordItemOpened(context, item);
            assertEquals(i, MeteringHelper.getArticleCount(context, "partner"));
        }
        // at the limit: a new article is blocked and opening it counts nothing; counted ones stay open
        FeedItem fourth = item("p4", "partner", true);
        assertEquals(MeteringHelper$AccessType.NONE, MeteringHelper.getAccessType(context, fourth));
        MeteringHelper.recordItemOpened(context, fourth);
        assertEquals(3, MeteringHelper.getArticleCount(context, "partner"));
        assertEquals(MeteringHelper$AccessType.FULL, MeteringHelper.getAccessType(context, item("p2", "partner", true)));
        // past the limit (a count above it, as after a lower limit in a new config)
        MeteringHelper.getPrefs(context).edit().putInt("count_partner", 5).apply();
        assertEquals(MeteringHelper$AccessType.NONE, MeteringHelper.getAccessType(context, fourth));
        // a service the config does not know gives nothing free
        assertEquals(MeteringHelper$AccessType.NONE, MeteringHelper.getAccessType(context, item("x1", "unknown", true)));
    }
}
