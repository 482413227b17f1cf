package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.item.AdItemView;
import flipboard.service.AdProvider;
import flipboard.service.Section;
import flipboard.toolbox.ScreenUtil;

/**
 * Makes the page view for a group.
 */
public class SectionPageFactory {
    /**
     * An ad group gets an AdPageView holding the ad's view, all other groups a SectionPageView;
     * layoutOptions and the two fragment arguments are not needed for those pages.
     */
    public static SectionPageView create(FlipboardActivity activity, Section section, Group group, String layoutOptions, SectionFragment fragment, SectionFragment pageListener, String navigationSource) {
        if (group instanceof Group$AdGroup) {
            AdProvider adProvider = ((Group$AdGroup) group).adProvider;
            SectionPageView page = new AdPageView(activity, group, section, navigationSource, adProvider.pageIndex);
            AdItemView adItemView = (AdItemView) View.inflate(activity, R.layout.item_ad, null);
            adItemView.setAd(adProvider, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(activity));
            page.addItemView(adItemView);
            return page;
        }
        return new SectionPageView(activity, section, group, navigationSource);
    }
}
