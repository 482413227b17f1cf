package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Toasts;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.ItemActionHandler;

import java.util.List;

/**
 * An activity showing items of one of the user's sections. Extras: "sid" (the section) and
 * "extra_current_item" (the item id). Its menus offer the item's actions: share, like (when the
 * item can be liked) and open in the browser.
 */
public abstract class FeedActivity extends FlipboardActivity {
    protected Section section;
    protected FeedItem feedItem;
    protected String feedItemId;
    protected boolean isDetailView;
    protected boolean launchedInsideApp;
    /** The toolbar bindToolbar bound last and its item: onCreateOptionsMenu gives that toolbar's menu the item's actions. */
    private FLToolbar boundToolbar;
    private FeedItem boundItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        section = sid != null ? flipboardManager.user.getSection(sid) : null;
        feedItemId = getIntent().getStringExtra("extra_current_item");
        feedItem = section != null ? section.findItemById(feedItemId) : null;
    }

    /** The orientation is applied once the subclass has set up what it shows. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyOrientation();
    }

    /** The items the activity shows. */
    public abstract List<FeedItem> getFeedItems();

    /** Phones stay in portrait; tablets follow the device. */
    protected void applyOrientation() {
        setRequestedOrientation(FlipboardApplication.instance.isTablet ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected String getArticlePartnerId() {
        return feedItem != null && feedItem.article != null ? feedItem.article.partnerID : null;
    }

    protected String getArticleUrl() {
        return feedItem != null && feedItem.article != null ? feedItem.article.url : null;
    }

    /** Tells the user when the content server cannot be reached. */
    protected void checkNetworkStatus() {
        if (!NetworkManager.instance.isConnected()) {
            Toasts.showError(this, getString(R.string.network_unavailable));
        }
    }

    /** Lays the content out again, for example after a rotation. */
    protected void refreshLayout() {
        View root = getContentRootView();
        if (root != null) {
            root.requestLayout();
        }
    }

    /** Clicks on the toolbar's menu run the item's actions. */
    public void bindToolbar(FLToolbar toolbar, FeedItem item) {
        boundToolbar = toolbar;
        boundItem = item;
        bindToolbar(toolbar, item, section);
    }

    /** Puts the item's actions on the social bar's toolbar. */
    public void bindSocialToolbar(FLToolbar toolbar, FeedItem item, Section section, FeedActivity activity) {
        addItemActions(toolbar.getMenu(), item);
        activity.bindToolbar(toolbar, item, section);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        addItemActions(menu, boundToolbar != null && menu == boundToolbar.getMenu() ? boundItem : feedItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return runItemAction(menuItem, feedItem, section) || super.onOptionsItemSelected(menuItem);
    }

    private void bindToolbar(FLToolbar toolbar, final FeedItem item, final Section itemSection) {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return runItemAction(menuItem, item, itemSection);
            }
        });
    }

    private void addItemActions(Menu menu, FeedItem item) {
        if (item == null) {
            return;
        }
        menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.share_button);
        if (item.canLike) {
            menu.add(Menu.NONE, R.id.menu_like, Menu.NONE, item.isLiked ? R.string.unlike_button : R.string.like_button);
        }
        if (item.sourceURL != null) {
            menu.add(Menu.NONE, R.id.menu_open_in_browser, Menu.NONE, R.string.open_in_browser);
        }
    }

    private boolean runItemAction(MenuItem menuItem, FeedItem item, Section itemSection) {
        if (item == null) {
            return false;
        }
        int id = menuItem.getItemId();
        if (id == R.id.menu_share) {
            ItemActionHandler.shareItem(this, itemSection, item, UsageEvent$SocialActionNavFrom.detail);
        } else if (id == R.id.menu_like) {
            ItemActionHandler.toggleLike(item, this, itemSection, item.getAdMetricValues());
            menuItem.setTitle(item.isLiked ? R.string.unlike_button : R.string.like_button);
        } else if (id == R.id.menu_open_in_browser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL)));
        } else {
            return false;
        }
        return true;
    }
}
