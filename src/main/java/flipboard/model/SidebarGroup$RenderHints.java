package flipboard.model;

import java.util.Arrays;
import java.util.Collection;

/**
 * Where and how a sidebar group is shown on the section pages.
 */
public class SidebarGroup$RenderHints {
    /** Types that take a whole page of their own. */
    public static final Collection<String> EDU_MODULES = Arrays.asList("eduModule");

    /** The first page the group may appear on. */
    public int pageIndex;
    public String type;
}
