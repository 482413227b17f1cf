package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ChangeListener;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;

/**
 * The bar above a detail item on tablets: the item's toolbar and the button back to the origin
 * section. It observes the item and refreshes the toolbar when the item changes.
 */
public class SocialBarTablet extends LinearLayout implements ChangeListener<FeedItem, Object, Object> {
    public FeedItem item;
    public FeedItem primaryItem;
    public FeedItem originalItem;
    public Section section;
    public ConfigService configService;
    public FLToolbar toolbar;

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the bar's child views in root.
     */
    public void bindViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);
    }

    @Override
    public void onChange(FeedItem sender, Object message, Object data) {
        FlipboardManager.instance.postOnMainThread(() -> {
            if (toolbar != null && item != null) {
                toolbar.setItem(section, item.getPrimaryItem().getOriginal(), true, item, UsageEvent$SocialActionNavFrom.detail);
            }
        });
    }
}
