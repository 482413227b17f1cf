package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializer;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Completable;
import rx.schedulers.Schedulers;

/**
 * The app's central object: the user, the server config, preferences and main-thread posting.
 * The config and the user load from the content server in the background.
 */
public class FlipboardManager {
    public static FlipboardManager instance;
    public static final boolean webViewPauseSupported = true;

    public final User user = new User();
    public final SharedPreferences sharedPreferences;
    public boolean adsEnabled = true;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ConfigSetting config = new ConfigSetting();

    public FlipboardManager(Context context) {
        sharedPreferences = context.getSharedPreferences("reader", Context.MODE_PRIVATE);
        NetworkManager.instance = new NetworkManager(context);
        Completable.fromAction(() -> {
            try {
                config = JsonSerializer.fromJson(NetworkManager.instance.get("/config"), ConfigSetting.class);
                user.load();
            } catch (IOException e) {
                Log.main.warning("Loading config and user failed: %s", e);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /** The server config; empty until it has loaded. */
    public ConfigSetting getConfig() {
        return config;
    }

    /** The config service with this id, or null. */
    public ConfigService getConfigService(String id) {
        if (id != null && config.services != null) {
            for (ConfigService service : config.services) {
                if (id.equals(service.id)) {
                    return service;
                }
            }
        }
        return null;
    }

    public static boolean isLoggedIn() {
        return instance != null && !instance.user.isAnonymous();
    }

    public static void assertOnMainThread(String where) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(where + " must run on the main thread");
        }
    }

    public void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(long delayMs, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public void markWidgetLogoHintShown() {
        sharedPreferences.edit().putBoolean("widget_logo_hint_shown", true).apply();
    }

    /** Nothing in the app blocks input. */
    public boolean isInputBlocked() {
        return false;
    }

    /** Set when a detail or image screen is started, cleared when it resumes. */
    public boolean openingDetail;

    public boolean isOpeningDetail() {
        return openingDetail;
    }

    /** Flipping is always enabled. */
    public boolean isFlippingDisabled() {
        return false;
    }

    /** Marks the item read and POSTs /read in the background. A null item does nothing. */
    public void updateReadState(Section section, FeedItem item) {
        if (item == null) {
            return;
        }
        item.isRead = true;
        Map<String, String> body = new HashMap<>();
        body.put("sectionid", section != null ? section.meta.remoteid : null);
        body.put("itemid", item.id);
        Completable.fromAction(() -> {
            try {
                NetworkManager.instance.post("/read", JsonSerializer.toJson(body));
            } catch (IOException e) {
                Log.main.warning("Posting read state failed: %s", e);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
