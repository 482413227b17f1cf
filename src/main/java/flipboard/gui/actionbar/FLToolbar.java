package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.Button;

import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;

/**
 * The toolbar of an item or section: shows the item's title, holds the item's menu and optionally a
 * button back to the section the user came from.
 */
public class FLToolbar extends Toolbar {
    private Section section;
    private FeedItem primaryItem;
    private FeedItem item;
    private UsageEvent$SocialActionNavFrom navFrom;
    private Button backToSectionButton;

    public FLToolbar(Context context) {
        super(context);
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param showNavigation show the up arrow, which finishes the activity
     * @param inverted       use the colors for a dark background
     */
    public void configure(boolean showNavigation, boolean inverted) {
        if (showNavigation) {
            setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            setNavigationOnClickListener(view -> ((Activity) getContext()).finish());
        } else {
            setNavigationIcon(null);
        }
        setTitleTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_black));
    }

    /**
     * Keeps the item the toolbar acts on and shows its title.
     */
    public void setItem(Section section, FeedItem primaryItem, boolean showTitle, FeedItem item, UsageEvent$SocialActionNavFrom navFrom) {
        this.section = section;
        this.primaryItem = primaryItem;
        this.item = item;
        this.navFrom = navFrom;
        setTitle(showTitle && item != null ? item.getTitle() : null);
    }

    /**
     * Shows a button titled title (or the section's title) that returns to the section the user
     * came from.
     */
    public void showBackToSectionButton(Section section, Bundle contentDiscoveryBundle, String title) {
        if (backToSectionButton == null) {
            backToSectionButton = new Button(getContext());
            backToSectionButton.setOnClickListener(view -> {
                Activity activity = (Activity) getContext();
                if (section != null) {
                    activity.startActivity(new Intent(activity, SectionActivity.class).putExtra("sid", section.meta.remoteid));
                }
                activity.finish();
            });
            addView(backToSectionButton, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (title == null && section != null) {
            title = section.getTitle();
        }
        backToSectionButton.setText(title);
    }
}
