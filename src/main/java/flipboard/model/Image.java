package flipboard.model;

/**
 * An image the content server hosts.
 */
public class Image {
    public String largeURL;
}
