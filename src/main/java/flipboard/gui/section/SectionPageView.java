package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ItemActionHandler;

/**
 * One section page: the items of its group from top to bottom, each with its title, image and
 * attribution, and the group's inline sidebar group under them. Tapping an item opens it.
 * Built in the order setScrubber, setIsOpenedFromThirdParty, setup, finishSetup.
 */
public class SectionPageView extends LinearLayout implements View.OnClickListener {
    public Group group;
    public boolean isAdPage;
    /** The section header; hidden unless showHeader is called. */
    public SectionHeaderView header;
    private final Section section;
    private final String navigationSource;
    private Scrubber scrubber;
    private boolean openedFromThirdParty;
    private View sidebarView;

    public SectionPageView(Context context, Section section, Group group, String navigationSource) {
        super(context);
        setOrientation(VERTICAL);
        this.section = section;
        this.group = group;
        this.navigationSource = navigationSource;
        header = new SectionHeaderView(context, section.getTitle());
        addView(header);
    }

    public void setScrubber(Scrubber scrubber) {
        this.scrubber = scrubber;
    }

    public void setIsOpenedFromThirdParty(boolean openedFromThirdParty) {
        this.openedFromThirdParty = openedFromThirdParty;
    }

    public void showHeader() {
        header.setVisibility(VISIBLE);
    }

    /** Adds a view for each item of the group, and the inline sidebar group. */
    public void setup() {
        if (group.items != null) {
            for (FeedItem item : group.items) {
                addView(createItemView(item), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
        }
        if (group.sidebarGroup != null) {
            sidebarView = createSidebarView(group.sidebarGroup);
            addView(sidebarView);
        }
    }

    /** Keeps the bottom of the page clear of the scrubber. */
    public void finishSetup() {
        if (scrubber != null) {
            setPadding(0, 0, 0, (int) (32 * getResources().getDisplayMetrics().density));
        }
    }

    public void addItemView(View itemView) {
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Removes the sidebar group view; SidebarRefreshTask places the sidebar groups anew. */
    public void resetSidebar() {
        if (sidebarView != null) {
            removeView(sidebarView);
            sidebarView = null;
        }
    }

    /** The page is on screen: its items count as read. */
    public void onShown() {
        if (group.items != null) {
            for (FeedItem item : group.items) {
                FlipboardManager.instance.updateReadState(section, item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        FeedItem item = (FeedItem) view.getTag();
        if (item.isType("synthetic-action-refresh")) {
            section.refresh(true, null, null);
        } else {
            // a picture of this page, shown behind the detail screen while it is pinched
            if (getWidth() > 0 && getHeight() > 0) {
                DetailActivity.transitionBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                draw(new Canvas(DetailActivity.transitionBitmap));
            }
            Bundle extras = new Bundle();
            extras.putString("source", navigationSource);
            extras.putBoolean("opened_from_third_party", openedFromThirdParty);
            ItemActionHandler.openItem(item, (Activity) getContext(), extras);
        }
    }

    private View createItemView(FeedItem item) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(VERTICAL);
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        TextView titleView = new TextView(context);
        titleView.setText(item.isType("synthetic-action-refresh") ? context.getString(R.string.section_end_refresh) : item.title);
        itemView.addView(titleView);
        if (item.image != null) {
            FLImageView imageView = new FLImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImage(item.image);
            itemView.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (item.hasServiceItem()) {
            // status items get the item header above them instead of the source row; other items
            // of another service keep the source row, which names the service
            AttributionServiceInfo header = (AttributionServiceInfo) View.inflate(context, R.layout.attribution_service_info, null);
            header.bind(section, item);
            header.setInverted(false);
            itemView.addView(header, 0);
        } else if (item.type == null || !item.type.startsWith("synthetic")) {
            AttributionSmall attribution = (AttributionSmall) View.inflate(context, R.layout.attribution_small, null);
            attribution.bind(section, item);
            attribution.setInverted(false);
            itemView.addView(attribution);
        }
        return itemView;
    }

    private View createSidebarView(SidebarGroup sidebarGroup) {
        StringBuilder text = new StringBuilder(sidebarGroup.title != null ? sidebarGroup.title : "");
        if (sidebarGroup.items != null) {
            for (FeedItem item : sidebarGroup.items) {
                text.append('\n').append(item.title);
            }
        }
        TextView sidebar = new TextView(getContext());
        sidebar.setText(text);
        return sidebar;
    }
}
