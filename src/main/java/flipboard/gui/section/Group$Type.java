package flipboard.gui.section;

/**
 * What a single-item page is for.
 */
public enum Group$Type {
    REGULAR, PROFILE_COVER, SECTION_COVER, APP_COVER, REFRESH
}
