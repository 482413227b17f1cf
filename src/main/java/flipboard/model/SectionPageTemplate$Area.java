package flipboard.model;

/**
 * One item's place on a template page, as fractions (0 to 1) of the page width and height.
 */
public class SectionPageTemplate$Area {
    public float x;
    public float y;
    public float width;
    public float height;
}
