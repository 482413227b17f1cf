package flipboard.model;

import java.util.List;

/**
 * A page layout: the areas its items fill, in portrait and landscape, and the rules for when
 * GroupFactory may pick it. Loaded with Gson from res/raw/templates.json.
 */
public class SectionPageTemplate {
    public String name;
    /** The kind of item each area wants ("image" or "text"); pages sharing kinds score lower. */
    public List<String> types;
    /** At most this share of pages may use the template; 0 means no limit. */
    public float maxFrequency;
    /** Only used when asked for by name. */
    public boolean dontUseNormally;
    public boolean allowedAsFirstPage;
    public List<SectionPageTemplate$Area> portrait;
    public List<SectionPageTemplate$Area> landscape;

    public int getNumberOfItems() {
        return portrait.size();
    }

    /**
     * A single-item page counts as a large layout, which a section that disallows large layouts
     * does not get as its first page.
     */
    public boolean isAllowedAsFirstPage(boolean disallowLargeLayout) {
        return allowedAsFirstPage && !(disallowLargeLayout && getNumberOfItems() == 1);
    }

    public List<SectionPageTemplate$Area> getAreas(boolean isPortrait) {
        return isPortrait || landscape == null ? portrait : landscape;
    }
}
