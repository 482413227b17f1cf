package flipboard.service;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.util.Log;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Event tracking, timing logs and in-app hints.
 */
public class Analytics {
    public static final Analytics instance = new Analytics();

    /** Content-discovery sources after which the detail screen shows the swipe-up hint. */
    public static final Collection<String> swipeUpHintSources = Collections.singleton("sectionLink");

    final List<HintListener> hintListeners = new CopyOnWriteArrayList<>();
    final long startTime = SystemClock.elapsedRealtime();

    public void showSwipeUpHint(Activity activity, String sourceUrl) {
        Toast.makeText(activity, R.string.section_swipe_up_for_more_content, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts {"event":name} to the server's /analytics on a background thread.
     */
    public void trackEvent(String event) {
        String json = new Gson().toJson(Collections.singletonMap("event", event));
        Observable.just(json).subscribeOn(Schedulers.io()).subscribe(j -> {
            try {
                NetworkManager.instance.post("/analytics", j);
            } catch (IOException e) {
                Log.main.warning("event not sent: %-E", e);
            }
        });
    }

    /**
     * A view that can carry the named hint is on screen: the hint listeners are told the name and decide
     * whether to show it.
     */
    public void trackHint(View view, String hint, Object data) {
        for (HintListener listener : hintListeners) {
            listener.onHint(hint);
        }
    }

    /**
     * Logs the milliseconds since this process started using the app.
     */
    public void logTiming(String name) {
        android.util.Log.i("timing", name + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }

    /** Adds the listener once; adding it again changes nothing. */
    public void addHintListener(HintListener listener) {
        if (!hintListeners.contains(listener)) {
            hintListeners.add(listener);
        }
    }

    public void removeHintListener(HintListener listener) {
        hintListeners.remove(listener);
    }

    /**
     * Shows the home-tab hint over the activity.
     */
    public void showHint(FragmentActivity activity, String sectionRemoteId) {
        activity.runOnUiThread(() -> Toast.makeText(activity, "Tap Home to get back to your sections", Toast.LENGTH_LONG).show());
    }
}
