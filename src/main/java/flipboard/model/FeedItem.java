package flipboard.model;

import flipboard.toolbox.Observable;

import java.util.List;
import java.util.Map;

/**
 * One item of a section feed, as the content server sends it.
 */
public class FeedItem extends Observable<FeedItem, Object, Object> {
    public String id;
    /** "post", "image", "video", "album", "list", or a synthetic type. */
    public String type;
    public String title;
    public String service;
    public String contentService;
    public boolean meteringEnabled;
    public Article article;
    public boolean canRead;
    public boolean isRead;
    public boolean isLiked;
    public String sourceURL;
    public String videoService;
    public String videoSiteURL;
    /** Seconds since the epoch. */
    public long dateCreated;
    /** The album's children. */
    public List<FeedItem> items;
    /** The item this one reposts. */
    public FeedItem original;
    /** The item this one wraps, if any. */
    public FeedItem primaryItem;
    public Image image;
    public String sourceMagazineURL;
    public String rssText;
    public String rssBaseURL;
    public String authorDisplayName;
    public AuthorImage authorImage;
    public String plainText;
    public boolean canLike;
    public boolean canReply;
    public boolean canShareLink;
    public String itemPrice;
    public List<Commentary> commentary;
    public List<FeedSectionLink> sectionLinks;
    public Reason reason;
    public boolean hideAvatar;
    /** For "list" items, the items the list refers to. */
    public List<FeedItem> referredByItems;
    public Map<String, String> adMetricValues;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    public boolean isType(String type) {
        return type.equals(this.type);
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    public String getTitle() {
        return title;
    }

    public String getIdString() {
        return id;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getPlainText() {
        return plainText;
    }

    public Map<String, String> getAdMetricValues() {
        return adMetricValues;
    }

    /** The wrapped item, or this item when it wraps none. */
    public FeedItem getPrimaryItem() {
        return primaryItem != null ? primaryItem : this;
    }

    /** The reposted item, or this item when it reposts none. */
    public FeedItem getOriginal() {
        return original != null ? original : this;
    }

    /** Items from a service other than the app's own carry that service's social context. */
    public boolean hasSocialContext() {
        return service != null && !isFlipboardItem();
    }

    public boolean isGoogleReaderItem() {
        return "googlereader".equals(service);
    }

    public boolean isFlipboardItem() {
        return "flipboard".equals(service);
    }

    /** A status post of a service (type "status"): its header shows its author, body and actions. */
    public boolean hasServiceItem() {
        return isType("status");
    }

    public String socialServiceName() {
        return service;
    }

    /** Items without a date show none. */
    public boolean hideTimelineDate() {
        return dateCreated == 0;
    }

    public boolean hasReason() {
        return reason != null && reason.sectionLinks != null && !reason.sectionLinks.isEmpty();
    }

    public FeedSectionLink getAuthorSectionLink() {
        return getSectionLink("author");
    }

    public FeedSectionLink getMagazineSectionLink() {
        return getSectionLink("magazine");
    }

    private FeedSectionLink getSectionLink(String linkType) {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if (linkType.equals(link.type)) {
                    return link;
                }
            }
        }
        return null;
    }

    /** Shareable when the item allows it and its service (if any) does. */
    public boolean canShare(ConfigService configService) {
        return canShareLink && (configService == null || configService.canShare);
    }
}
