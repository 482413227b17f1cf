package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.Image;

/**
 * An ad placed at a page: the ad (may be null), its picture (asset, null when the ad has none) and the
 * page index.
 */
public class AdProvider {
    public final Ad ad;
    public final Image asset;
    public final int pageIndex;

    public AdProvider(Ad ad, int pageIndex) {
        this.ad = ad;
        this.asset = ad != null ? ad.image : null;
        this.pageIndex = pageIndex;
    }
}
