package flipboard.model;

/**
 * A link from an item to a section: its author ("author") or its magazine ("magazine").
 */
public class FeedSectionLink {
    public String type;
    public String remoteid;
    public String title;
    public Image image;
    public String referringText;
}
