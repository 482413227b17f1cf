package flipboard;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.DetailActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the stub content server on the sample data and has Robolectric, the
 * app's host here, start the detail screen for a sample item the way the section screen would,
 * then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) throws Exception {
        StubServer.start();
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        Section section = FlipboardManager.instance.user.getSection("news");
        section.fetchNew(true, (String) null, null);
        Await.until(section::hasItems);
        String[] ids = section.items.stream().map(item -> item.id).toArray(String[]::new);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sid", section.meta.remoteid).putExtra("extra_current_item", ids[0]).putExtra("extra_item_ids", ids);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Await.until(() -> true);
        System.out.println("Detail screen for item " + ids[0] + " of section \"" + section.getTitle() + "\":");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "web view loads: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
