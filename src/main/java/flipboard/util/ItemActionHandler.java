package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * What the user can do with an item: open, share, like.
 */
public class ItemActionHandler {
    /**
     * Opens the item in the detail screen, in the section of the calling activity (its "sid" extra).
     * An album opens on its first child, with all its children as the pages to flip through.
     */
    public static void openItem(FeedItem item, Activity activity, Bundle contentDiscoveryBundle) {
        FlipboardManager.instance.openingDetail = true;
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("sid", activity.getIntent().getStringExtra("sid"));
        String currentId = item.id;
        if (item.isAlbum() && item.items != null && !item.items.isEmpty()) {
            String[] ids = new String[item.items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = item.items.get(i).id;
            }
            intent.putExtra("extra_item_ids", ids);
            currentId = ids[0];
        } else if (activity instanceof SectionActivity) {
            // From the section screen, the detail screen flips through the section's items and
            // reports the item it shows back to the section's pages.
            List<FeedItem> items = FlipboardManager.instance.user.getSection(intent.getStringExtra("sid")).items;
            String[] ids = new String[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = items.get(i).id;
            }
            intent.putExtra("extra_item_ids", ids);
            intent.putExtra("extra_opened_from_section_fragment", true);
        }
        intent.putExtra("extra_current_item", currentId);
        intent.putExtra("extra_content_discovery_from_source", contentDiscoveryBundle);
        if (activity instanceof SectionActivity) {
            // the section's pages follow the item the detail screen ends on (its result), and its
            // ads the pages since the last ad
            SectionFragment fragment = (SectionFragment) ((SectionActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
            intent.putExtra("pages_since_last_ad", fragment.adManager.pagesSinceLastAd);
            fragment.startActivityForResult(intent, 0);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Lets the user pick an app to share the item's title and link with.
     */
    public static void shareItem(Activity activity, Section section, FeedItem item, UsageEvent$SocialActionNavFrom navFrom) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
        intent.putExtra(Intent.EXTRA_TEXT, ((item.title != null ? item.title : "") + "\n" + (item.sourceURL != null ? item.sourceURL : "")).trim());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Likes or unlikes the item: flips isLiked, tells the item's observers (message "isLiked", data the new
     * value) and posts {"item","section","liked"} to the server's /like.
     */
    public static void toggleLike(FeedItem item, FlipboardActivity activity, Section section, Object adMetricValues) {
        item.isLiked = !item.isLiked;
        item.notifyObservers("isLiked", item.isLiked);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("item", item.id);
        body.put("section", section.meta.remoteid);
        body.put("liked", item.isLiked);
        String json = new Gson().toJson(body);
        Observable.just(json).subscribeOn(Schedulers.io()).subscribe(j -> {
            try {
                NetworkManager.instance.post("/like", j);
            } catch (IOException e) {
                Log.main.warning("like failed: %-E", e);
            }
        });
    }
}
