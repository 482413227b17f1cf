package flipboard.model;

/**
 * A magazine of the user.
 */
public class Magazine {
    public String remoteid;
    public String title;
    /** "public" or "private". */
    public String magazineVisibility;

    public boolean isMagazineVisible() {
        return "public".equals(magazineVisibility);
    }
}
