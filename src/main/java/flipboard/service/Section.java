package flipboard.service;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializer;
import flipboard.model.Commentary;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.SidebarGroup;
import flipboard.toolbox.Observable;
import flipboard.util.FragmentCallback;
import flipboard.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Completable;
import rx.schedulers.Schedulers;

/**
 * A section: a feed of items from the content server, loaded page by page. Fetches run on
 * Schedulers.io(); observers get IN_PROGRESS, then END_UPDATE, on that thread.
 */
public class Section extends Observable<Section, Section$Message, Object> {
    public final Section$Meta meta = new Section$Meta();
    /** The loaded items. Each change replaces the list, so readers may iterate it on any thread. */
    public volatile List<FeedItem> items = new CopyOnWriteArrayList<>();
    public boolean hideAuthorAvatars;
    public volatile boolean endOfFeed;
    /** The item of the section's cover page, from the feed's "coverItem"; null for none. */
    public volatile FeedItem coverItem;

    private volatile String nextPageKey;
    private volatile boolean loaded;
    private volatile boolean needsReload;
    private volatile List<SidebarGroup> sidebarGroups = Collections.emptyList();
    private final AtomicBoolean fetching = new AtomicBoolean();

    public Section(String remoteid, String title, String service, String feedType, boolean enumerated) {
        meta.remoteid = remoteid;
        meta.title = title;
        meta.service = service;
        meta.feedType = feedType;
        meta.enumerated = enumerated;
    }

