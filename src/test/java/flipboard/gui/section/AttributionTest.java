/*
 * Robolectric tests for the two attribution views on a section page: the status header
 * (AttributionServiceInfo) and the small source row (AttributionSmall). Each test loads a section
 * from the stub server and builds a page for one of its items inside a DetailActivity. It then
 * finds the attribution view and checks its texts, visibility, colours, layout order and what its
 * taps start. Helpers reduce each check to a plain value: a child's text or visibility by id, the
 * sid of the next started activity, or the text of the dialog a tap opens.
 */
package flipboard.gui.section;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import flipboard.abtest.AbTestFlags;
import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.testing.Await;
import flipboard.testing.StubServer;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static flipboard.activities.DetailActivityTest.find;
import static flipboard.activities.DetailActivityTest.loadedSection;
import static flipboard.activities.DetailActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    /**
     * Runs once for the class; the section loads come from this stub, and it records the posts
     * that tests read back with StubServer.posted.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * The host gives pages a window and inflated headers a context; opened() reads started
     * activities from this activity's shadow, so views under test must have it as their context.
     */
    static DetailActivity host() {
        return open(new Intent().putExtra("sid", "news").putExtra("extra_current_item", "news-1")).get();
    }

    /** The item's section page, built as the section screen builds it, on screen in a detail screen. */
    static SectionPageView page(Section section, FeedItem item) throws Exception {
        DetailActivity activity = host();
        // The group pairs the single item with the backup template and REGULAR type, so find() can
        // locate that item's attribution view on the page.
        Group group = new Group(section, GroupFactory.getBackupTemplate(), item, Group$Type.REGULAR);
        SectionPageView page = SectionPageFactory.create(activity, section, group, null, null, null, "section");
        page.setup();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(page);
        // Later assertions compare getTop/getLeft values, so the page is returned only after it
        // has a height and no layout is pending; before that, the positions would all still be
        // zero.
        Await.until(() -> page.getHeight() > 0 && !page.isLayoutRequested());
        return page;
    }

    static AttributionServiceInfo header(Section section, String id) throws Exception {
        // find() yields null when the page has no header, which the row tests rely on.
        return find(page(section, section.findItemById(id)), AttributionServiceInfo.class);
    }

    static AttributionServiceInfo compact(Section section, String id) {
        // The header is inflated with no parent and is never laid out, so compact tests check only
        // texts, visibility and clicks, not positions.
        AttributionServiceInfo header = (AttributionServiceInfo) View.inflate(host(), R.layout.attribution_service_info, null);
        // compact is set before bind() is called, the order the compact tests rely on.
        header.compact = true;
        header.bind(section, section.findItemById(id));
        return header;
    }

    static String text(View header, int id) {
        // Throws NullPointerException if the header has no child with the id; compact headers lack
        // some ids, so those are checked with findViewById and assertNull instead.
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    static int shown(View header, int id) {
        // Returns VISIBLE, INVISIBLE or GONE for the child with the id.
        return header.findViewById(id).getVisibility();
    }

    /** The sid of the screen the action started. */
    static String opened(View view, Runnable action) {
        action.run();
        // getNextStartedActivity takes the oldest started intent not yet consumed, so each call
        // reads the intent that its own action started, as long as earlier intents were consumed.
        return shadowOf((DetailActivity) view.getContext()).getNextStartedActivity().getStringExtra("sid");
    }

    static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Calls the first ClickableSpan directly, with no touch handling involved. The text must
        // be Spanned and hold at least one span, or the cast or the [0] index fails.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time with no meta state make a tap; x and y are
        // in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the comment drawer a tap on the view (at x, y) opens. */
    static String drawer(View view, float... xy) throws Exception {
        // The previous dialog is kept so the wait below ends only when a different dialog has
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        // With no coordinates, the tap lands at (1, 1), just inside the view's top-left corner.
        tap(view, xy.length > 0 ? xy[0] : 1, xy.length > 0 ? xy[1] : 1);
        Await.until(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim();
    }

    static AttributionSmall row(Section section, String id) throws Exception {
        SectionPageView page = page(section, section.findItemById(id));
        // Fails early if the item gets a status header, because in that case the small row is not
        // the view being tested.
        assertNull(find(page, AttributionServiceInfo.class));
        return find(page, AttributionSmall.class);
    }

    static PorterDuffColorFilter tint(AttributionSmall row, int colorRes) {
        // The expected filter resolves the colour resource through the row's resources and uses
        // SRC_IN, which colours only the icon's opaque shape; it is compared by equals with the
        // view's filter.
        return new PorterDuffColorFilter(row.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void itemHeaderShowsTheStatusAndItsActionsWork() throws Exception {
        Section social = loadedSection("social");
        FeedItem item = social.findItemById("social-1");
        SectionPageView page = page(social, item);
        assertNull(find(page, AttributionSmall.class));
        AttributionServiceInfo header = find(page, AttributionServiceInfo.class);
        // The three texts are joined with '|' so that a single failure shows all of them.
        assertEquals("Cy Poster|Popular in News|A morning walk by the harbour", text(header, R.id.attribution_title) + "|"
                + text(header, R.id.attribution_reason) + "|" + text(header, R.id.attribution_status_body));
        // Only the presence of the timespan is checked, not its exact text.
        assertFalse(text(header, R.id.attribution_timespan).isEmpty());
        assertEquals(GONE, shown(header, R.id.attribution_service_icon));
        ImageView avatar = header.findViewById(R.id.attribution_avatar);
        // The avatar image arrives asynchronously; the wait also makes sure the later avatar click
        // happens on a loaded view.
        Await.until(() -> avatar.getDrawable() != null);
        TextView like = header.findViewById(R.id.attribution_like_button);
        TextView comment = header.findViewById(R.id.attribution_comment_button);
        TextView share = header.findViewById(R.id.attribution_share_button);
        TextView price = header.findViewById(R.id.attribution_price_button);
        assertEquals("Like Comment 1 Share $2.99", like.getText() + " " + comment.getText() + " " + share.getText() + " " + price.getText());

        View title = header.findViewById(R.id.attribution_title);
        TextView body = header.findViewById(R.id.attribution_status_body);
        // Layout order: the reason sits above the title, the avatar left of it, the body directly
        // under the title, and the action row below the body inside the header, with the buttons
        // left to right.
        assertTrue(header.reasonTextField.getBottom() < title.getTop() && avatar.getRight() < title.getLeft());
        assertTrue(body.getTop() == title.getBottom() && like.getTop() > body.getBottom() && header.getHeight() > like.getBottom());
        assertTrue(like.getTop() == price.getTop() && like.getRight() < comment.getLeft() && share.getRight() < price.getLeft());

        // The like updates the item and the label at once, while the post to /like reaches the
        // stub later, hence the wait.
        like.performClick();
        assertTrue(item.isLiked);
        assertEquals("Unlike", like.getText().toString());
        Await.until(() -> StubServer.posted("/like").contains("\"social-1\""));
        // Both the comment button and a tap on the header itself open the same comment drawer.
        assertEquals("Dee: Lovely view", drawer(comment));
        assertEquals("Dee: Lovely view", drawer(header));
        share.performClick();
        // Sharing starts a chooser; the wrapped send intent's text ends with the item's source
        // URL.
        Intent send = shadowOf((DetailActivity) header.getContext()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(item.sourceURL));
        assertEquals("author-cy", opened(header, avatar::performClick));
        // The reason link opens the section the reason names, here news, while the avatar opens
        // the author's section.
        assertEquals("news", opened(header, () -> clickLink(header.reasonTextField)));
        header.caretIcon.performClick();
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());

        // Inverting switches the body text to white and the background to the white selector.
        header.setInverted(true);
        assertEquals(header.getResources().getColor(R.color.text_white), body.getCurrentTextColor());
        assertEquals(R.drawable.rich_item_white_selector, shadowOf(header.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sourceRowShowsTheSourceAndTheFlipButton() throws Exception {
        Section news = loadedSection("news");
        AttributionSmall row = row(news, "news-1");
        assertEquals("Ann Writer", row.titleTextView.getText().toString());
        assertEquals(R.drawable.action_flip, shadowOf(row.flipButton.getDrawable()).getCreatedFromResId());
        // By default the flip icon is tinted gray.
        assertEquals(tint(row, R.color.gray), row.flipButton.getColorFilter());

        row.setInverted(true);
        assertEquals(row.getResources().getColor(R.color.white), row.titleTextView.getCurrentTextColor());
        assertEquals(tint(row, R.color.white), row.flipButton.getColorFilter());
        assertEquals(R.drawable.rich_item_white_selector, shadowOf(row.getBackground()).getCreatedFromResId());
        // With touch feedback disabled, returning to non-inverted keeps the white selector, so the
        // background no longer follows setInverted.
        row.setTouchFeedbackDisabled(true);
        row.setInverted(false);
        assertEquals(R.drawable.rich_item_white_selector, shadowOf(row.getBackground()).getCreatedFromResId());

        // The flag is a static field shared by every test, so it is reset in finally even when an
        // assertion fails.
        AbTestFlags.newFlipButtonEnabled = true;
        try {
            // A new page for another item is built with the flag on; the earlier row is used only
            // to resolve colours.
            AttributionSmall flagged = row(news, "news-4");
            assertEquals(R.drawable.action_flip_button, shadowOf(flagged.flipButton.getDrawable()).getCreatedFromResId());
            assertEquals(tint(row, AbTestFlags.flipButtonColorRes), flagged.flipButton.getColorFilter());
        } finally {
            AbTestFlags.newFlipButtonEnabled = false;
        }
    }

    @Test
    public void retweetShowsTheRetweetRowInsteadOfTheBody() throws Exception {
        AttributionServiceInfo header = header(loadedSection("social"), "social-3");
        assertEquals("Fay Poster", text(header, R.id.attribution_title));
        assertEquals("Gus Original", text(header, R.id.attribution_retweet_author));
        // For a retweet, the retweet author row takes the place of the status body.
        assertEquals(GONE, shown(header, R.id.attribution_status_body));
        ImageView avatar = header.findViewById(R.id.attribution_avatar);
        // The default avatar drawable is shown in this case.
        assertEquals(R.drawable.avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        View icon = header.findViewById(R.id.retweet_icon);
        View author = header.findViewById(R.id.attribution_retweet_author);
        // The retweet icon sits below the title and to the left of the original author.
        assertTrue(icon.getTop() >= header.findViewById(R.id.attribution_title).getBottom() && icon.getRight() < author.getLeft());
    }

    @Test
    public void reasonOnTheSameSectionIsNotShown() throws Exception {
        Section social = loadedSection("social");
        AttributionServiceInfo header = header(social, "social-2");
        // The reason names the section being shown, so it is hidden; the timespan still shows.
        assertEquals(GONE, header.reasonTextField.getVisibility());
        assertEquals(VISIBLE, shown(header, R.id.attribution_timespan));
        // The same item on a news page shows its reason.
        AttributionServiceInfo elsewhere = find(page(loadedSection("news"), social.findItemById("social-2")), AttributionServiceInfo.class);
        assertEquals("Popular in Social", elsewhere.reasonTextField.getText().toString());
    }

    @Test
    public void compactModeShowsLinksAndDropsReplyRetweetAndPrice() throws Exception {
        Section social = loadedSection("social");
        AttributionServiceInfo header = compact(social, "social-1");
        // Compact mode leaves the comment and price buttons out of the view tree (null, not GONE).
        assertNull(header.findViewById(R.id.attribution_comment_button));
        assertNull(header.findViewById(R.id.attribution_price_button));
        assertEquals("Like", text(header, R.id.attribution_like_button));

        AttributionServiceInfo own = compact(social, "social-4");
        // In compact mode the body of the user's own item links to its magazine.
        assertEquals("mag-1", opened(own, () -> clickLink(own.findViewById(R.id.attribution_status_body))));
        assertEquals(GONE, own.reply.getVisibility());
        assertEquals("My Magazine", text(own, R.id.attribution_subtitle));

        AttributionServiceInfo retweet = compact(social, "social-3");
        assertEquals(GONE, shown(retweet, R.id.attribution_retweet_author));
        // A compact retweet drops the author row and puts a fixed label in the body.
        assertEquals("Reposted", text(retweet, R.id.attribution_status_body));
    }

    @Test
    public void ownServiceItemShowsReplyAndMagazineAndHidesActions() throws Exception {
        AttributionServiceInfo header = header(loadedSection("social"), "social-4");
        // The user's own item shows reply and its magazine, and hides like, comment and share.
        assertEquals(VISIBLE, header.reply.getVisibility());
        assertEquals("My Magazine", text(header, R.id.attribution_subtitle));
        for (int id : new int[] {R.id.attribution_like_button, R.id.attribution_comment_button, R.id.attribution_share_button}) {
            assertEquals(GONE, shown(header, id));
        }
    }

    @Test
    public void hiddenHeaderHidesItsRowsAndUnhidingRestoresTheTap() throws Exception {
        AttributionServiceInfo header = header(loadedSection("social"), "social-1");
        header.setHidden(true);
        // Hiding requests a layout, so the checks wait until it has run.
        Await.until(() -> !header.isLayoutRequested());
        assertFalse(header.isClickable());
        for (int id : new int[] {R.id.attribution_title, R.id.attribution_avatar, R.id.attribution_status_body, R.id.attribution_reason}) {
            assertEquals(GONE, shown(header, id));
        }
        header.setHidden(false);
        Await.until(() -> !header.isLayoutRequested());
        assertEquals(VISIBLE, shown(header, R.id.attribution_status_body));
        // After unhiding, the retweet icon stays hidden for a non-retweet item, and tapping the
        // header opens the drawer again.
        assertEquals(GONE, shown(header, R.id.retweet_icon));
        assertEquals("Dee: Lovely view", drawer(header));
    }

    @Test
    public void sourceNameFallsBackToServiceOrHidesAndFlipNeedsSharing() throws Exception {
        // An item that cannot be shared has no flip button.
        assertEquals(GONE, row(loadedSection("news"), "news-3").flipButton.getVisibility());
        // items of another service that are not statuses keep the row, named after their service
        Section partnerNews = loadedSection("partner-news");
        AttributionSmall partner = row(partnerNews, "partner-1");
        assertEquals("Partner News", partner.titleTextView.getText().toString());
        // Rebinding to a bare FeedItem with no source or service name hides the title.
        partner.bind(partnerNews, new FeedItem("post"));
        assertEquals(GONE, partner.titleTextView.getVisibility());
    }

    @Test
    public void pageGivesTheRowsTheirNormalColoursAndBackground() throws Exception {
        AttributionSmall row = row(loadedSection("news"), "news-1");
        // A page gives the row gray text and the grey selector; the header gets the same selector.
        assertEquals(row.getResources().getColor(R.color.gray), row.titleTextView.getCurrentTextColor());
        assertEquals(R.drawable.rich_item_grey_selector, shadowOf(row.getBackground()).getCreatedFromResId());
        AttributionServiceInfo header = header(loadedSection("social"), "social-1");
        assertEquals(R.drawable.rich_item_grey_selector, shadowOf(header.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tapOnAHeaderLinkOpensItsSectionAndElsewhereTheComments() throws Exception {
        AttributionServiceInfo header = header(loadedSection("social"), "social-1");
        TextView reason = header.reasonTextField;
        // "Popular in News": the link ends the line
        assertEquals("news", opened(header, () -> tap(header, reason.getRight() - 1, reason.getTop() + 1)));
        assertEquals("Dee: Lovely view", drawer(header, reason.getLeft() + 1, reason.getTop() + 1));
    }
}
