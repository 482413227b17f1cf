/*
 * Saves an item's large image to the app's external pictures folder. The download and the write
 * run on an io scheduler thread. The resulting message is then posted to the main thread as a
 * toast.
 */
package flipboard.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Saves an item's image into the app's pictures folder.
 */
public class ImageSaver {
    /**
     * Downloads item.image.largeURL on a background thread and writes it to
     * getExternalFilesDir(DIRECTORY_PICTURES)/&lt;last path segment&gt; (without one, a name made from
     * the URL), then toasts the outcome.
     */
    public static void saveImage(final Activity activity, FeedItem item, Section section) {
        final String url = item.image.largeURL;
        Observable.just(url).subscribeOn(Schedulers.io()).subscribe(u -> {
            String message;
            try {
                String name = Uri.parse(u).getLastPathSegment();
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name != null ? name : u.replaceAll("\\W+", "_"));
                try (InputStream in = new URL(u).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read reports the end; try-with-resources closes
                    // both streams even when a step fails.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                message = "Image saved";
            } catch (IOException e) {
                Log.main.warning("saving %s failed: %-E", u, e);
                message = "Could not save the image";
            }
            // message is assigned in two branches, so it is not effectively final; the lambda
            // below needs this final copy.
            final String text = message;
            FlipboardManager.instance.postOnMainThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
        });
    }
}
