/*
 * Shows one feed item in full, either set directly as the content view or as a page of a
 * FlipLayout that grows and shrinks around the page in front as the user flips through the ids
 * passed in the intent. onCreate uses the extras, the section and the metering access to decide
 * which view to build, and can also wait for a section fetch before building it. Flip events then
 * drive handleFlipTo, insertPageInDirection and blockArticlesWithoutAccess, which keep
 * currentItem, insertedPageCount and the read and usage tracking in step with the visible page.
 * For flipmag pages, loadAdForPage runs a per-item FLAdManager on a background thread and
 * insertAdPage places received ads on the main thread. finish, onSaveInstanceState,
 * onRestoreInstanceState and onActivityResult carry flip counts and active time across rotation,
 * child activities and back to the caller.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.abtest.testcase.SwipeUpHintTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.SocialBarBackClickListener;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.gui.flipping.FlipUtil$Message;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.ItemView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionItemUpdate;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializer;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.AdProvider;
import flipboard.service.Analytics;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.ChangeListener;
import flipboard.toolbox.Format;
import flipboard.toolbox.lifecycle.LifecycleBinder;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.usage.UsageLogger;
import flipboard.util.FlipboardUtil;
import flipboard.util.FragmentCallback;
import flipboard.util.ImageSaver;
import flipboard.util.ItemActionHandler;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;
import flipboard.util.MeteringHelper$ExitPath;
import flipboard.util.PerfTracker;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DetailActivity extends FeedActivity {
    public static final Log LOG = Log.getLog("detail-tab");
    private static final String LAUNCHED_BY_SSTREAM = "launched_by_sstream";
    private static final String ORIGIN_SECTION_ID = "extra_origin_section_id";
    private static final String FLIPBOARD_BUTTON_TITLE = "extra_flipboard_button_title";
    /**
     * Static, so it outlives any one activity instance; dispatchTouchEvent paints it behind the
     * shrinking content during a pinch, and onDestroy drops the reference so the bitmap is not
     * held after this screen closes.
     */
    public static Bitmap transitionBitmap;
    /**
     * Set only by createViewFromExtras for a bare image URL; the toolbar's save action wraps it in
     * a synthetic FeedItem because there is no real item to save.
     */
    String imageUrl;
    /**
     * Ordered ids the user can flip through; insertPageInDirection finds neighbours by position in
     * this list. It is empty when the extra is absent, which makes a non-flipmag item use a direct
     * view.
     */
    private List<String> itemIds;
    private FLToolbar toolbar;
    private View contentView;
    /**
     * True when the item view is set as the content view without a FlipLayout; it also turns off
     * pinch-to-close and makes back presses go to contentView rather than to the current flip
     * page.
     */
    private boolean useDirectView;
    /**
     * Active time reported back by child activities through onActivityResult; finish adds it to
     * this screen's own active time.
     */
    private long extraActiveTime;
    /**
     * Finger distance captured when the second pointer goes down; 0 means no pinch is in progress.
     */
    private double baseDistance;
    /**
     * Latest distance between the first two pointers, recomputed on every multi-touch event.
     */
    private double pinchDistance;
    /**
     * These three flags pair the enter usage event sent in onCreate with the matching exit event
     * sent in onDestroy.
     */
    private boolean showingTermsOfUse;
    private boolean showingPrivacyPolicy;
    private boolean showingForgotPassword;
    /**
     * are we currently fetching new section content?
     */
    boolean fetchingNewSection;
    /**
     * Holds the most recent WebDetailView built by createItemView or createViewFromExtras; its web
     * view is paused and resumed with the activity, blanked in onDestroy, and its scroll position
     * gates swipe-back.
     */
    private WebDetailView webItemView;
    /**
     * Set once createItemView builds a FlipmagDetailView and never cleared, so one flipmag page
     * forces a flip view and flipmag orientation rules for the rest of this activity.
     */
    private boolean isFlipmag;
    /**
     * Set for image views and for pinch-to-close; finish then uses a fade-out exit animation.
     */
    private boolean useFadeOutAnimation;
    /**
     * The item on the page in front; handleFlipTo replaces it when a flip lands on a different
     * item, and onSaveInstanceState saves it.
     */
    FeedItem currentItem;

    /**
     * this is the section we navigate back TO when clicking the Flipboard button of a detail page.
     */
    private Section originSection;

    /**
     * Title for the back button shown when the activity was launched by sstream; when null, the
     * origin section's title is used.
     */
    private String flipboardButtonTitle;
    /**
     * a base number of flips to add to the final total
     * <p>helpful for restoring state through orientation change and reporting total flips</p>
     */
    private int flipCountBase;

    /**
     * whether the last page of the current flipmag was reached
     */
    boolean reachedLastPage;
    /**
     * number of flips on the current item
     */
    int flipsOnItem = 1;

    /**
     * Whether or not this is an item in a metered section.
     */
    boolean isMetered;
    /**
     * The number of pages we've inserted so far into the flip view of the detail view. If it goes above {@link #maxInsertedPages}, we'll remove
     * the one that's farthest away
     */
    int insertedPageCount;
    /**
     * Distance from end when we'll start inserting pages on the flip view.
     */
    int nearEndPageThreshold = 1;
    /**
     * Upper bound on the number of inserted pages we'll keep in the flip view.
     */
    int maxInsertedPages = 3;
    /**
     * Recreated for each item by loadAdForPage; reset and unhooked in onDestroy. Creation and
     * replacement happen under adLock.
     */
    FLAdManager adManager;
    /**
     * The single listener hooked to adManager; it posts insertAdPage to the main thread when an ad
     * arrives.
     */
    private ChangeListener<FLAdManager, FLAdManager$Message, Ad> adListener;
    private final Object adLock = new Object();
    /**
     * Source name taken from the content discovery bundle and attached as nav_from to every item
     * enter and viewed event.
     */
    private String navFrom;
    /**
     * Exists only while onCreate waits for a section fetch; the section observer stops its
     * indicator when nothing can be shown.
     */
    LoadingView loadingView;
    /**
     * Null when useDirectView is true, so most flip handling checks it first.
     */
    FlipLayout flipView;
    Bundle contentDiscoveryBundle;
    /**
     * Enables the origin section back button in setupToolbarAndSocialBar.
     */
    private boolean launchedBySstream;
    /**
     * On tablets this makes page changes and resumes report the current item to the section
     * fragment.
     */
    private boolean openedFromSectionFragment;

    /**
     * Builds the first view and its wiring. If the intent has no usable section and at most one
     * extra it finishes at once; otherwise it picks, in order, a roadblock, a view from image or
     * URL extras, a loading view while a new section is fetched, or the item view, then wraps it
     * in a flip view unless useDirectView is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            Bundle extras = getIntent().getExtras();
            if (section == null && extras.size() <= 1) { // Don't finish on no snapshot if we have some extras. Might be a URL.
                finish();
            } else {
                // Marks the inherited feed activity state as showing a detail page before any view
                // is built.
                isDetailView = true;

                // Defaults to 0 when absent; it seeds the ad manager's spacing so ads keep their
                // rhythm across detail screens.
                pagesSinceLastAd = extras.getInt("pages_since_last_ad");
                boolean openedFromWidget = extras.getBoolean("extra_opened_from_widget", false);
                // Only ever switched on here: a widget launch leaves the inherited value as it
                // was, and any other launch counts as inside the app.
                launchedInsideApp |= !openedFromWidget;

                openedFromSectionFragment = extras.getBoolean("extra_opened_from_section_fragment", false);

                // Metering applies only when the item has metering on and its content service is
                // the same service as the section's.
                isMetered = feedItem != null && feedItem.meteringEnabled && feedItem.contentService != null
                        && feedItem.contentService.equals(section.meta.service);

                // Heaps larger than 300 MiB (314,572,800 bytes) on unmetered items keep more pages
                // around: inserting starts 2 pages from the end and up to 5 inserted pages are
                // kept, instead of 1 and 3.
                if (Runtime.getRuntime().maxMemory() > 300L * 1024 * 1024 && !isMetered) {
                    nearEndPageThreshold = 2;
                    maxInsertedPages = 5;
                }

                // item ids
                String[] extraIds = extras.getStringArray("extra_item_ids");
                // Arrays.asList returns a fixed-size list backed by the array; the list is only
                // read afterwards.
                itemIds = extraIds != null ? Arrays.asList(extraIds) : new ArrayList<String>(0);

                // check for current item
                String targetId;
                // Saved state wins over the intent so that after rotation the page the user
                // flipped to is shown, not the one first opened.
                if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
                    // this is when you switch orientation
                    targetId = savedInstanceState.getString("extra_current_item");
                } else {
                    targetId = extras.getString("extra_current_item");
                }
                if (section != null) {
                    // findItemById yields null when the section no longer holds the item; the JSON
                    // fallback below covers that case after a restore.
                    currentItem = section.findItemById(targetId);

                    // Rebuilds the item from the JSON written by onSaveInstanceState and adds it
                    // to the section, so later lookups by id find it too.
                    if (currentItem == null && savedInstanceState != null) {
                        String itemJson = savedInstanceState.getString("state_item_json");
                        if (itemJson != null) {
                            currentItem = JsonSerializer.fromJson(itemJson, FeedItem.class);
                            if (section != null && currentItem != null) {
                                section.addItems(Collections.singletonList(currentItem));
                            }
                        }
                    }

                    // Launched from outside the app, the section may not have its items in memory
                    // yet, hence ensureItemsLoaded.
                    if (!launchedInsideApp) {
                        if (openedFromWidget) {
                            FlipboardWidgetManager.trackOpenedFromWidget(getIntent(), section.meta.remoteid, targetId, currentItem);
                            if (FlipboardManager.instance.getConfig().WidgetLogoHintEnabled) { // Mark the widget install hint as shown.
                                FlipboardManager.instance.markWidgetLogoHintShown();
                            }
                        }
                        // Runs after the widget tracking so the widget open is recorded first.
                        section.ensureItemsLoaded();
                    }
                }

                // A missing bundle leaves navFrom null, and the usage events then carry a null
                // nav_from.
                contentDiscoveryBundle = extras.getBundle("extra_content_discovery_from_source");
                if (contentDiscoveryBundle != null) {
                    navFrom = contentDiscoveryBundle.getString("source");
                }
                // fall back to a placeholder item for usage tracking
                FeedItem trackedItem;
                // A placeholder carrying the target id lets the read mark and the enter event
                // still go out when the item could not be found.
                if (currentItem == null) {
                    trackedItem = new FeedItem("synthetic-client-unknown-item-type");
                    trackedItem.id = targetId;
                } else {
                    trackedItem = currentItem;
                }

                markItemRead(trackedItem, section);
                trackItemEntered(trackedItem, section, navFrom);

                View itemView;
                // Access is checked for the inherited feedItem, not for currentItem found above.
                MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, feedItem);
                // With metering on and no access left, a roadblock replaces the article and no
                // flip view is built.
                if (isMetered && accessType == MeteringHelper$AccessType.NONE) {
                    // no metered access left: show the roadblock
                    RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                    roadBlock.setService(feedItem.contentService);
                    itemView = roadBlock;
                    useDirectView = true;
                } else {
                    if (extras.getBoolean("section_fetch_new", false)) {
                        fetchingNewSection = true;
                    }
                    // The origin section is the back target. A known id is looked up among the
                    // user's sections, an unknown one is created and added so the button has a
                    // section to open, and without an id the current section is used.
                    launchedBySstream = extras.getBoolean(LAUNCHED_BY_SSTREAM);
                    if (launchedBySstream) {
                        flipboardButtonTitle = extras.getString(FLIPBOARD_BUTTON_TITLE);
                        String originSectionId = getIntent().getStringExtra(ORIGIN_SECTION_ID);
                        if (originSectionId != null) {
                            originSection = flipboardManager.user.getSection(originSectionId);
                            if (originSection == null) {
                                originSection = new Section(originSectionId, null, null, null, false);
                                flipboardManager.user.addSection(originSection);
                            }
                        } else {
                            originSection = section;
                        }
                    }
                    // Image URL extras get a direct view with no flipping.
                    if (extras.containsKey("detail_image_url")) {
                        itemView = createViewFromExtras(extras);
                        useDirectView = true;
                    } else if (extras.containsKey("detail_open_url")) {
                        itemView = createViewFromExtras(extras);
                        String openUrl = extras.getString("detail_open_url");
                        if (openUrl != null) {
                            String usageValue = null;
                            if (openUrl.equals(FlipboardManager.instance.getConfig().TermsOfUseURLString)) {
                                showingTermsOfUse = true;
                                usageValue = "tos";
                            } else if (openUrl.equals(FlipboardManager.instance.getConfig().PrivacyPolicyURLString)) {
                                showingPrivacyPolicy = true;
                                usageValue = "privacy_policy";
                            } else if (openUrl.startsWith(FlipboardManager.instance.getConfig().AccountHelpURLString)) {
                                showingForgotPassword = true;
                                usageValue = "forget_username_pwd";
                            }
                            // Only these three pages send the enter event; onDestroy sends the
                            // matching exit event from the flags set here.
                            if (usageValue != null) {
                                UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.firstlaunch)
                                        .set(UsageEvent$CommonEventData.type, usageValue).submit();
                            }
                        }
                        useDirectView = true;
                    } else if (feedItem == null && fetchingNewSection) {
                        // if we're waiting for the new section to load, we should wait for it here.
                        if (section == null) {
                            // With no section to wait on, the fetch flag is cleared so the null
                            // view below closes the activity.
                            UsageLogger.submitUnwanted(UsageEvent$EventAction.unwanted, "DetailActivity_section_null_from_sstream");
                            fetchingNewSection = false;
                            itemView = null;
                        } else {
                            // listen for the section, then update this activity if the section was successfully loaded.
                            section.addObserver(new ChangeListener<Section, Section$Message, Object>() {
                                // Counts END_UPDATE callbacks seen by this listener; retries stop
                                // after 40 (20 * 2).
                                int attempts;

                                @Override
                                public void onChange(Section changedSection, Section$Message message, final Object data) {
                                    switch (message) {
                                        // The observer is removed on every update and re-added
                                        // only when a retry is scheduled, so one listener never
                                        // receives two updates for the same fetch.
                                        case END_UPDATE:
                                            attempts++;
                                            section.removeObserver(this);
                                            fetchingNewSection = false;

                                            if (section.hasItems()) {
                                                // look up the item in the loaded section
                                                feedItem = section.findItemById(feedItemId);
                                                if (feedItem != null) {
                                                    currentItem = feedItem;
                                                    if (!isFinishing()) {
                                                        // View work is posted to the main thread because
                                                        // this callback is not assumed to arrive there.
                                                        flipboardManager.postOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // An album is handed to ItemActionHandler and this
                                                                // activity finishes instead of showing it.
                                                                if (feedItem.isAlbum()) {
                                                                    ItemActionHandler.openItem(feedItem, DetailActivity.this, contentDiscoveryBundle);
                                                                    finish();
                                                                } else {
                                                                    View detailView = createItemView(feedItem);
                                                                    // Called after createItemView because that call may
                                                                    // set isFlipmag, which applyOrientation reads.
                                                                    applyOrientation();
                                                                    if (detailView instanceof FlipmagDetailView) {
                                                                        // A flipmag found after the fetch gets its own
                                                                        // single-page flip view; unlike the main flip view
                                                                        // it uses the inherited cancelDistance and only
                                                                        // counts flips, with no page insertion or ads.
                                                                        flipView = new FlipLayout(DetailActivity.this) {

                                                                            @Override
                                                                            protected void onRefreshTriggered() {} // Ignore

                                                                            @Override
                                                                            protected int getDesiredNumberOfTextures() {
                                                                                return 4;
                                                                            }

                                                                            @Override
                                                                            protected boolean canFlipPastEnd() {
                                                                                return false;
                                                                            }

                                                                            @Override
                                                                            protected int getCancelDistance() {
                                                                                return cancelDistance;
                                                                            }
                                                                        };
                                                                        // Each completed flip inside this flipmag adds to
                                                                        // flipsOnItem, which the viewed event reports.
                                                                        flipView.flipEvents.observe(new FlipUtil$Message[]{
                                                                                FlipUtil$Message.FLIP_WILL_COMPLETE})
                                                                                .compose(LifecycleBinder.bind(DetailActivity.this))
                                                                                .doOnNext(new Action1() {
                                                                                    @Override
                                                                                    public void call(Object o) {
                                                                                        flipsOnItem++;
                                                                                    }
                                                                                }).subscribe();
                                                                        flipView.setShouldHaveFlipToRefresh(false);
                                                                        flipView.addPage(-1, detailView, null);
                                                                        // The one page counts toward insertedPageCount like
                                                                        // pages added by insertPageInDirection.
                                                                        insertedPageCount++;
                                                                        setContentView(flipView);
                                                                    } else {
                                                                        setContentView(detailView);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            } else {
                                                Log.main.warning("Section has no items in detailview");
                                            }

                                            if (feedItem == null) {
                                                // Retries only while the section has items, is not
                                                // at its end, and fewer than 40 attempts were made.
                                                // Example: after update 1 the item is missing, so
                                                // the flag is set again, the observer is re-added
                                                // and fetchNew runs 50 ms later; once attempts
                                                // reaches 40 the code falls through to the
                                                // no-content state.
                                                if (section.hasItems() && attempts < 20 * 2 && !section.isAtEnd()) {
                                                    fetchingNewSection = true;
                                                    // update again
                                                    section.addObserver(this); // enable listen again
                                                    // retry after 50ms
                                                    flipboardManager.postDelayed(50, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            section.fetchNew(true, (String) null, (Bundle) null);
                                                        }
                                                    });
                                                    break;
                                                }
                                                // the update failed and we have no content: stop the loading indicator.
                                                Log.main.warning("DetailView is null after section load, showing no-content view instead");
                                                // Stops the loading indicator and hides its text,
                                                // leaving the loading view in place as an empty
                                                // page.
                                                if (!isFinishing()) {
                                                    flipboardManager.postOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loadingView != null) {
                                                                loadingView.loadingLayout.setLoading(false);
                                                                loadingView.loadingLayout.findViewById(R.id.loading_indicator_with_text)
                                                                        .setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            break;
                                        // The update's data is a Boolean; only an explicit TRUE
                                        // starts the indicator, and null or FALSE is ignored.
                                        case IN_PROGRESS:
                                            flipboardManager.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean loading = Boolean.TRUE.equals(data);
                                                    if (loadingView != null && loading) {
                                                        loadingView.startLoading();
                                                    }
                                                }
                                            });
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            // The observer is registered before the fetch starts, and the loading
                            // view stands in as the content until the observer replaces it.
                            section.fetchNew(true, (FragmentCallback) null, (Bundle) null);
                            loadingView = new LoadingView(this, this);
                            loadingView.startLoading();
                            itemView = loadingView;
                            useDirectView = true;
                        }
                    } else if (currentItem != null) {
                        // createItemView may set isFlipmag, so useDirectView is computed after it.
                        itemView = createItemView(currentItem);

                        // check to see if this item should be metered
                        MeteringHelper.recordItemOpened(this, currentItem);
                        // A single item with no neighbour ids is shown directly unless it is a
                        // flipmag, which always needs the flip view.
                        useDirectView = itemIds.isEmpty() && !isFlipmag;
                    } else {
                        itemView = null;
                    }
                }

                // Nothing to show and no fetch pending: a widget launch closes through
                // closeDetail, any other launch simply finishes.
                if (itemView == null && !fetchingNewSection) {
                    UsageLogger.submitUnwanted(UsageEvent$EventAction.unwanted, "DetailActivity_item_null");
                    if (openedFromWidget) {
                        closeDetail();
                    } else {
                        finish();
                    }
                } else {
                    // The flip view is built only here or in the section observer; with
                    // useDirectView it stays null.
                    if (!useDirectView) {
                        // create flip view
                        flipView = new FlipLayout(this) {

                            @Override
                            protected void onRefreshTriggered() {} // Ignore

                            @Override
                            protected int getDesiredNumberOfTextures() {
                                return 4;
                            }

                            @Override
                            protected boolean canFlipPastEnd() {
                                return false;
                            }

                            @Override
                            protected int getCancelDistance() {
                                // A fixed cancel distance of 10 here, while the flipmag-only
                                // layout built after a fetch uses the inherited value.
                                return 10;
                            }
                        };
                        flipView.setShouldHaveFlipToRefresh(false);
                        // FLIP_WILL_COMPLETE updates the current item and may queue a new page;
                        // FLIP_FINISHED trims extra pages and refreshes metering pages once the
                        // flip has settled.
                        flipView.flipEvents.observe(
                                new FlipUtil$Message[]{
                                        FlipUtil$Message.FLIP_WILL_COMPLETE,
                                        FlipUtil$Message.FLIP_FINISHED
                                }
                                       ).compose(LifecycleBinder.bind(this))
                                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                FlipEvent fe = (FlipEvent) o;
                                if (fe.message == FlipUtil$Message.FLIP_WILL_COMPLETE) {
                                    handleFlipTo(fe.direction);
                                } else if (fe.message == FlipUtil$Message.FLIP_FINISHED) {
                                    // drop the page farthest away once too many pages were inserted
                                    if (insertedPageCount > maxInsertedPages) {
                                        // After a NEXT flip the first page is dropped; after a
                                        // PREVIOUS flip the last page is dropped only if more than
                                        // nearEndPageThreshold pages lie beyond the current one.
                                        // Example: 5 pages, index 1 after PREVIOUS, threshold 1: 5
                                        // - 1 - 1 = 3 > 1, so page 4 goes.
                                        FlipUtil$Direction d = fe.direction;
                                        if (d == FlipUtil$Direction.NEXT && flipView.getCurrentViewIndex() > 0) {
                                            flipView.removePage(0);
                                            insertedPageCount--;
                                        } else if (d == FlipUtil$Direction.PREVIOUS
                                                   && flipView.getNumberOfPages() - flipView.getCurrentViewIndex() - 1 > nearEndPageThreshold) {
                                            flipView.removePage(flipView.getNumberOfPages() - 1);
                                            insertedPageCount--;
                                        }
                                    }
                                    // Interstitials are collected first and removed afterwards so
                                    // the removals do not shift the indices of the loop that finds
                                    // them.
                                    int pageCount = flipView.getNumberOfPages();
                                    if (isMetered) {
                                        ArrayList<View> pageViews = new ArrayList<View>(pageCount);
                                        for (int i = 0; i < pageCount; i++) {
                                            View v = flipView.getPage(i);
                                            if (v instanceof Interstitial) {
                                                Interstitial interstitial = (Interstitial) v;
                                                // remove interstitials whose shown article count is no longer current
                                                if (MeteringHelper.getArticleCount(interstitial.getContext(), interstitial.contentService)
                                                        != interstitial.articleCount) {
                                                    // An interstitial whose stored count no longer
                                                    // matches the current article count is out of date;
                                                    // its exit path is recorded before it is removed.
                                                    interstitial.setExitPath(MeteringHelper$ExitPath.readArticle);
                                                    pageViews.add(v);
                                                }
                                            }
                                        }
                                        for (View pageView : pageViews) {
                                            flipView.removePageView(pageView);
                                        }
                                        // Runs after the interstitials are gone so pages that lost
                                        // access become roadblocks.
                                        blockArticlesWithoutAccess();
                                    }
                                }
                            }
                        }).subscribe();
                        // addPage with -1 appends; this first page counts as one insertion.
                        flipView.addPage(-1, itemView, null);
                        insertedPageCount++;
                        // Neighbours are added 300 ms after the content is set, the next one first
                        // and then the previous one, each using the edge page found by
                        // insertPageInDirection.
                        Runnable detailActivityInsertPage = new Runnable() {
                            @Override
                            public void run() {
                                insertPageInDirection(FlipUtil$Direction.NEXT);
                                insertPageInDirection(FlipUtil$Direction.PREVIOUS);
                            }
                        };
                        FlipboardManager.instance.postDelayed(300L, detailActivityInsertPage);

                        setContentView(flipView);
                    } else {
                        contentView = itemView;
                        if (itemView != null) {
                            setContentView(itemView);
                        }
                    }

                    // Ads and the swipe-up hint are wired only when an item exists and a flip view
                    // was built.
                    if (feedItem != null && flipView != null) {
                        final int currentViewIndex = flipView.getCurrentViewIndex();
                        // The first ad load runs on the io scheduler; the page index is captured
                        // now so the load targets the page shown at creation.
                        Observable.just((Object) null).compose(LifecycleBinder.bind(this)).observeOn(Schedulers.io())
                                .doOnNext(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        loadAdForPage(currentViewIndex);
                                    }
                                }).subscribe();
                        // FLIPS_IDLE reports the shown flipmag page to the ad manager and records
                        // whether its last page was reached; FLIP_WILL_COMPLETE asks the manager
                        // to prepare the page about to appear. Only idle events then reach
                        // insertAdPage on the main thread.
                        flipView.flipEvents.observe(
                                new FlipUtil$Message[]{
                                        FlipUtil$Message.FLIPS_IDLE, FlipUtil$Message.FLIP_WILL_COMPLETE
                                }
                                       ).compose(LifecycleBinder.bind(this)).observeOn(Schedulers.io())
                                .doOnNext(new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        FlipEvent fe = (FlipEvent) o;
                                        View childView = fe.page.getChild();
                                        if (childView instanceof FlipmagDetailView) {
                                            FlipmagDetailView flipmag = (FlipmagDetailView) childView;
                                            if (fe.message == FlipUtil$Message.FLIPS_IDLE) {
                                                int pageNumber = flipmag.getCurrentViewIndex();
                                                // Stays true once reached until recordTimeSpent
                                                // reports it and resets it for the next item.
                                                reachedLastPage = reachedLastPage || pageNumber == flipmag.getNumberOfPages() - 1;
                                                Ad ad = adsByPage.get(pageNumber);
                                                adManager.onPageShown(pageNumber, ad, 0);
                                                // The manager owns the count; copying it back keeps
                                                // finish and the next loadAdForPage in step.
                                                pagesSinceLastAd = adManager.pagesSinceLastAd;
                                            } else {
                                                int nextViewIndex = flipmag.getNextViewIndex();
                                                adManager.prepareForPage(nextViewIndex);
                                            }
                                        }
                                    }
                                }).filter(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return ((FlipEvent) o).message == FlipUtil$Message.FLIPS_IDLE;
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                insertAdPage();
                            }
                        }).subscribe();
                        if (contentDiscoveryBundle != null) {
                            // The hint shows only when the test is on and the content discovery
                            // source is in the configured source list.
                            boolean showSwipeUpHint = SwipeUpHintTest.isEnabled()
                                    && Analytics.swipeUpHintSources.contains(contentDiscoveryBundle.getString("source"));
                            if (showSwipeUpHint) {
                                String sourceUrl = section != null ? section.meta.remoteid : null;
                                Analytics.instance.showSwipeUpHint(this, sourceUrl);
                            }
                        }
                    }

                    // The network status check is skipped in restricted mode and when offline.
                    if (!FlipboardUtil.isRestricted() && NetworkManager.instance.isConnected()) {
                        checkNetworkStatus();
                    }

                    // Reached on every path that builds a view, including the loading and
                    // roadblock views.
                    PerfTracker.reportDetailReady();
                }
            }
        }
    }


    /**
     * Prefers the partner id of the item currently shown, falling back to the inherited value when
     * any link in the chain is null.
     */
    @Override
    protected final String getArticlePartnerId() {
        if (currentItem != null && currentItem.article != null && currentItem.article.partnerID != null) {
            return currentItem.article.partnerID;
        }
        return super.getArticlePartnerId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout for the new configuration since the activity handles the change
        // itself.
        refreshLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unhooks the listener before resetting so the reset triggers no page insertion on a dying
        // activity.
        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.reset(-1, false);
        }
        // The current page view is passed so a flipmag's page count goes into the final viewed
        // event; an index past the end leaves it null.
        View pageView = null;
        if (flipView != null) {
            int pageIndex = flipView.getCurrentViewIndex();
            if (flipView.getNumberOfPages() > pageIndex) {
                pageView = flipView.getPage(pageIndex);
            }
        }
        // Sends the viewed event for the item shown when the activity ends, covering the last item
        // the user flipped to.
        recordTimeSpent(currentItem, pageView);
        String usageValue = null;
        // Sends the exit event paired with the first-launch enter event onCreate sent for the same
        // page.
        if (showingTermsOfUse) {
            usageValue = "tos";
        } else if (showingPrivacyPolicy) {
            usageValue = "privacy_policy";
        } else if (showingForgotPassword) {
            usageValue = "forget_username_pwd";
        }
        if (usageValue != null) {
            UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch)
                    .set(UsageEvent$CommonEventData.type, usageValue).submit();
        }

        if (webItemView != null && webItemView.getWebView() != null) {
            // Loading an empty page stops whatever the web view was still playing or running.
            webItemView.getWebView().loadData("", "text/html", "utf-8");
        }

        if (transitionBitmap != null) {
            transitionBitmap = null;
        }
    }

    /**
     * Sends the caller the totals of this session: flips, the item last shown, active time,
     * whether a flipmag was showing and ad spacing.
     */
    @Override
    public void finish() {
        Intent resultData = new Intent();
        // offset starts at 1
        int totalFlips = flipCountBase + 1;
        if (flipView != null) {
            // Example: flipCountBase 2 from a child screen, 4 flips here: 2 + 1 + 4 = 7 reported.
            totalFlips += flipView.flipCount;
        }
        resultData.putExtra("usage_intent_extra_flipcount", totalFlips);
        // The current item id is returned only when the caller supplied a list of ids, so it can
        // resume at the item the user flipped to.
        if (itemIds != null && !itemIds.isEmpty()) {
            if (currentItem != null && currentItem.id != null) {
                resultData.putExtra("extra_result_item_id", currentItem.id);
            }
        }
        long newActiveTime = activeTime;
        // While the activity is active the running interval since activeTimeStart is added; 0
        // means timing is not running.
        if (activeTimeStart > 0L) {
            newActiveTime += System.currentTimeMillis() - activeTimeStart;
        }
        resultData.putExtra("extra_result_active_time", newActiveTime + extraActiveTime);
        if (getCurrentPageView() instanceof FlipmagDetailView) {
            resultData.putExtra("extra_result_is_flipmag", true);
        }
        resultData.putExtra("pages_since_last_ad", pagesSinceLastAd);
        // The result must be set before super.finish for the caller to receive it.
        setResult(3, resultData);
        super.finish();
        // The transition override must follow finish to replace the default exit animation.
        if (useFadeOutAnimation) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    /**
     * A child screen's finish reports its flips with its own +1 offset and its active time; both
     * are folded into this screen's totals. Example: child reports 3 flips, so flipCountBase grows
     * by 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                extraActiveTime += b.getLong("extra_result_active_time", 0L);
                flipCountBase += b.getInt("usage_intent_extra_flipcount", 0);
            }
        }
    }

    /**
     * Prefers the URL of the item currently shown over the inherited value.
     */
    @Override
    protected final String getArticleUrl() {
        if (currentItem != null && currentItem.article != null && currentItem.article.url != null) {
            return currentItem.article.url;
        }
        return super.getArticleUrl();
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getAction() == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getCategories() == null ||
                !intent.getCategories().contains(Intent.CATEGORY_BROWSABLE) || intent.getDataString() == null ||
                !intent.getDataString().contains("flipmag://")) {
            super.startActivity(intent);
        }
    }

    /**
     * Handle message from FlipLayout. Checks pagesAhead and loads new item accordingly.
     */
    public final void handleFlipTo(final FlipUtil$Direction direction) {
        if (flipView == null) {
            return;
        }
        // Pages that lost metered access become roadblocks before the current page is read, so a
        // blocked page is never treated as an item.
        blockArticlesWithoutAccess();
        View currentPageView = getCurrentPageView();
        boolean didFetch = false;

        // item shown on the current page
        FeedItem item = null;
        if (currentPageView != null && currentPageView instanceof ItemView) {
            item = ((ItemView) currentPageView).getItem();
        }

        if (item != null) {
            // A flip inside the same item only counts toward flipsOnItem and skips the page
            // insertion below.
            if (item.equals(currentItem)) {
                flipsOnItem++;
                didFetch = true;
            } else {
                // replace currentItem
                FeedItem oldItem = currentItem;
                currentItem = item;
                final int currentViewIndex = flipView.getCurrentViewIndex();
                // the page the user flipped away from
                int previousIndex = direction == FlipUtil$Direction.NEXT ? currentViewIndex - 1 : currentViewIndex + 1;
                View previousPageView = flipView != null && flipView.getNumberOfPages() > previousIndex && previousIndex >= 0
                        ? flipView.getPage(previousIndex) : null;
                // Order matters: the old item's viewed event is sent with its counters before they
                // are reset for the new item's enter event.
                markItemRead(currentItem, section);
                recordTimeSpent(oldItem, previousPageView);
                trackItemEntered(item, section, navFrom);

                MeteringHelper.recordItemOpened(this, item);

                // Reset the current ad
                Observable.just((Object) null).compose(LifecycleBinder.bind(this)).observeOn(Schedulers.io())
                        .doOnNext(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                loadAdForPage(currentViewIndex);
                            }
                        }).subscribe();
            }
        }

        if (!didFetch) {
            int currentPage = flipView.getCurrentViewIndex();
            int allPages = flipView.getNumberOfPages();
            // pages left in the flip direction
            int pagesAhead;
            // Example: 4 pages at index 2 flipping NEXT gives 4 - 2 - 1 = 1 page ahead; with
            // threshold 1 no page is added until index 3, where 0 < 1.
            if (direction == FlipUtil$Direction.NEXT) {
                pagesAhead = allPages - currentPage - 1;
            } else {
                pagesAhead = currentPage;
            }

            // fetch more pages if reaching end
            if (((direction == FlipUtil$Direction.NEXT && pagesAhead < nearEndPageThreshold && flipView.getNumberOfPages() > 0) ||
                    (direction == FlipUtil$Direction.PREVIOUS && pagesAhead <= 0)) &&
                    insertedPageCount <= maxInsertedPages) {

                Runnable detailActivityInsertPage = new Runnable() {
                    @Override
                    public void run() {
                        insertPageInDirection(direction);
                    }
                };
                // Posted rather than run now so the insertion happens outside the flip event
                // handling.
                flipboardManager.postOnMainThread(detailActivityInsertPage);
            }
        }
    }

    /**
     * In a metered section, a RoadBlock takes the place of each page whose article has no metered
     * access left, so no such article shows in full.
     */
    void blockArticlesWithoutAccess() {
        // Adding the roadblock at i and removing i + 1 keeps the page count the same, and the
        // saved index is restored so the user stays on the same page. Nothing changes unless
        // isMetered is set.
        for (int i = 0; i < flipView.getNumberOfPages(); i++) {
            View page = flipView.getPage(i);
            FeedItem item = page instanceof ItemView ? ((ItemView) page).getItem() : null;
            if (isMetered && MeteringHelper.getAccessType(this, item) == MeteringHelper$AccessType.NONE) {
                RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                roadBlock.setService(item.contentService);
                int current = flipView.getCurrentViewIndex();
                flipView.addPage(i, roadBlock, null);
                flipView.removePage(i + 1);
                flipView.setCurrentViewIndex(current);
            }
        }
    }

    /**
     * Scans inward from the edge in the flip direction to the first ItemView, stopping at a
     * RoadBlock so nothing is added past one, then looks up the neighbour of that item's id in
     * itemIds. Example: ids a, b, c with b at the last page and NEXT gives index 2, item c.
     */
    void insertPageInDirection(FlipUtil$Direction direction) {
        FeedItem newItem = null;
        // add new page
        int pageCount = flipView.getNumberOfPages();
        // index starts at the first page or last page, depending on flip direction
        int pageIndex = direction == FlipUtil$Direction.PREVIOUS ? 0 : pageCount - 1;
        int currentIndex = -1;
        boolean done = false;
        // iterate through pages
        while (!done && pageIndex >= 0 && pageIndex < pageCount) {
            // check if we iterated into a roadblock view. Don't look before or after
            // it.
            View pageView = flipView.getPage(pageIndex);
            if (pageView instanceof RoadBlock) {
                break;
            }

            // check page view to see if it shows an item
            if (done = pageView instanceof ItemView) {
                ItemView edgeItemView = (ItemView) pageView;
                // The assignment in the condition above ends the scan at the first ItemView found.
                currentIndex = itemIds.indexOf(edgeItemView.getItem().id) + (direction == FlipUtil$Direction.NEXT ? 1 : -1);
            } else {
                // other view: move one page inward
                pageIndex += direction == FlipUtil$Direction.NEXT ? -1 : 1;
            }
        }

        // An index outside itemIds, such as -1 from PREVIOUS at the first id, leaves newItem null
        // and inserts nothing.
        if (currentIndex >= 0 && currentIndex < itemIds.size()) {
            newItem = section.findItemById(itemIds.get(currentIndex));
        }

        // Despite the name this is an insert position: -1 appends for NEXT, 0 prepends for
        // PREVIOUS.
        int pageToReplace = direction == FlipUtil$Direction.NEXT ? -1 : 0;
        // In a metered section the next article is replaced by an interstitial when it would use
        // up an article, or by a roadblock when none are left; neither counts toward
        // insertedPageCount. No such page is added while the current page is already one of them.
        if (newItem != null && isMetered) {
            View curPg = flipView.getPage(flipView.getCurrentViewIndex());
            if (!(curPg instanceof Interstitial || curPg instanceof RoadBlock)) {
                MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, newItem);
                if (accessType == MeteringHelper$AccessType.COUNTED) {
                    Interstitial i = (Interstitial) View.inflate(
                            this, R.layout.nyt_interstitial, null
                    );
                    String sectionTitle = section.getTitle();
                    i.titleView.setText(newItem.getTitle());
                    i.sectionTitleView.setText(sectionTitle);
                    i.contentService = newItem.contentService;
                    // dateCreated is in seconds, so it is multiplied by 1000 for the millisecond
                    // formatter.
                    final String dateString = String.valueOf(DateUtils.formatDateTime(
                            i.getContext(), newItem.dateCreated * 1000L, DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_SHOW_YEAR
                    ));
                    final ConfigService meteredService = FlipboardManager.instance.getConfigService(i.contentService);
                    i.backgroundImage.setImage(meteredService.meteringInterstitialBackgroundUrl);

                    String text = MeteringHelper.getInterstitialText(meteredService);
                    if (text != null) {
                        // The count is stored on the interstitial so the FLIP_FINISHED handler can
                        // tell when it has become out of date.
                        i.articleCount = MeteringHelper.getArticleCount(i.getContext(), i.contentService);
                        i.meterTextView.setText(Format.format(
                                text, i.articleCount,
                                meteredService.meteringMaxArticleCountPerSession,
                                meteredService.displayName()
                        ));
                    }

                    String buttonText = Format.format(
                            i.getResources().getString(R.string.sign_in_link_format),
                            meteredService.displayName()
                    );
                    i.signInLink.setText(buttonText);

                    String name = newItem.getAuthorDisplayName();
                    if (name != null) {
                        // The byline joins author and upper-cased date with " | ", or shows the
                        // date alone when there is no author.
                        i.bylineView.setText(name + " | " + dateString.toUpperCase());
                    } else {
                        i.bylineView.setText(dateString.toUpperCase());
                    }
                    i.serviceLogo.setImage(meteredService.meteringPartnerLogo);
                    i.serviceLogo.setTag(i.contentService);
                    flipView.addPage(pageToReplace, i, null);
                    newItem = null;
                } else if (accessType == MeteringHelper$AccessType.NONE) {
                    RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                    roadBlock.setService(newItem.contentService);
                    flipView.addPage(pageToReplace, roadBlock, null);
                    newItem = null;
                }
            }
        }

        // Only a real item page counts toward insertedPageCount and triggers the section fragment
        // update on tablets.
        if (newItem != null) {
            flipView.addPage(pageToReplace, createItemView(newItem), null);
            insertedPageCount++;

            if (FlipboardApplication.instance.isTablet && openedFromSectionFragment) {
                notifySectionFragment();
            }
        }
    }

    /**
     * Non-flipmag content follows the user's rotation setting; flipmags use the inherited rule,
     * except one device model that is fixed to portrait.
     */
    @Override
    protected final void applyOrientation() {
        if (isFlipmag) {
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                // restrict the Kindle Fire (KFTT) to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Closes through closeDetail, the same path widget launches use.
     */
    public void onCloseCornerPressed(View view) {
        closeDetail();
    }

    /**
     * Opens the full-screen image or the video for a tapped item, ignoring taps while input is
     * blocked or another detail is opening.
     */
    public void onDetailImageClicked(View view) {
        if (FlipboardManager.instance.isInputBlocked() || FlipboardManager.instance.isOpeningDetail()) {
            return;
        }
        if (view.getTag() instanceof FeedItem) {
            final FeedItem item = (FeedItem) view.getTag();
            if (item.isImage()) {
                // start full screen detail activity
                Intent i = new Intent(this, DetailActivityStayOnRotation.class);
                i.putExtra("extra_current_item", item.getIdString());
                i.putExtra("sid", section.meta.remoteid);
                FlipboardManager.instance.openingDetail = true;
                // Request code 101; the screen's results flow back into onActivityResult as extra
                // flips and active time.
                startActivityForResult(i, 101);
            } else if (item.isVideo()) {
                // youtube video
                String videoServiceName = item.videoService;
                // Only items of the "youtube" video service use the player activity, and only when
                // its API is available; the video id is the "v" query parameter of the site URL,
                // or of the source URL when there is none.
                if (YouTubeHelper.isYouTubeApiAvailable() && videoServiceName != null && videoServiceName.equals("youtube")) {
                    String videoUrl = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
                    Uri uri = Uri.parse(videoUrl);
                    String videoId = uri.getQueryParameter("v");
                    Intent i = new Intent(this, YouTubePlayerActivity.class);
                    i.putExtra("youtube_video_id", videoId);
                    i.putExtra("extra_current_item", item.getIdString());
                    i.putExtra("sid", section.meta.remoteid);
                    i.putExtra("fromInsideitem", true);
                    startActivityForResult(i, 101);
                } else {
                    // Other videos and the unavailable-API case go to the generic video player.
                    VideoUtil.playVideo(this, item, section.meta.remoteid, false);
                }
            }
        }
    }

    /**
     * Adds the time since the last resume to the accumulated time, and on a metered section leaves
     * the activity if it is paused on a roadblock or interstitial page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Together with resumeTime this makes time spent count only foreground intervals.
        timeSpentAccumulated += SystemClock.elapsedRealtime() - resumeTime;
        if (flipView != null && flipView.getNumberOfPages() > 0 && isMetered) {
            View pageView = flipView.getPage(flipView.getCurrentViewIndex());
            if (pageView instanceof RoadBlock || pageView instanceof Interstitial) {
                finish();
            }
        }
        if (FlipboardManager.webViewPauseSupported && webItemView != null && webItemView.getWebView() != null) {
            webItemView.getWebView().onPause();
        }
    }

    /**
     * used to track time spent on item
     */
    long resumeTime;
    /**
     * Sum of foreground intervals since the last recordTimeSpent; each onPause adds to it and
     * recordTimeSpent resets it to 0.
     */
    long timeSpentAccumulated;

    /**
     * Restarts foreground timing, reloads ads for the current page and resumes the web view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
        // Clears the flag set when this screen opened a detail, so taps work again after
        // returning.
        FlipboardManager.instance.openingDetail = false;
        // With no flip view the ad load is aimed at index 0, and loadAdForPage then returns at
        // once because flipView is null.
        final int pageIndex = flipView != null ? flipView.getCurrentViewIndex() : 0;
        Observable.just((Object) null).compose(LifecycleBinder.bind(this)).observeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        loadAdForPage(pageIndex);
                    }
                }).subscribe();
        if (FlipboardManager.webViewPauseSupported && webItemView != null && webItemView.getWebView() != null) {
            webItemView.getWebView().onResume();
        }

        if (FlipboardApplication.instance.isTablet && openedFromSectionFragment) {
            notifySectionFragment();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (flipView != null) {
            // The saved total excludes the +1 offset, which finish adds, so it is restored as saved:
            // a saved 4 stays 4. If the flip view does not exist yet, the value becomes the base
            // added in finish.
            flipView.flipCount = savedInstanceState.getInt("extra_flipcount");
        } else {
            flipCountBase = savedInstanceState.getInt("extra_flipcount");
        }
    }

    /**
     * Unread, readable items update their read state for this section, followed by a second call
     * with a null item.
     */
    private static void markItemRead(FeedItem item, Section section) {
        if (item != null && item.canRead) {
            if (!item.isRead) {
                FlipboardManager.instance.updateReadState(section, item);
                FlipboardManager.instance.updateReadState(section, null);
            }
        }
    }

    /**
     * Public and static so the enter event can be sent with the given section and nav source
     * without an activity instance.
     */
    public static void trackItemEntered(FeedItem item, Section section, String navFrom) {
        if (item != null) {
            UsageEventFactory.createItemEvent(UsageEvent$EventCategory.item, UsageEvent$EventAction.enter, section, item, null)
                    .set(UsageEvent$CommonEventData.nav_from, navFrom).submit();
        }
    }

    /**
     * Sends the viewed event; success is set only when the last page was reached, time_spent only
     * when positive and page_num only when greater than 0.
     */
    public static void trackItemViewed(FeedItem item, Section section, boolean reachedLastPage, int flipCount, int pageNum, long timeSpent,
                                       String navFrom) {
        if (item != null) {
            UsageEvent eventItemViewed = UsageEventFactory.createItemEvent(
                    UsageEvent$EventCategory.item, UsageEvent$EventAction.viewed, section, item, null
                                                        );
            if (reachedLastPage) {
                eventItemViewed.set(UsageEvent$CommonEventData.success, 1);
            }

            eventItemViewed.set(UsageEvent$CommonEventData.flip_count, flipCount);
            eventItemViewed.set(UsageEvent$CommonEventData.nav_from, navFrom);

            if (timeSpent > 0) {
                eventItemViewed.set(UsageEvent$CommonEventData.time_spent, timeSpent);
            }
            if (pageNum > 0) {
                eventItemViewed.set(UsageEvent$CommonEventData.page_num, pageNum);
            }

            eventItemViewed.submit();
        }
    }

    /**
     * Sends the viewed event for an item being left and resets the per-item counters so the next
     * item starts fresh.
     */
    private void recordTimeSpent(FeedItem oldItem, View pageView) {
        int pageNum = 0;
        // For a flipmag this reports its page count, not the page the user was on.
        if (pageView instanceof FlipmagDetailView) {
            pageNum = ((FlipmagDetailView) pageView).getNumberOfPages();
        }
        long rightNow = SystemClock.elapsedRealtime();
        // This is the accumulated time before the last pause plus, while the activity is in front,
        // the time since the last resume. After onPause that interval is already accumulated.
        long timeSpent = timeSpentAccumulated + (active ? rightNow - resumeTime : 0L);
        // Ignore the time spent if it is negative or longer than 12 hours.
        if ((timeSpent > 1000L * 60 * 60 * 12 || timeSpent < 0)) {
            Log.main.warning("time_spent on item_viewed event is too high/low to be accurate");
            UsageLogger.submitUnwanted(UsageEvent$EventAction.unwanted, "invalid_time_spent_on_item_viewed");
            timeSpent = 0L;
        }

        trackItemViewed(oldItem, section, reachedLastPage, flipsOnItem, pageNum, timeSpent, navFrom);
        reachedLastPage = false;
        flipsOnItem = 1;
        timeSpentAccumulated = 0L;
        // resumeTime restarts now so the next item's time begins at the moment of the switch.
        resumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Wires the item's actions into whichever bar the detail view holds: the tablet social bar
     * when present and there is an item with an id, otherwise the toolbar.
     */
    private void setupToolbarAndSocialBar(View detailView, FeedItem item) {
        if (item != null && item.id != null && detailView.findViewById(R.id.social_bar) != null) {
            final SocialBarTablet socialBarTablet = (SocialBarTablet) detailView.findViewById(R.id.social_bar);
            String id = item.id;
            section.ensureItemsLoaded();
            // find the section item whose child items contain this item
            FeedItem parentItem = null;
            // When the item is a child of a section item that is an album, the bar acts on the
            // album instead.
            for (FeedItem sectionItem : section.items) {
                if (sectionItem.items == null || sectionItem.items.isEmpty()) {
                    continue;
                }
                boolean found = false;
                for (FeedItem child : sectionItem.items) {
                    if (child.id != null && child.id.equals(id)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    parentItem = sectionItem;
                    break;
                }
            }
            if (parentItem != null && parentItem.isAlbum()) {
                item = parentItem;
            }
            socialBarTablet.item = item;
            socialBarTablet.primaryItem = item.getPrimaryItem();
            // The primary item's original is used when it has one, so social actions go to the
            // original post.
            socialBarTablet.primaryItem = socialBarTablet.primaryItem.original != null
                    ? socialBarTablet.primaryItem.original : socialBarTablet.primaryItem;
            socialBarTablet.section = section;
            // Items without social context use the app's own service config; others use the config
            // of the primary item's service.
            if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
                socialBarTablet.configService = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                socialBarTablet.configService = FlipboardManager.instance.getConfigService(socialBarTablet.primaryItem.service);
            }
            socialBarTablet.primaryItem.addObserver(socialBarTablet);
            socialBarTablet.originalItem = socialBarTablet.primaryItem.getOriginal();
            socialBarTablet.originalItem.addObserver(socialBarTablet);
            socialBarTablet.bindViews(socialBarTablet);
            socialBarTablet.toolbar = (FLToolbar) socialBarTablet.findViewById(R.id.toolbar);
            socialBarTablet.toolbar.configure(false, false);
            FeedItem original = socialBarTablet.item.getPrimaryItem().getOriginal();
            socialBarTablet.toolbar.setItem(socialBarTablet.section, original, true, socialBarTablet.item,
                    UsageEvent$SocialActionNavFrom.detail);
            FeedActivity feedActivity = (FeedActivity) socialBarTablet.getContext();
            feedActivity.bindSocialToolbar(socialBarTablet.toolbar, original, socialBarTablet.section, feedActivity);
            // The back button appears only for sstream launches with an origin section; the passed
            // title wins over the section's title.
            if (launchedBySstream && originSection != null) {
                Button button = (Button) socialBarTablet.findViewById(R.id.back_to_flipboard_button);
                button.setVisibility(View.VISIBLE);
                String title = flipboardButtonTitle;
                if (title == null) {
                    title = originSection.getTitle();
                }
                if (title != null) {
                    button.setText(title);
                } else {
                    button.setText(originSection.getTitle());
                }
                button.setOnClickListener(new SocialBarBackClickListener(socialBarTablet, originSection, contentDiscoveryBundle));
            }
        } else if (detailView.findViewById(R.id.toolbar) != null) {
            // show the share button
            toolbar = (FLToolbar) detailView.findViewById(R.id.toolbar);
            Menu toolbarMenu = toolbar.getMenu();
            // The toolbar acts on the page's own item. Items without social context use the item
            // itself as the primary item.
            if (item != null) {
                // Items without social context use the item itself as the primary item.
                FeedItem primaryItem = item.getPrimaryItem();
                if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
                    primaryItem = item;
                }
                toolbar.setItem(section, primaryItem, true, item, UsageEvent$SocialActionNavFrom.detail);
                bindToolbar(toolbar, item);
                // Fills the toolbar menu through the inherited options menu setup after the item
                // is bound.
                super.onCreateOptionsMenu(toolbarMenu);
            } else if (imageUrl != null) {
                toolbarMenu.add(Menu.NONE, R.id.menu_save_image, Menu.NONE, R.string.save_image_to_device);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = false;
                        if (item.getItemId() == R.id.menu_save_image) {
                            // The save helper takes a FeedItem, so a synthetic one carries the
                            // image URL as its large image.
                            FeedItem imageItem = new FeedItem("synthetic-client-unknown-item-type");
                            imageItem.image = new Image();
                            imageItem.image.largeURL = imageUrl;
                            ImageSaver.saveImage(DetailActivity.this, imageItem, section);
                            handled = true;
                        }
                        return handled;
                    }
                });
            }

            if (launchedBySstream) {
                toolbar.showBackToSectionButton(originSection, contentDiscoveryBundle, flipboardButtonTitle);
            }
            // A social bar in a layout used without an item is hidden since it has nothing to act
            // on.
            SocialBarTablet socialBarTablet = (SocialBarTablet) detailView.findViewById(R.id.social_bar);
            if (socialBarTablet != null && item == null) {
                socialBarTablet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the flip total without finish's +1 offset, the current item id, and the item as JSON
     * so onCreate can rebuild it when the section no longer holds it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int totalFlips = flipCountBase;
        if (flipView != null) {
            // The current item id is saved only when a flip view exists, since only then can it
            // differ from the id in the intent.
            if (currentItem != null && currentItem.id != null) {
                outState.putString("extra_current_item", currentItem.id);
            }
            totalFlips += flipView.flipCount;
        }
        if (currentItem != null) {
            outState.putString("state_item_json", JsonSerializer.toJson(currentItem));
        }
        outState.putInt("extra_flipcount", totalFlips);
    }

    /**
     * Create an itemView from a FeedItem
     */
    final View createItemView(FeedItem item) {
        View itemView = null;

        if (item != null) {
            MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, item);

            if (item.sourceMagazineURL != null && accessType != MeteringHelper$AccessType.NONE) {
                itemView = new FlipmagDetailView(this, item);
                isFlipmag = true;
            } else if (item.isImage()) {
                allowSwipeBack = false;
                // Tablets flipping through several ids get the tablet image layout; otherwise the
                // full-screen image view with a fade-out exit.
                if (FlipboardApplication.instance.isTablet && itemIds != null && !itemIds.isEmpty()) {
                    ImageDetailTabletView imageDetailTabletView = (ImageDetailTabletView) View.inflate(
                            this, R.layout.detail_item_image_tablet, null);
                    itemView = imageDetailTabletView;
                    imageDetailTabletView.setItem(item);
                } else {
                    itemView = new ImageDetailView(this, item);
                    useFadeOutAnimation = true;
                }
            } else if (item.isVideo()) {
                VideoDetailView videoDetailView = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
                itemView = videoDetailView;
                videoDetailView.setItem(item);
            } else if (item.rssText != null && item.rssBaseURL != null) {
                itemView = new RssDetailView(this, item);
            } else {
                webItemView = new WebDetailView(this, item);
                itemView = webItemView;
            }
            // Every created view gets its toolbar or social bar wired before it is returned; null
            // input returns null.
            setupToolbarAndSocialBar(itemView, item);
        }
        return itemView;
    }

    /**
     * Sends the section id and current item id to the section fragment; currentItem must be set
     * when this runs.
     */
    private void notifySectionFragment() {
        // tell the section fragment which item is now shown
        SectionItemUpdate update = new SectionItemUpdate(section.meta.remoteid, currentItem.id);
        SectionFragment.itemUpdates.send(update);
    }

    /**
     * Checks the extras in the order image URL, inline HTML, open URL, and returns null when none
     * is present.
     */
    private View createViewFromExtras(Bundle extras) {
        View v = null;
        if (extras.containsKey("detail_image_url")) {
            allowSwipeBack = false;
            v = new ImageDetailView(this, extras.getString("detail_image_url"));
            imageUrl = extras.getString("detail_image_url");
            useFadeOutAnimation = true;
        } else if (extras.containsKey("flipmag_show_html")) {
            webItemView = new WebDetailView(this);
            v = webItemView;
            String html = extras.getString("flipmag_show_html");
            webItemView.webView.loadData(html, "text/html", "utf-8");
        } else if (extras.containsKey("detail_open_url")) {
            webItemView = new WebDetailView(this);
            v = webItemView;
            String url = extras.getString("detail_open_url");
            // Wide viewport and overview mode default to on and are switched together by one
            // extra.
            boolean useWideViewport = extras.getBoolean("use_wide_viewport", true);
            webItemView.webView.getSettings().setUseWideViewPort(useWideViewport);
            webItemView.webView.getSettings().setLoadWithOverviewMode(useWideViewport);
            webItemView.loadUrl(url);
        }
        setupToolbarAndSocialBar(v, null);
        return v;
    }

    /**
     * Returns null when there is no flip view or its index is past the last page.
     */
    private View getCurrentPageView() {
        View currentPageView = null;
        if (flipView != null && flipView.getCurrentViewIndex() < flipView.getNumberOfPages()) {
            currentPageView = flipView.getPage(flipView.getCurrentViewIndex());
        }
        return currentPageView;
    }

    /**
     * Trackball input is consumed here and in dispatchTrackballEvent so it never reaches the
     * pages.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true; // trackball events are swallowed
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true; // trackball events are swallowed
    }

    /**
     * On tablets with a flip view, a two-finger pinch shrinks the content and closes the screen on
     * release; otherwise it only updates allowSwipeBack for web pages. Exceptions from normal
     * dispatch are logged and treated as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (FlipboardApplication.instance.isTablet && !useDirectView) {
            int action = event.getAction();
            // pinch to close: scale the content down with the distance between two fingers
            if (event.getPointerCount() >= 2) {
                float dx = Math.abs(event.getX(0) - event.getX(1));
                float dy = Math.abs(event.getY(0) - event.getY(1));
                pinchDistance = Math.sqrt(Math.pow(dy, 2.0) + Math.pow(dx, 2.0));
                ViewGroup root = (ViewGroup) getContentRootView();
                if (root == null || root.getChildCount() == 0) {
                    return handled;
                }
                View firstChild = root.getChildAt(0);
                if (openedFromSectionFragment && transitionBitmap != null) {
                    root.setBackgroundDrawable(new BitmapDrawable(getResources(), transitionBitmap));
                }
                if (baseDistance > 0.0) {
                    // Example: fingers start 200 px apart and are now 100 px apart, so the scale
                    // is 0.5; spreading wider than the start caps it at 1.
                    float scale = Math.min(1.0F, (float) (pinchDistance / baseDistance));
                    firstChild.setScaleX(scale);
                    firstChild.setScaleY(scale);
                }
            }
            // The distance at the moment the second pointer goes down becomes the pinch baseline.
            if (event.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                baseDistance = pinchDistance;
            }
            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                // Closes when the release distance is at most 110% of the baseline. Example:
                // baseline 200, release at 210 closes, release at 230 only clears the baseline.
                if (baseDistance > 0.0 && pinchDistance <= baseDistance * 1.1) {
                    if (launchedInsideApp) {
                        useFadeOutAnimation = true;
                        finish();
                    } else {
                        closeDetail();
                    }
                    return true;
                }
                baseDistance = 0.0;
            }
            // Multi-touch events are kept from the pages so a pinch does not also flip.
            if (event.getPointerCount() > 1) {
                return handled;
            }
        } else if (webItemView != null) {
            // Swipe-back is allowed when there is no web view, when it is scrolled to its left
            // edge, or for multi-touch.
            allowSwipeBack = webItemView.getWebView() == null || webItemView.getWebView().getScrollX() == 0
                    || event.getPointerCount() > 1;
        }
        try {
            handled = super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.main.warning("%-E", e);
        }
        return handled;
    }

    /**
     * Lets the web page go back first, then pops the top back stack fragment, and only then leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (useDirectView && contentView != null && contentView instanceof WebDetailView) {
            // let the web view handle back first
            if (((WebDetailView) contentView).handleBackPressed()) {
                return;
            }
        } else {
            // let the web view of the current flip view page handle back first
            View pageView = getCurrentPageView();
            if (pageView != null && pageView instanceof WebDetailView) {
                if (((WebDetailView) pageView).handleBackPressed()) {
                    return;
                }
            }
        }

        // The top fragment is looked up by the back stack entry's name, so this only works for
        // fragments added with that name as tag.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // remove the fragment of the top back stack entry instead of closing this activity
            android.support.v4.app.FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Shares the item stored in the tapped view's tag; other tags are ignored.
     */
    public void onShareClicked(View v) {
        if (v.getTag() != null && v.getTag() instanceof FeedItem) {
            FeedItem sharedItem = (FeedItem) v.getTag();
            ItemActionHandler.shareItem(this, section, sharedItem,
                                UsageEvent$SocialActionNavFrom.detail);
        }
    }

    /**
     * Number of pages shown since the last ad.
     */
    int pagesSinceLastAd;

    /**
     * Flipmag page number to the ad inserted there; idle flips look up the page's ad here to
     * report it as shown.
     */
    SparseArray<Ad> adsByPage = new SparseArray<Ad>();

    // The loads scheduled by onCreate, onResume and handleFlipTo run one at a time, so the manager
    // read here is the one the listener is added to and started.
    final synchronized void loadAdForPage(int currentViewIndex) {
        // Reads currentItem once so the manager is built for a single item even if a flip changes
        // it meanwhile.
        FeedItem currentPageItem = currentItem;
        if (currentPageItem == null || flipView == null) {
            return;
        }
        boolean initializeAdManager = false;
        ChangeListener<FLAdManager, FLAdManager$Message, Ad> listener = null;
        // An existing manager is unhooked and reset, and a new one is created for the current
        // item.
        if (adManager != null) {
            synchronized (adLock) {
                if (adListener != null) {
                    adManager.removeObserver(adListener);
                    adListener = null;
                }
                // reset the old ad manager and create one for the current item
                adManager.reset(-1, false);
                adManager = FLAdManager.create(section.meta.remoteid, currentPageItem);
                initializeAdManager = true;
            }
        } else {
            synchronized (adLock) {
                if (adManager == null) {
                    adManager = FLAdManager.create(section.meta.remoteid, currentPageItem);
                    initializeAdManager = true;
                }
            }
        }
        // The listener is created once and kept across managers; listener is non-null only on the
        // call that created it.
        if (adListener == null) {
            synchronized (adLock) {
                if (adListener == null) {
                    adListener = new ChangeListener<FLAdManager, FLAdManager$Message, Ad>() {
                        @Override
                        public void onChange(final FLAdManager fladManager, final FLAdManager$Message msg, final Ad furtherInfo) {
                            switch (msg) {
                                case AD_RECEIVED:
                                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            insertAdPage();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    listener = adListener;
                }
            }
        }
        // Only a newly created listener is added here, and only to the manager just read.
        if (listener != null) {
            adManager.addObserver(listener);
        }
        // A new manager starts at the given page with the current ad spacing.
        if (initializeAdManager) {
            adManager.start(currentViewIndex, pagesSinceLastAd);
        }

        // If a flipmag is in front, its current page is reported as shown right away so the
        // manager counts it.
        View child = flipView.getCurrentView().getChild();
        if (child instanceof FlipmagDetailView) {
            FlipmagDetailView flipmag = (FlipmagDetailView) child;
            int pageNumber = flipmag.getCurrentViewIndex();
            Ad ad = adsByPage.get(pageNumber);
            adManager.onPageShown(pageNumber, ad, 0);
            pagesSinceLastAd = adManager.pagesSinceLastAd;
        }
    }

    /**
     * Inserts an ad for the current page of the shown flipmag as a page of that flipmag.
     */
    final void insertAdPage() {
        // Touches views, so it must run on the main thread, and it does nothing while flips are
        // running.
        FlipboardManager.assertOnMainThread("tryInsertAdPage");
        if (flipView.getRunningFlips() == 0) {
            View child = flipView.getCurrentView().getChild();
            if (child instanceof FlipmagDetailView) {
                FlipmagDetailView flipmag = (FlipmagDetailView) child;
                int currentPage = flipmag.getCurrentViewIndex();
                AdProvider adProvider = adManager.getAdForPage(currentPage, null);
                // An ad is inserted only when the manager has one for this page with a loaded
                // asset.
                if (adProvider != null && adProvider.asset != null) {
                    adsByPage.put(
                            adProvider.ad.getPage(), adProvider.ad

                                 );
                    AdItemView adView = (AdItemView) View.inflate(this, R.layout.item_ad, null);
                    // The ad takes the flipmag's size once laid out, otherwise the manager's
                    // default ad size.
                    if (child.getWidth() > 0 && child.getHeight() > 0) {
                        adView.setAd(adProvider, child.getWidth(), child.getHeight());
                    } else {
                        Point point = FLAdManager.getAdSize();
                        adView.setAd(adProvider, point.x, point.y);
                    }
                    adView.setVideoInfo(adProvider.ad.video_info);
                    adView.bindItem(section, currentItem);
                    Ad pageAd = adProvider.ad;
                    FlipboardManager.assertOnMainThread("FlipmagDetailView:addAdPage");
                    // replace an ad page already shown at that page
                    int page = pageAd.getPage();
                    // An ad already placed at the same page is removed first, so each page holds
                    // at most one ad.
                    if (flipmag.adPageViews.get(page) != null) {
                        flipmag.removeView(flipmag.adPageViews.get(page));
                        flipmag.adPageViews.remove(page);
                    }
                    flipmag.adPageViews.put(pageAd.getPage(), adView);
                    // recorded first, so the flipmag places the ad at its page
                    flipmag.addView(adView);
                }
            }
        }
    }

    @Override
    public final String getUsageName() {
        // All detail pages report usage under the same name.
        return "item";
    }

    @Override
    public final List<FeedItem> getFeedItems() {
        // A one-item list of the shown item; it holds null when no item was found.
        return Collections.singletonList(currentItem);
    }
}
