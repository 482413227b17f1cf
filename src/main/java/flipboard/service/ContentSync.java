package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializer;
import flipboard.util.FragmentCallback;
import flipboard.util.Log;

import java.io.IOException;
import java.util.Collections;

import rx.Completable;
import rx.schedulers.Schedulers;

/**
 * Syncs a section with the content server, then loads its newest items.
 */
public class ContentSync {

    /** POSTs /sync with the section id in the background, then fetches the section anew. */
    public static void sync(Section section) {
        Completable.fromAction(() -> {
            try {
                NetworkManager.instance.post("/sync", JsonSerializer.toJson(Collections.singletonMap("sectionid", section.meta.remoteid)));
            } catch (IOException e) {
                Log.main.warning("Sync of %s failed: %s", section.meta.remoteid, e);
            }
            section.fetchNew(false, (FragmentCallback) null, null);
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
