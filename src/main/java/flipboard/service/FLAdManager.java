package flipboard.service;

import android.graphics.Point;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import flipboard.io.NetworkManager;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.toolbox.Observable;
import flipboard.toolbox.ScreenUtil;
import flipboard.util.Log;
import rx.schedulers.Schedulers;

/**
 * Ads for the pages of one item. Ads are asked from the server's /ads ({"section","item","page"}) on a
 * background thread; when one arrives, the observers get AD_RECEIVED with it. An ad is handed out for a
 * page only after at least MIN_SPACING pages were shown since the last ad.
 */
public class FLAdManager extends Observable<FLAdManager, FLAdManager$Message, Ad> {
    public static final Log log = Log.getLog("ads");
    static final int MIN_SPACING = 2;

    final String sectionId;
    final FeedItem item;
    /** Pages shown since the last ad. */
    public int pagesSinceLastAd;
    boolean started;
    int lastShownPage = -1;
    /** Ads received and not handed out yet, by page. */
    final Map<Integer, Ad> ads = new HashMap<>();
    final Set<Integer> requestedPages = new HashSet<>();

    FLAdManager(String sectionId, FeedItem item) {
        this.sectionId = sectionId;
        this.item = item;
    }

    public static FLAdManager create(String sectionId, FeedItem item) {
        return new FLAdManager(sectionId, item);
    }

    /**
     * Size of an ad before its page is laid out: the screen.
     */
    public static Point getAdSize() {
        return new Point(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    /**
     * Starts asking for ads, continuing the spacing from an earlier item.
     */
    public synchronized void start(int pageIndex, int pagesSinceLastAd) {
        this.pagesSinceLastAd = pagesSinceLastAd;
        started = true;
        prepareForPage(pageIndex);
    }

    /**
     * Stops asking for ads and sets the last shown page (-1: none). Unless keepAds, the ads not
     * handed out yet are dropped.
     */
    public synchronized void reset(int lastShownPage, boolean keepAds) {
        started = false;
        this.lastShownPage = lastShownPage;
        if (!keepAds) {
            ads.clear();
            requestedPages.clear();
        }
    }

    /**
     * A page is shown; ad is the ad placed at it, or null. Reporting the same page again counts once; position is not used.
     */
    public synchronized void onPageShown(int page, Ad ad, int position) {
        if (page == lastShownPage) {
            return;
        }
        lastShownPage = page;
        pagesSinceLastAd = ad != null ? 0 : pagesSinceLastAd + 1;
    }

    /**
     * Asks the server for an ad for the page about to be shown, once per page, if the spacing will allow
     * one there.
     */
    public synchronized void prepareForPage(int page) {
        if (!started || pagesSinceLastAd + 1 < MIN_SPACING || !requestedPages.add(page)) {
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("section", sectionId);
        body.put("item", item.id);
        body.put("page", page);
        String json = new Gson().toJson(body);
        rx.Observable.just(page).subscribeOn(Schedulers.io()).subscribe(p -> fetchAd(p, json));
    }

    void fetchAd(int page, String json) {
        Ad ad;
        try {
            ad = new Gson().fromJson(NetworkManager.instance.post("/ads", json), Ad.class);
        } catch (IOException e) {
            log.warning("ad request failed: %-E", e);
            return;
        }
        // an answer without a picture is no ad
        if (ad == null || ad.image == null) {
            return;
        }
        synchronized (this) {
            ads.put(page, ad);
        }
        notifyObservers(FLAdManager$Message.AD_RECEIVED, ad);
    }

    /**
     * The ad received for the page, if the spacing allows one now; null otherwise. An ad is handed out
     * once.
     */
    public synchronized AdProvider getAdForPage(int page, Object placement) {
        if (pagesSinceLastAd < MIN_SPACING || !ads.containsKey(page)) {
            return null;
        }
        pagesSinceLastAd = 0;
        return new AdProvider(ads.remove(page), page);
    }
}
