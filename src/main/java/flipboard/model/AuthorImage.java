package flipboard.model;

/**
 * The author's picture of an item.
 */
public class AuthorImage {
    public Image image;

    public Image getImage() {
        return image;
    }
}
