package flipboard.model;

/**
 * The partner article behind an item.
 */
public class Article {
    public String partnerID;
    public String url;
}
