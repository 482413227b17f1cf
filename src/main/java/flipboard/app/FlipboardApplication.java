package flipboard.app;

import android.app.Application;

import flipboard.json.JsonSerializer;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;

import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import net.hockeyapp.android.Constants;

/**
 * The application: sets up crash reports, creates the FlipboardManager, counts launches and loads
 * the page templates.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;

    /** Whether the smallest screen width is at least 600dp. */
    public boolean isTablet;
    /** The page templates from res/raw/templates.json. */
    public List<SectionPageTemplate> templates;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Where the crash reporter saves its reports (the app's files folder).
        Constants.loadFromContext(this);
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        FlipboardManager.instance = new FlipboardManager(this);
        FlipboardManager.instance.sharedPreferences.edit().putInt("launch_count", getLaunchCount() + 1).apply();
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.templates), "UTF-8").useDelimiter("\\A");
        String json = scanner.next();
        scanner.close();
        templates = Arrays.asList(JsonSerializer.fromJson(json, SectionPageTemplate[].class));
    }

    public boolean isFlipSupported() {
        return true;
    }

    /** The template with this name, or null. */
    public SectionPageTemplate getTemplate(String name) {
        for (SectionPageTemplate template : templates) {
            if (name.equals(template.name)) {
                return template;
            }
        }
        return null;
    }

    /** How often the app has been started. */
    public static int getLaunchCount() {
        return FlipboardManager.instance.sharedPreferences.getInt("launch_count", 0);
    }
}
