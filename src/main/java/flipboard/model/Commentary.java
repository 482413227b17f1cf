package flipboard.model;

/**
 * A comment on an item.
 */
public class Commentary {
    public String text;
    public String authorDisplayName;
}
