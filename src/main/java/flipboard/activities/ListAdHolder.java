package flipboard.activities;

import flipboard.model.SectionPageTemplate;

/**
 * Holds the template every new page is forced to use, when set (null for none).
 */
public class ListAdHolder {
    public static SectionPageTemplate forcedTemplate;
}
