package flipboard.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import flipboard.app.R;
import flipboard.gui.Toasts;
import flipboard.gui.section.SectionFragment;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.ItemActionHandler;

/**
 * Base of the app's activities. It tracks whether the activity is in front and for how long, and
 * goes back on a swipe to the right while allowSwipeBack is set.
 */
public abstract class FlipboardActivity extends AppCompatActivity {
    /** True between onResume and onPause. */
    public boolean active;
    public FlipboardManager flipboardManager = FlipboardManager.instance;
    public boolean allowSwipeBack = true;
    /** Time in front before the current stretch, in ms. */
    public long activeTime;
    /** Wall-clock start of the current stretch in front, or 0. */
    public long activeTimeStart;
    private float swipeStartX;
    private float swipeStartY;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        activeTimeStart = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        if (activeTimeStart > 0) {
            activeTime += System.currentTimeMillis() - activeTimeStart;
            activeTimeStart = 0;
        }
    }

    /** A swipe to the right over a third of the screen goes back. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (allowSwipeBack) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeStartX = event.getX();
                swipeStartY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = event.getX() - swipeStartX;
                if (dx > getWindow().getDecorView().getWidth() / 3 && Math.abs(event.getY() - swipeStartY) < dx / 2) {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** The name the activity is logged under. */
    public abstract String getUsageName();

    /** The view holding the activity's content, or null before it has one. */
    public View getContentRootView() {
        return findViewById(android.R.id.content);
    }

    public void closeDetail() {
        finish();
    }

    /**
     * Shows the item's comments. On a section screen the user can also write one and send it,
     * which the section screen asks to confirm. The first argument is not used.
     */
    public void openCommentDrawer(String commentId, boolean inverted, Section section, FeedItem item, String navFrom) {
        StringBuilder text = new StringBuilder();
        FeedItem primaryItem = item.getPrimaryItem();
        if (primaryItem.commentary != null) {
            for (Commentary commentary : primaryItem.commentary) {
                text.append(commentary.authorDisplayName).append(": ").append(commentary.text).append('\n');
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.comments_title)
                .setMessage(text.length() > 0 ? text : getString(R.string.no_comments))
                .setPositiveButton(android.R.string.ok, null);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SectionFragment) {
                EditText input = new EditText(this);
                builder.setView(input).setNeutralButton(R.string.send_button,
                        (dialog, which) -> ((SectionFragment) fragment).confirmCommentary(item.id, input.getText().toString()));
            }
        }
        builder.show();
    }

    /**
     * Opens the linked section on the section screen. The section is added to the user's sections
     * if it is new.
     */
    public Intent getContentDrawerIntent(FeedSectionLink link, boolean inverted, String navFrom) {
        if (flipboardManager.user.getSection(link.remoteid) == null) {
            flipboardManager.user.addSection(new Section(link.remoteid, link.title, null, null, false));
        }
        return new Intent(this, SectionActivity.class).putExtra("sid", link.remoteid);
    }

    public void openShareActivity(Section section, FeedItem item) {
        ItemActionHandler.shareItem(this, section, item, UsageEvent$SocialActionNavFrom.detail);
    }

    public Toasts getToastHelper() {
        return new Toasts(this);
    }
}
