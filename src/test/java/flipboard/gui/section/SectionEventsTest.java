/*
 * Robolectric tests for how a section screen responds to section messages and user actions. They
 * cover page rebuilds, sidebar groups, invites, comments, hiding and muting, syncing on open, and
 * pagination errors saved as crash reports. Each test first arranges state on the shared
 * FlipboardManager user, such as a uid set by reflection or a section put first in its list. It
 * then starts a SectionActivity through SectionFragmentTest.start and watches the fragment. Server
 * effects are counted in the bodies the stub recorded for a path, usually compared with a count
 * taken before the action, since the stub and user persist across tests.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.DetailActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.flipping.FlipLayout;
import flipboard.gui.flipping.Flippable;
import flipboard.gui.item.ItemView;
import flipboard.io.NetworkManager;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.User;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static flipboard.activities.DetailActivityTest.find;
import static flipboard.gui.section.SectionFragmentTest.fragment;
import static flipboard.gui.section.SectionFragmentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionEventsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; the section screens load from this stub, and the posts it
        // records are counted by posted().
        StubServer.start();
    }

    static User user() throws Exception {
        // The manager's user is set up asynchronously; helpers that read or change it wait here
        // first.
        Await.until(() -> FlipboardManager.instance.user.isSetUp());
        return FlipboardManager.instance.user;
    }

    /** The user's state as /user would give it with this uid. */
    static void setUid(User user, String uid) throws Exception {
        // uid is private, so reflection writes it directly and no setter runs. The tests use null
        // for a user not set up, "0" for anonymous and "42" for signed in.
        Field field = User.class.getDeclaredField("uid");
        field.setAccessible(true);
        field.set(user, uid);
    }

    /** Makes the section the user's first, which the launcher shows; a new one is added as a link adds it. */
    static Section first(String sid) throws Exception {
        // An existing section of the user is reused; otherwise a bare section with only the sid is
        // made. Either way it is inserted at index 0.
        Section section = user().getSection(sid) != null ? user().getSection(sid) : new Section(sid, null, null, null, false);
        user().sections.add(0, section);
        return section;
    }

    /** Counts the section's refreshes from now on. */
    static AtomicInteger refreshes(Section section) {
        AtomicInteger refreshes = new AtomicInteger();
        // Counts only END_UPDATE messages whose FLObject data has refresh set; every other message
        // adds zero. Refreshes before this call are not counted.
        section.addObserver((s, m, d) -> refreshes.addAndGet(m == Section$Message.END_UPDATE && ((FLObject) d).getBoolean("refresh") ? 1 : 0));
        return refreshes;
    }

    static String sidebar(SectionFragment fragment) {
        SectionPageView page = (SectionPageView) fragment.flipLayout.getPage(0);
        // The sidebar group's text is expected in the last child of the first page.
        return ((TextView) page.getChildAt(page.getChildCount() - 1)).getText().toString();
    }

    static AlertDialog dialog(ActivityController<SectionActivity> c, String tag) throws Exception {
        // The fragment is added asynchronously, so this waits for its tag before reading its
        // dialog.
        Await.until(() -> c.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((AlertDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The item's view on the pages built so far. */
    static View itemView(SectionFragment fragment, String id) {
        for (Flippable page : fragment.flipLayout.getFlippableViews()) {
            // Views are tagged with their FeedItem, so findViewWithTag finds the item's view;
            // pages without a child are skipped.
            View view = page.getChild() == null ? null : page.getChild().findViewWithTag(fragment.section.findItemById(id));
            if (view != null) {
                return view;
            }
        }
        // null means no page built so far holds the item.
        return null;
    }

    /** Writes the comment in the item's comment drawer, sends it and confirms. */
    static void comment(ActivityController<SectionActivity> c, String id, String text) throws Exception {
        // The item must have a header on a built page. Its comment button opens the drawer, which
        // becomes the latest dialog.
        find(itemView(fragment(c), id), AttributionServiceInfo.class).findViewById(R.id.attribution_comment_button).performClick();
        AlertDialog drawer = (AlertDialog) ShadowDialog.getLatestDialog();
        find(drawer.getWindow().getDecorView(), EditText.class).setText(text);
        // The neutral button sends the text, but only the confirm dialog tagged add_commentary
        // posts it. That dialog must show the same text before its positive button is pressed.
        drawer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog confirm = dialog(c, "add_commentary");
        assertEquals(text, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** How often the bodies the stub got on the path hold the text. */
    static int posted(String path, String text) throws Exception {
        // The limit -1 keeps trailing empty parts, so parts minus one equals the number of
        // occurrences even at the end. For example, a"x"b"x" split on "x" gives a, b and "", so
        // the count is 2. The text is a regex; quotes and hyphens match literally.
        return StubServer.posted(path).split(text, -1).length - 1;
    }

    /** Picks an option of the item's options (0 hide, 1 mute source). */
    static void option(View itemView, int index) {
        // The menu listener is called with the item at the index, as a tap on that entry would do.
        find(itemView, AttributionServiceInfo.class).caretIcon.performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(index));
    }

    @Test
    public void sectionMessagesUpdateThePages() throws Exception {
        SectionFragment fragment = fragment(start());
        AtomicInteger heard = new AtomicInteger();
        fragment.updateListener = heard::incrementAndGet;
        FeedItem extra = new FeedItem("post");
        extra.id = "extra-1";
        fragment.extraItems = Collections.singletonList(extra);
        // an appended page: the listener hears it and the extra item comes first
        fragment.section.fetchMore(true, null, null);
        Await.until(() -> heard.get() == 1 && fragment.usedItems.contains(extra));
        assertEquals(extra, fragment.feedItems.get(0));
        View cover = fragment.flipLayout.getPage(0);
        // NEW_COVER_ITEM makes the fragment put a new view at page 0.
        fragment.section.notifyObservers(Section$Message.NEW_COVER_ITEM, null);
        Await.until(() -> fragment.flipLayout.getPage(0) != cover);
        // With a layout pending, CONTRIBUTORS_CHANGED runs it, and the test waits for the flag to
        // clear.
        fragment.hasPendingLayout = true;
        fragment.section.notifyObservers(Section$Message.CONTRIBUTORS_CHANGED, null);
        Await.until(() -> !fragment.hasPendingLayout);

        // the feed's sidebar group is placed on its page
        first("weekend");
        assertEquals("Weekend picks\nMarket day", sidebar(fragment(start())));
    }

    @Test
    public void signedInUserAcceptsTheInvite() throws Exception {
        // A signed-in user opening the invited section makes one accept post naming it, followed
        // by one refresh.
        setUid(user(), "42");
        AtomicInteger refreshes = refreshes(first("weekend"));
        int before = posted("/invite/accept", "\"weekend\"");
        start();
        Await.until(() -> posted("/invite/accept", "\"weekend\"") == before + 1 && refreshes.get() == 1);
    }

    @Test
    public void commentIsSentAfterConfirming() throws Exception {
        first("social");
        ActivityController<SectionActivity> c = start();
        AtomicInteger refreshes = refreshes(fragment(c).section);
        comment(c, "social-1", "Nice one");
        Await.until(() -> posted("/commentary", "\"Nice one\"") == 1 && refreshes.get() == 1);
    }

    /** Only mixed-3 of the section's items is on the pages: mixed-1 is hidden, Kim's (2, 4) muted. */
    static void onlyMixed3(SectionFragment fragment) {
        StringBuilder ids = new StringBuilder();
        for (Group group : fragment.groups) {
            group.items.forEach(item -> ids.append(item.id).append(' '));
        }
        // The id list is the assertion message, so a failure shows what was placed; the regex
        // rejects mixed-1, mixed-2 and mixed-4.
        assertTrue(ids.toString(), ids.indexOf("mixed-3") >= 0 && !ids.toString().matches(".*mixed-[124].*"));
    }

    @Test
    public void hiddenItemsAndMutedSourcesStayOffThePages() throws Exception {
        first("mixed");
        ActivityController<SectionActivity> c = start();
        SectionFragment fragment = fragment(c);
        FeedItem kim = fragment.section.findItemById("mixed-2");
        View kimView = itemView(fragment, "mixed-2");
        View niaView = itemView(fragment, "mixed-1");
        // Option 1 mutes mixed-2's source. Its view is hidden, the user records the mute for this
        // section, and the item leaves feedItems.
        option(kimView, 1);
        Await.until(() -> kimView.getVisibility() == View.GONE);
        assertTrue(FlipboardManager.instance.user.isMuted(kim, "mixed"));
        assertFalse(fragment.feedItems.contains(kim));
        // Option 0 hides mixed-1; both the /mute and /hide posts must reach the stub.
        option(niaView, 0);
        Await.until(() -> niaView.getVisibility() == View.GONE);
        Await.until(() -> posted("/mute", "mixed-2") > 0 && posted("/hide", "mixed-1") > 0);
        // after a rotation and a refresh too: the server leaves the hidden item out and has the mute
        c.recreate();
        SectionFragment again = fragment(c);
        onlyMixed3(again);
        Group page = again.groups.get(0);
        // The refresh replaces page 0 and the check runs again; the stub's /user answer includes
        // the mute.
        again.section.refresh(true, null, null);
        Await.until(() -> !again.groups.isEmpty() && again.groups.get(0) != page);
        onlyMixed3(again);
        assertTrue(NetworkManager.instance.get("/user").contains("author-kim"));
    }

    @Test
    public void openingTheSectionSyncsIt() throws Exception {
        // The count taken before opening makes the check independent of earlier syncs.
        int before = posted("/sync", "\"partner-news\"");
        first("partner-news");
        start();
        Await.until(() -> posted("/sync", "\"partner-news\"") == before + 1);
        // a screen resumed after its fragment was made syncs once resumed
        ActivityController<SectionActivity> late = Robolectric.buildActivity(SectionActivity.class).create().start();
        Await.until(() -> !late.get().getSupportFragmentManager().getFragments().isEmpty());
        start(late.resume());
        Await.until(() -> posted("/sync", "\"partner-news\"") == before + 2);
    }

    /** A saved crash report holds the text. */
    static boolean reported(ActivityController<SectionActivity> c, String text) throws Exception {
        // Searches every .stacktrace file in the activity's files directory and returns true on
        // the first one that holds the text.
        for (File report : c.get().getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"))) {
            if (new String(Files.readAllBytes(report.toPath())).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paginationErrorIsSavedAsACrashReport() throws Exception {
        ActivityController<SectionActivity> c = start();
        SectionFragment fragment = fragment(c);
        // the server is gone
        String server = System.getProperty("content.server");
        // Port 0 gives a free port, and try-with-resources closes it at once, so nothing listens
        // there. The NetworkManager built while the property points there fails to connect, and
        // the property is restored right after.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("content.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        NetworkManager.instance = new NetworkManager(c.get());
        System.setProperty("content.server", server);
        Await.until(() -> {
            // Each poll flips forward to ask for more pages; the failed load is expected to be
            // saved as a crash report naming ConnectException.
            SectionFragmentTest.flip(fragment.flipLayout, true);
            return reported(c, "ConnectException during pagination");
        });
        // back: a page update fails; a refresh still builds the pages
        NetworkManager.instance = new NetworkManager(c.get());
        Scrubber scrubber = fragment.scrubber;
        // This scrubber's setCount throws, so a page update fails after a successful load; the
        // original scrubber is put back afterwards.
        fragment.scrubber = new Scrubber(fragment) {
            @Override
            public void setCount(int count) {
                throw new IllegalStateException("scrubber failed");
            }
        };
        Await.until(() -> {
            fragment.section.fetchMore(true, null, null);
            return reported(c, "IllegalStateException during pagination");
        });
        fragment.scrubber = scrubber;
        Group first = fragment.groups.get(0);
        // A refresh still rebuilds the groups, and the activity is not finishing, so neither error
        // closed the screen.
        Await.until(() -> {
            fragment.section.refresh(true, null, null);
            return !fragment.groups.isEmpty() && fragment.groups.get(0) != first;
        });
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void coverPageComesFirst() throws Exception {
        first("partner-news");
        SectionFragment fragment = fragment(start());
        View cover = fragment.flipLayout.getPage(0);
        assertEquals("This week at Partner News", SectionFragmentTest.title(cover, 0));
        // a tap on it opens it in the detail screen
        SectionPageView page = (SectionPageView) cover;
        // Clicking the cover's first item starts a DetailActivity, built here from that intent;
        // its current page shows partner-cover.
        page.findViewWithTag(page.group.items.get(0)).performClick();
        View detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        assertEquals("partner-cover", ((ItemView) find(detail, FlipLayout.class).getCurrentView().getChild()).getItem().id);
        // a load bringing another cover item rebuilds the cover page
        AtomicInteger covers = new AtomicInteger();
        fragment.section.addObserver((s, m, d) -> covers.addAndGet(m == Section$Message.NEW_COVER_ITEM ? 1 : 0));
        // Setting coverItem before fetching more leads to one NEW_COVER_ITEM message, and page 0
        // is rebuilt with the same title.
        fragment.section.coverItem = new FeedItem("post");
        fragment.section.fetchMore(true, null, null);
        Await.until(() -> covers.get() == 1 && fragment.flipLayout.getPage(0) != cover);
        assertEquals("This week at Partner News", SectionFragmentTest.title(fragment.flipLayout.getPage(0), 0));
    }

    @Test
    public void sectionMessageBranches() throws Exception {
        first("weekend");
        SectionFragment fragment = fragment(start());
        // sidebar groups again: the one whose page a page holds already is not kept
        fragment.sidebarGroups.clear();
        // After the list is cleared, NEW_SIDEBAR_DATA refills it with one group and marks a layout
        // pending. The group already placed on a page is not added again.
        fragment.section.notifyObservers(Section$Message.NEW_SIDEBAR_DATA, null);
        Await.until(() -> fragment.hasPendingLayout && fragment.sidebarGroups.size() == 1);
        assertEquals("Later picks", fragment.sidebarGroups.get(0).title);
        // a refresh: the pending layout runs and the pages are built again
        Group first = fragment.groups.get(0);
        // The refresh runs the pending layout and rebuilds the pages, and the placed sidebar group
        // shows again.
        fragment.section.refresh(true, null, null);
        Await.until(() -> !fragment.groups.isEmpty() && fragment.groups.get(0) != first && !fragment.hasPendingLayout);
        assertEquals("Weekend picks\nMarket day", sidebar(fragment));
    }

    @Test
    public void inviteDependsOnTheUserAndTheSection() throws Exception {
        User user = user();
        // a user not set up goes to first run, which is asked to show the invite
        first("invited");
        // A user who is not set up finishes the screen and starts FirstRunActivity with the invite
        // flag.
        setUid(user, null);
        ActivityController<SectionActivity> notSetUp = start();
        Await.until(() -> notSetUp.get().isFinishing());
        Intent firstRun = shadowOf(notSetUp.get()).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), firstRun.getComponent().getClassName());
        assertTrue(firstRun.getBooleanExtra("extra_show_invite_dialog", false));
        // anonymous: account setup signs nobody in, and a section with content stays open
        setUid(user, "0");
        first("weekend");
        int accepted = posted("/invite/accept", "\"weekend\"");
        ActivityController<SectionActivity> c = start();
        AlertDialog dialog = dialog(c, "create_for_invite");
        assertEquals("Create an account to accept the invite to Weekend.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leaves the user anonymous and the screen open, and no accept post is
        // made, so the count is unchanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> !dialog.isShowing());
        assertTrue(user.isAnonymous());
        assertFalse(c.get().isFinishing());
        assertEquals(accepted, posted("/invite/accept", "\"weekend\""));
        // a section without content closes with the dialog
        user.sections.removeIf(section -> section.meta.remoteid.equals("invited"));
        first("invited");
        ActivityController<SectionActivity> empty = start();
        // Declining the dialog for the section without content finishes the screen.
        dialog(empty, "create_for_invite").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> empty.get().isFinishing());
    }

    @Test
    public void commentOnAPrivateMagazineOrWithoutServer() throws Exception {
        first("social");
        ActivityController<SectionActivity> c = start();
        AtomicInteger refreshes = refreshes(fragment(c).section);
        // With the first magazine private, the confirmation toast says the comment went to the end
        // of the magazine.
        FlipboardManager.instance.user.magazines.get(0).magazineVisibility = "private";
        comment(c, "social-1", "Private one");
        // the refresh rebuilds the pages: the item's header is back before the next comment
        Await.until(() -> "Your comment was added at the end of the magazine".equals(ShadowToast.getTextOfLatestToast()) && refreshes.get() == 1
                && find(itemView(fragment(c), "social-1"), AttributionServiceInfo.class) != null);
        // the server cannot be reached
        String server = System.getProperty("content.server");
        // The same free-port trick makes the server unreachable; the property is restored in
        // finally even if the wait fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("content.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            NetworkManager.instance = new NetworkManager(c.get());
            comment(c, "social-1", "Lost one");
            Await.until(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("content.server", server);
        }
        // The failed comment brings no refresh, so only the private comment's refresh is counted.
        assertEquals(1, refreshes.get());
    }
}
