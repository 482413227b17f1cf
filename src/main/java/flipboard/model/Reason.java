package flipboard.model;

import java.util.List;

/**
 * Why an item is in a section, for example "flipped into My Magazine".
 */
public class Reason {
    public String text;
    public List<FeedSectionLink> sectionLinks;
}
