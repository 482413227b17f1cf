package flipboard.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import flipboard.gui.section.SectionFragment$UserBusMessage;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializer;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
import flipboard.toolbox.rx.EventBus;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Completable;
import rx.schedulers.Schedulers;

/**
 * The user, as the content server's /user describes it: id, sections, magazines and muted
 * sources.
 */
public class User {
    public final List<Section> sections = new CopyOnWriteArrayList<>();
    /** The user's hides and mutes, for the section screens to drop the items. */
    public final EventBus<SectionFragment$UserBusMessage> bus = new EventBus<>();
    private volatile String uid;
    private volatile List<String> muted = Collections.emptyList();
    public volatile List<Magazine> magazines = Collections.emptyList();

    /** Loads the user from /user; blocking, call from a background thread. */
    void load() throws IOException {
        JsonObject json = JsonSerializer.fromJson(NetworkManager.instance.get("/user"), JsonObject.class);
        if (json.has("sections")) {
            for (Section$Meta meta : JsonSerializer.fromJson(json.get("sections").toString(), Section$Meta[].class)) {
                if (getSection(meta.remoteid) == null) {
                    addSection(new Section(meta.remoteid, meta.title, meta.service, meta.feedType, meta.enumerated));
                }
            }
        }
        if (json.has("muted")) {
            muted = Arrays.asList(JsonSerializer.fromJson(json.get("muted").toString(), String[].class));
        }
        if (json.has("magazines")) {
            magazines = Arrays.asList(JsonSerializer.fromJson(json.get("magazines").toString(), Magazine[].class));
        }
        // set last: isSetUp() means the sections are there too
        uid = string(json.get("uid"));
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** The user's section with this remote id, or null. */
    public Section getSection(String remoteid) {
        for (Section section : sections) {
            if (section.meta.remoteid != null && section.meta.remoteid.equals(remoteid)) {
                return section;
            }
        }
        return null;
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    /** Reloads the user's magazines from /user in the background. */
    public void refreshMagazines() {
        Completable.fromAction(() -> {
            try {
                JsonObject json = JsonSerializer.fromJson(NetworkManager.instance.get("/user"), JsonObject.class);
                if (json.has("magazines")) {
                    magazines = Arrays.asList(JsonSerializer.fromJson(json.get("magazines").toString(), Magazine[].class));
                }
            } catch (IOException e) {
                Log.main.warning("Refreshing magazines failed: %s", e);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /** Whether the user has been loaded from the server. */
    public boolean isSetUp() {
        return uid != null;
    }

    /** A user without an account has uid "0". */
    public boolean isAnonymous() {
        return uid == null || "0".equals(uid);
    }

    /** Mutes the item's source (its author) from now on. */
    public void mute(FeedItem item) {
        FeedSectionLink author = item.getAuthorSectionLink();
        if (author != null && author.remoteid != null) {
            List<String> list = new ArrayList<>(muted);
            list.add(author.remoteid);
            muted = list;
        }
    }

    /** An item is muted when its author is a muted source, except in that source's own section. */
    public boolean isMuted(FeedItem item, String sectionRemoteId) {
        FeedSectionLink author = item.getAuthorSectionLink();
        return author != null && author.remoteid != null && !author.remoteid.equals(sectionRemoteId)
                && muted.contains(author.remoteid);
    }
}