    public String getTitle() {
        return meta.title;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /** Finds an item of the section, a child of one of its albums, or its cover item. */
    public FeedItem findItemById(String id) {
        if (id == null) {
            return null;
        }
        for (FeedItem item : items) {
            if (id.equals(item.id)) {
                return item;
            }
            if (item.items != null) {
                for (FeedItem child : item.items) {
                    if (id.equals(child.id)) {
                        return child;
                    }
                }
            }
        }
        FeedItem cover = coverItem;
        return cover != null && id.equals(cover.id) ? cover : null;
    }

    public void addItems(List<FeedItem> newItems) {
        List<FeedItem> all = new CopyOnWriteArrayList<>(items);
        all.addAll(newItems);
        items = all;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean hasContent() {
        return hasItems();
    }

    /** Whether a fetch has completed. */
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isAtEnd() {
        return endOfFeed;
    }

    /** True after the first page replaced the items, false after a page was appended. */
    public boolean needsReload() {
        return needsReload;
    }

    /** A section whose feed brings a cover item opens on a cover page. */
    public boolean hasCoverPage() {
        return coverItem != null;
    }

    /** A section with a title shows it as a header on its first page. */
    public boolean hasHeaderPage() {
        return meta.title != null;
    }

    public boolean isSameSection(FeedSectionLink link) {
        return link != null && meta.remoteid != null && meta.remoteid.equals(link.remoteid);
    }

    /** Loads the first page once, if the section was never loaded. */
    public void ensureItemsLoaded() {
        if (!loaded) {
            fetchNew(false, (FragmentCallback) null, null);
        }
    }

    /** Loads the first page, replacing the items. */
    public void fetchNew(boolean userInitiated, FragmentCallback callback, Bundle extras) {
        fetch(true, false);
    }

    public void fetchNew(boolean userInitiated, String source, Bundle extras) {
        fetchNew(userInitiated, (FragmentCallback) null, extras);
    }

    /** Like fetchNew, with "refresh" set in the END_UPDATE data. */
    public void refresh(boolean userInitiated, FragmentCallback callback, Bundle extras) {
        fetch(true, true);
    }

    /** Appends the next page, unless the feed has ended. */
    public void fetchMore(boolean userInitiated, FragmentCallback callback, Bundle extras) {
        if (!endOfFeed) {
            fetch(nextPageKey == null, false);
        }
    }

    /** The sidebar groups of the last first page. */
    public rx.Observable<List<SidebarGroup>> fetchSidebarGroups() {
        return rx.Observable.<List<SidebarGroup>>just(new ArrayList<>(sidebarGroups));
    }

    /** POSTs the commentary to /commentary and reports the result to the callback on the main thread. */
    public void addCommentary(String itemId, Commentary commentary, ResultCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("sectionid", meta.remoteid);
        body.put("itemid", itemId);
        body.put("commentary", commentary);
        Completable.fromAction(() -> {
            try {
                JsonObject result = JsonSerializer.fromJson(NetworkManager.instance.post("/commentary", JsonSerializer.toJson(body)), JsonObject.class);
                if (result != null && has(result, "success") && result.get("success").getAsBoolean()) {
                    FlipboardManager.instance.postOnMainThread(() -> callback.notifySuccess(result));
                } else {
                    String message = result != null && has(result, "errormessage") ? result.get("errormessage").getAsString() : null;
                    FlipboardManager.instance.postOnMainThread(() -> callback.notifyFailure(message));
                }
            } catch (IOException e) {
                FlipboardManager.instance.postOnMainThread(() -> callback.notifyFailure(e.getMessage()));
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Runs one fetch at a time; a fetch asked for while one runs is dropped (its END_UPDATE still
     * comes). A failed load of more items puts its error in the END_UPDATE data ("error").
     */
    private void fetch(boolean firstPage, boolean refresh) {
        if (!fetching.compareAndSet(false, true)) {
            return;
        }
        Completable.fromAction(() -> {
            notifyObservers(Section$Message.IN_PROGRESS, Boolean.TRUE);
            FLObject data = new FLObject();
            try {
                loadPage(firstPage);
            } catch (IOException e) {
                Log.main.warning("Fetching section %s failed: %s", meta.remoteid, e);
                if (!firstPage) {
                    data.put("error", e);
                }
            }
            loaded = true;
            fetching.set(false);
            data.put("refresh", refresh);
            notifyObservers(Section$Message.END_UPDATE, data);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void loadPage(boolean firstPage) throws IOException {
        String path = "/sections/" + URLEncoder.encode(meta.remoteid, "UTF-8");
        if (!firstPage && nextPageKey != null) {
            path += "?pageKey=" + URLEncoder.encode(nextPageKey, "UTF-8");
        }
        JsonObject feed = JsonSerializer.fromJson(NetworkManager.instance.get(path), JsonObject.class);
        if (meta.title == null && has(feed, "title")) {
            meta.title = feed.get("title").getAsString();
        }
        if (meta.service == null && has(feed, "service")) {
            meta.service = feed.get("service").getAsString();
        }
        if (meta.feedType == null && has(feed, "feedType")) {
            meta.feedType = feed.get("feedType").getAsString();
        }
        if (has(feed, "enumerated")) {
            meta.enumerated = feed.get("enumerated").getAsBoolean();
        }
        List<FeedItem> page = has(feed, "items")
                ? Arrays.asList(JsonSerializer.fromJson(feed.get("items").toString(), FeedItem[].class))
                : Collections.<FeedItem>emptyList();
        FeedItem cover = has(feed, "coverItem") ? JsonSerializer.fromJson(feed.get("coverItem").toString(), FeedItem.class) : null;
        if (cover != null && (coverItem == null || !cover.id.equals(coverItem.id))) {
            coverItem = cover;
            notifyObservers(Section$Message.NEW_COVER_ITEM, cover);
        }
        nextPageKey = has(feed, "nextPageKey") ? feed.get("nextPageKey").getAsString() : null;
        endOfFeed = has(feed, "endOfFeed") && feed.get("endOfFeed").getAsBoolean();
        if (firstPage) {
            boolean wasLoaded = loaded;
            items = new CopyOnWriteArrayList<>(page);
            needsReload = true;
            if (has(feed, "sidebarGroups")) {
                sidebarGroups = Arrays.asList(JsonSerializer.fromJson(feed.get("sidebarGroups").toString(), SidebarGroup[].class));
                if (!sidebarGroups.isEmpty()) {
                    notifyObservers(Section$Message.NEW_SIDEBAR_DATA, null);
                }
            }
            // The invite is offered on the first load only.
            if (!wasLoaded && has(feed, "invite")) {
                notifyObservers(Section$Message.ACCEPT_INVITE, JsonSerializer.fromJson(feed.get("invite").toString(), Invite.class));
            }
        } else {
            addItems(page);
            needsReload = false;
        }
    }

    private static boolean has(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && !element.isJsonNull();
    }
}
