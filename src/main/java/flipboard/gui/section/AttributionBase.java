package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

/**
 * Base of the attribution headers shown above an item: the bound item, the avatar, title and
 * service icon views, and the row of action buttons. Subclasses measure and place the children.
 */
public abstract class AttributionBase extends ViewGroup implements InvertibleItemView {
    protected FlipboardActivity activity;
    protected FeedItem item;
    protected FeedItem primaryItem;
    protected Section rootSection;
    protected boolean inverted;
    protected FLImageView avatarImageView;
    protected FLTextView titleTextView;
    protected FLImageView serviceIconView;
    protected AttributionButtonWithText likeButton;
    protected AttributionButtonWithText commentButton;
    protected AttributionButtonWithText shareButton;
    protected List<View> actionButtons;
    /** The bound item changed since the views were last filled. */
    protected boolean dirty;
    /** Space around the content, in pixels. */
    protected int margin;
    /** Space between neighbouring views, in pixels. */
    protected int spacing;

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        margin = (int) (12 * density);
        spacing = (int) (6 * density);
    }

    /** Text colours for the inverted state, and the like and share labels. */
    protected void updateColors() {
        int color = getResources().getColor(inverted ? R.color.text_white : R.color.text_black);
        titleTextView.setTextColor(color);
        if (likeButton != null) {
            likeButton.setText(primaryItem.isLiked ? R.string.unlike_button : R.string.like_button);
            likeButton.setTextColor(color);
        }
        if (commentButton != null) {
            commentButton.setTextColor(color);
        }
        if (shareButton != null) {
            shareButton.setText(R.string.share_button);
            shareButton.setTextColor(color);
        }
    }

    /** Shows the number of comments on the comment button. */
    protected void setCommentary(List<Commentary> commentary) {
        if (commentButton != null) {
            int count = commentary != null ? commentary.size() : 0;
            String label = getResources().getString(R.string.comment_button);
            commentButton.setText(count > 0 ? label + " " + count : label);
        }
    }

    /** Measures the child at its layout size, or at its own size when it wraps its content. */
    protected void measureChild(View child) {
        LayoutParams params = child.getLayoutParams();
        int width = params != null ? params.width : LayoutParams.WRAP_CONTENT;
        int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
        child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Places the visible views left to right from (x, y), spacing apart, and returns the height
     * of the row.
     */
    protected int layoutRow(int x, int y, List<View> views) {
        int rowHeight = 0;
        for (View view : views) {
            if (view.getVisibility() != GONE) {
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
                x += view.getMeasuredWidth() + spacing;
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
            }
        }
        return rowHeight;
    }
}
