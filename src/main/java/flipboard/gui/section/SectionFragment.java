package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.flipping.FlipEvent;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.FlipUtil$Message;
import flipboard.gui.flipping.Flippable;
import flipboard.gui.flipping.ViewProvider;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SidebarGroup;
import flipboard.service.AdProvider;
import flipboard.service.Analytics;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.HintListener;
import flipboard.service.Section;
import flipboard.toolbox.rx.EventBus;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows one of the user's sections as flippable pages, with a scrubber under them. Arguments:
 * "sid" (the section's remote id, required), "source", "layout_options",
 * "opened_from_third_party" and "page_index" (the page to open on).
 * <p>
 * Items are laid out on pages a few at a time: the items not yet on a page wait in queuedItems,
 * and flipping near the end builds the next pages. The section's updates arrive through the
 * SectionObserver.
 */
public class SectionFragment extends Fragment {
    /** The detail screen reports the item it shows here, so the section's pages can follow. */
    public static final EventBus<SectionItemUpdate> itemUpdates = new EventBus<>();
    /** Set to put a rate-me item first after the next page update. */
    static final AtomicBoolean showRateMe = new AtomicBoolean(false);
    static final Log log = Log.getLog("section");
    static final int PAGES_PER_LOAD = 3;

    Section section;
    FlipboardManager flipboardManager = FlipboardManager.instance;
    /** One group per page, in page order. */
    List<Group> groups = new ArrayList<>();
    List<SidebarGroup> sidebarGroups = new ArrayList<>();
    /** Items shown before the section's own items; null for none. */
    List<FeedItem> extraItems;
    /** All items of the fragment. */
    List<FeedItem> feedItems = new ArrayList<>();
    /** Items not on a page yet. */
    List<FeedItem> queuedItems = new ArrayList<>();
    /** Items on a page. */
    Set<FeedItem> usedItems = new HashSet<>();
    FlipLayout flipLayout;
    Scrubber scrubber;
    String layoutOptions;
    String navigationSource;
    boolean openedFromThirdParty;
    PopupWindow hintPopup;
    HintListener hintListener = new HomeTabHintListener(this);
    boolean hintShown;
    boolean hasPendingLayout;
    Invite pendingInvite;
    public UpdateListener updateListener;
    public PageChangeListener pageChangeListener;
    int currentPageIndex;
    /** The page to open on once the first pages are built; -1 for none. */
    int restoredPageIndex = -1;
    boolean initialPageRestored;
    boolean preloadEnabled = true;
    AtomicBoolean isUpdating = new AtomicBoolean(false);
    SectionFragment$FLipHintType flipHintType = SectionFragment$FLipHintType.none;
    boolean showEndPage = true;
    /** The sync waits for onResume. */
    boolean syncOnResume;
    boolean endPageAdded;
    /** Asks for the section's ads as the user flips; a received ad becomes an ad page. */
    public FLAdManager adManager;
    private SectionObserver sectionObserver;
    private ProgressBar loadingIndicator;
    private CompositeSubscription subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        section = flipboardManager.user.getSection(args.getString("sid"));
        navigationSource = args.getString("source");
        layoutOptions = args.getString("layout_options");
        openedFromThirdParty = args.getBoolean("opened_from_third_party");
        restoredPageIndex = savedInstanceState != null ? savedInstanceState.getInt("page_index", -1) : args.getInt("page_index", -1);
        // The first launch shows how to flip.
        if (FlipboardApplication.getLaunchCount() <= 1) {
            flipHintType = SectionFragment$FLipHintType.flipToast;
        }
        adManager = FLAdManager.create(section.meta.remoteid, new FeedItem());
        adManager.addObserver((manager, message, ad) -> flipboardManager.postOnMainThread(() -> insertAdPage(ad)));
        adManager.start(0, 0);
        sectionObserver = new SectionObserver(this);
        section.addObserver(sectionObserver);
        // The fragment and its pages' groups outlive a configuration change; the section is
        // synced when it opens.
        setRetainInstance(true);
        flipboardManager.postOnMainThread(new SectionSyncTask(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        flipLayout = new FlipLayout(context);
        root.addView(flipLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrubber = new Scrubber(this);
        root.addView(scrubber, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        loadingIndicator = new ProgressBar(context);
        loadingIndicator.setVisibility(View.GONE);
        root.addView(loadingIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        subscriptions = new CompositeSubscription();
        Observable<FlipEvent> events = flipLayout.flipEvents.observe(FlipUtil$Message.values());
        subscriptions.add(events.filter(new FlipFinishedFilterFunc(this)).subscribe(new FlipFinishedAction(this)));
        subscriptions.add(events.filter(new FlipWillCompleteFilterFunc(this)).doOnNext(new CurrentPageAction(this, flipLayout)).subscribe(new PageChangedAction(this)));
        subscriptions.add(events.filter(new LastPageFilterFunc(this, flipLayout)).subscribe(new LastPagePreloadAction(this, flipLayout)));
        subscriptions.add(events.filter(new FlipsIdleFilterFunc(this)).subscribe(new FlipsIdleAction(this)));
        subscriptions.add(events.subscribe(new LoadMoreAction(this, flipLayout)));
        subscriptions.add(itemUpdates.events().observeOn(AndroidSchedulers.mainThread()).subscribe(new ItemUpdateHandler(this)));
        subscriptions.add(flipboardManager.user.bus.events().observeOn(AndroidSchedulers.mainThread()).subscribe(new UserBusHandler(this)));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (groups.isEmpty()) {
            // Pages are laid out once the section has loaded.
            setItems(new ArrayList<FeedItem>(section.getItems()), section.isLoaded());
            return;
        }
        // A new view of the retained fragment: the current page is built first, the others
        // around it after.
        ViewProvider current = new GroupPageProvider(this, getActivity(), groups.get(currentPageIndex));
        flipLayout.addPage(-1, current.createView(), current);
        flipboardManager.postOnMainThread(new PageRebuildTask(this, new ArrayList<>(groups), currentPageIndex, getActivity(), currentPageIndex));
        updateLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (syncOnResume) {
            syncOnResume = false;
            new SectionSyncTask(this).run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_index", currentPageIndex);
        savePosition(currentPageIndex);
    }

    /**
     * On a phone the detail screen names the item it ended on in its result: the pages follow it.
     * It also gives back the pages shown since the last ad.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            adManager.pagesSinceLastAd = data.getIntExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
        }
        if (data != null && data.getStringExtra("extra_result_item_id") != null) {
            new ItemUpdateHandler(this).call(new SectionItemUpdate(section.meta.remoteid, data.getStringExtra("extra_result_item_id")));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.unsubscribe();
        if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
        flipLayout = null;
        scrubber = null;
        loadingIndicator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        section.removeObserver(sectionObserver);
        Analytics.instance.removeHintListener(hintListener);
    }

    static FlipboardActivity getHostActivity(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    /** The hint popup was dismissed. */
    static void clearHintPopup(SectionFragment fragment) {
        fragment.hintPopup = null;
    }

    static Section getSection(SectionFragment fragment) {
        return fragment.section;
    }

    static SectionPageView createPageView(SectionFragment fragment, Context context, Group group) {
        return SectionPageFactory.create((FlipboardActivity) context, fragment.section, group, fragment.layoutOptions, fragment, fragment, fragment.navigationSource);
    }

    static void markEndPageAdded(SectionFragment fragment) {
        fragment.endPageAdded = true;
    }

    static void markInitialPageRestored(SectionFragment fragment) {
        fragment.initialPageRestored = true;
    }

    /** Marks the items of every page up to pageIndex as read (seen while flipping). */
    static void markPagesSeen(int pageIndex, List<Group> groups) {
        for (int i = 0; i <= pageIndex && i < groups.size(); i++) {
            for (FeedItem item : groups.get(i).items) {
                item.isRead = true;
            }
        }
    }

    /** Accepts the invite on the server in the background; the section is refreshed after. */
    void acceptInvite(Invite invite) {
        Completable.fromAction(new InviteAcceptRequest(this, invite)).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Asks the user to confirm the comment on the item; once confirmed, CommentaryAction adds it to
     * the user's magazine of this section, or else to the user's first magazine. Without a
     * magazine nothing is asked.
     */
    public void confirmCommentary(String itemId, String text) {
        List<Magazine> magazines = flipboardManager.user.magazines;
        Magazine magazine = magazines.isEmpty() ? null : magazines.get(0);
        for (Magazine m : magazines) {
            if (m.remoteid != null && m.remoteid.equals(section.meta.remoteid)) {
                magazine = m;
            }
        }
        if (magazine == null) {
            return;
        }
        Commentary commentary = new Commentary();
        commentary.text = text;
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTitleRes(R.string.add_comment_title);
        dialog.message = text;
        dialog.setPositiveButtonRes(R.string.send_button);
        dialog.setNegativeButtonRes(R.string.cancel_button);
        dialog.listener = new CommentaryAction(this, itemId, commentary, magazine);
        dialog.show(getFragmentManager(), "add_commentary");
    }

    /**
     * Takes items as the fragment's items, but for those of the user's muted sources. Those not on
     * a page yet are queued; with layoutNow the next pages are built from the queue right away.
     */
    void setItems(List<FeedItem> items, boolean layoutNow) {
        feedItems.clear();
        for (FeedItem item : items) {
            if (!flipboardManager.user.isMuted(item, section.meta.remoteid)) {
                feedItems.add(item);
            }
        }
        Set<String> usedIds = new HashSet<>();
        for (FeedItem item : usedItems) {
            usedIds.add(item.id);
        }
        queuedItems.clear();
        for (FeedItem item : feedItems) {
            if (!usedIds.contains(item.id)) {
                queuedItems.add(item);
            }
        }
        setLoadingMore(false);
        // The feed's last items may come after its end page was added: it goes, to come after them.
        if (endPageAdded && !queuedItems.isEmpty() && flipLayout != null) {
            groups.remove(groups.size() - 1);
            flipLayout.removePage(flipLayout.getNumberOfPages() - 1);
            endPageAdded = false;
        }
        if (layoutNow) {
            layoutPages(PAGES_PER_LOAD, false, false);
        }
    }

    FlipLayout getFlipLayout() {
        return flipLayout;
    }

    /**
     * Drops the item from the fragment, the section and its page's group (so a page built again
     * leaves it out) and hides it on its page. detail (the reason) is logged.
     */
    void removeItem(FeedItem item, String detail) {
        feedItems.remove(item);
        queuedItems.remove(item);
        section.items.remove(item);
        for (Group group : groups) {
            if (group.items.contains(item)) {
                // a new list: callers may be going through the old one
                group.items = new ArrayList<>(group.items);
                group.items.remove(item);
            }
        }
        if (flipLayout != null) {
            for (Flippable flippable : flipLayout.getFlippableViews()) {
                View itemView = flippable.getChild() != null ? flippable.getChild().findViewWithTag(item) : null;
                if (itemView != null) {
                    itemView.setVisibility(View.GONE);
                }
            }
        }
        logStep("removed " + item.id + ": " + detail);
    }

    /** Builds the first page again; a cover page from the section's cover item. */
    void updateCover() {
        if (flipLayout == null || groups.isEmpty() || getActivity() == null) {
            return;
        }
        if (section.hasCoverPage()) {
            groups.set(0, GroupFactory.createSectionCoverGroup(section, section.coverItem));
        }
        ViewProvider provider = new GroupPageProvider(this, getActivity(), groups.get(0));
        flipLayout.removePage(0);
        flipLayout.addPage(0, provider.createView(), provider);
    }

    /** New sidebar groups are placed on the pages at the next layout. */
    void updateSidebar() {
        hasPendingLayout = true;
    }

    /**
     * Builds up to the given number of pages from the queued items; with none queued, the next
     * items are fetched from the server instead (they come back through setItems).
     */
    void loadMore(int pages, boolean scrollToStart, boolean animated) {
        if (queuedItems.isEmpty()) {
            if (!section.endOfFeed) {
                section.fetchMore(false, null, null);
            }
            return;
        }
        layoutPages(pages, scrollToStart, animated);
    }

    /**
     * Builds up to the given number of pages from the queued items and adds them after the
     * others. One build runs at a time; its completion (PagesLaidOutAction) also adds the end
     * page once the feed has ended and no items wait for a page.
     */
    private void layoutPages(int pages, boolean scrollToStart, boolean animated) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity == null || flipLayout == null || !isUpdating.compareAndSet(false, true)) {
            return;
        }
        List<Group> built = new ArrayList<>();
        List<Group> previous = new ArrayList<>(groups);
        List<FeedItem> remaining = new ArrayList<>(queuedItems);
        if (previous.isEmpty() && section.hasCoverPage()) {
            built.add(GroupFactory.createSectionCoverGroup(section, section.coverItem));
            built.get(0).pageNumber = 1;
            previous.add(built.get(0));
        }
        while (built.size() < pages && !remaining.isEmpty()) {
            Group group = GroupFactory.createGroup(section, remaining, previous, sidebarGroups, 1, 1, true);
            if (group == null) {
                break;
            }
            group.pageNumber = previous.size() + 1;
            previous.add(group);
            built.add(group);
        }
        // Items the factory took from remaining without a page for them (an empty album) leave the queue.
        List<FeedItem> dropped = new ArrayList<>(queuedItems);
        dropped.removeAll(remaining);
        for (Group group : built) {
            dropped.removeAll(group.items);
        }
        queuedItems.removeAll(dropped);
        // For each added page: its group's source item leaves usedItems (where an earlier page put
        // it) and its items leave the queue; errors go to PaginationErrorObserver.
        Observable.just(built)
                .map(new PageBuildFunc(this, activity))
                .doOnNext(new AddPagesAction(this, false))
                .doOnCompleted(new PagesLaidOutAction(this, scrollToStart, animated, activity))
                .flatMapIterable(pairs -> (List) pairs)
                .map(new PageGroupFunc(this))
                .doOnNext(new SourceItemReleaseAction(this))
                .map(new GroupItemsFunc(this))
                .doOnNext(new QueueRemoveAction(this, queuedItems))
                .subscribe(new PaginationErrorObserver(this));
        for (Group group : built) {
            usedItems.addAll(group.items);
        }
        // Pages are built on until the page to restore is among them; after only dropped items, more are fetched.
        if (!initialPageRestored && !built.isEmpty() || built.isEmpty() && !dropped.isEmpty()) {
            loadMore(pages, false, false);
        }
    }

    void onPageSettled(int pageIndex) {
        savePosition(pageIndex);
    }

    void notifyPageChange(PageChangeListener listener) {
        if (listener != null) {
            listener.onPageChanged(currentPageIndex);
        }
    }

    /** Loads the pages next to pageIndex; at the last page the next pages are built. */
    void preloadPages(int pageIndex, List<Group> groupList) {
        if (flipLayout == null) {
            return;
        }
        List<Flippable> pages = flipLayout.getFlippableViews();
        for (int i = Math.max(0, pageIndex - 1); i <= pageIndex + 1 && i < pages.size(); i++) {
            pages.get(i).load();
        }
        if (pageIndex >= groupList.size() - 1) {
            loadMore(PAGES_PER_LOAD, false, false);
        }
    }

    /** The page is shown: the ad manager hears of it (and of its ad) and prepares the next page. */
    void setCurrentPage(int pageIndex) {
        currentPageIndex = pageIndex;
        Group group = pageIndex < groups.size() ? groups.get(pageIndex) : null;
        adManager.onPageShown(pageIndex, group instanceof Group$AdGroup ? ((Group$AdGroup) group).adProvider.ad : null, 0);
        adManager.prepareForPage(pageIndex + 1);
    }

    /**
     * An ad received for a page ahead of the shown one (and before the last) becomes an ad page
     * there, if the ad manager hands it out.
     */
    void insertAdPage(Ad ad) {
        AdProvider adProvider = flipLayout == null || ad.page <= currentPageIndex || ad.page >= groups.size() ? null : adManager.getAdForPage(ad.page, null);
        if (adProvider != null) {
            Group group = GroupFactory.createAdGroup(section, new FeedItem("synthetic-ad"), adProvider);
            ViewProvider provider = new GroupPageProvider(this, getActivity(), group);
            addGroup(ad.page, group);
            flipLayout.addPage(ad.page, provider.createView(), provider);
            updateLayout();
        }
    }

    /** The user flipped, so the hint is no longer needed. */
    void onFlipsIdle() {
        if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
    }

    /** Shows the loading state while more items can come. */
    void setLoadingMore(boolean loading) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(loading && !section.endOfFeed ? View.VISIBLE : View.GONE);
        }
    }

    /** Kept in the arguments, so a fragment made again opens on this page. */
    void savePosition(int pageIndex) {
        if (getArguments() != null) {
            getArguments().putInt("page_index", pageIndex);
        }
    }

    void setPageCount(int count) {
        if (scrubber != null) {
            scrubber.setCount(count);
        }
    }

    void logStep(String step) {
        if (log.enabled) {
            log.warning("%s: %s", section.meta.remoteid, step);
        }
    }

    /** Lays the pages out again; without a view it waits until there is one. */
    void updateLayout() {
        if (flipLayout == null) {
            hasPendingLayout = true;
            return;
        }
        hasPendingLayout = false;
        setPageCount(groups.size());
        scrubber.setPosition(currentPageIndex);
        flipLayout.requestLayout();
    }

    void addGroup(Group group) {
        groups.add(group);
    }

    void addGroup(int index, Group group) {
        groups.add(index, group);
    }

    /**
     * New pages arrived. The first time ever, but not on the first launch, which gets the flip
     * toast, a hint popup tells how to flip; any touch dismisses it.
     */
    void onPagesLoaded() {
        View view = getView();
        if (hintShown || FlipboardApplication.getLaunchCount() <= 1 || view == null || view.getWindowToken() == null
                || flipboardManager.sharedPreferences.getBoolean("section_hint_shown", false)) {
            return;
        }
        hintShown = true;
        flipboardManager.sharedPreferences.edit().putBoolean("section_hint_shown", true).apply();
        TextView text = new TextView(getActivity());
        text.setText(R.string.section_swipe_up_for_more_content);
        text.setBackgroundResource(R.color.gray40);
        text.setTextColor(getResources().getColor(R.color.white));
        hintPopup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopup.setOutsideTouchable(true);
        hintPopup.setTouchInterceptor(new TouchDismissListener(this));
        hintPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, scrubber.getHeight());
    }

    /** Menu clicks of a page's header toolbar go to the activity's menu handling. */
    boolean onMenuItemSelected(MenuItem item) {
        return getActivity() != null && getActivity().onOptionsItemSelected(item);
    }
}
