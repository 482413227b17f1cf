package flipboard.toolbox.usage;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.io.NetworkManager;
import flipboard.util.Log;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * One usage event: an action, a category and named values. submit() sends it to the server's /usage.
 */
public class UsageEvent {
    public final UsageEvent$EventAction action;
    public final UsageEvent$EventCategory category;
    public final Map<String, Object> data = new LinkedHashMap<>();

    UsageEvent(UsageEvent$EventAction action, UsageEvent$EventCategory category) {
        this.action = action;
        this.category = category;
    }

    public static UsageEvent create(UsageEvent$EventAction action, UsageEvent$EventCategory category) {
        return new UsageEvent(action, category);
    }

    public UsageEvent set(UsageEvent$CommonEventData key, Object value) {
        data.put(key.name(), value);
        return this;
    }

    /**
     * Posts the event as JSON, e.g. {"action":"enter","category":"item","data":{"nav_from":"x"}}, on a
     * background thread. Failures are logged.
     */
    public void submit() {
        String json = new Gson().toJson(this);
        Observable.just(json).subscribeOn(Schedulers.io()).subscribe(UsageEvent::post);
    }

    private static void post(String json) {
        try {
            NetworkManager.instance.post("/usage", json);
        } catch (IOException e) {
            Log.main.warning("usage event not sent: %-E", e);
        }
    }
}
