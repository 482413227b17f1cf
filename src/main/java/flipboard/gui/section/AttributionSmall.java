/*
 * Shows a one-line attribution: the item's source name as title and an optional flip button,
 * recolored when the surrounding item is inverted. bind fills the title from AttributionUtil and
 * shows the flip button only when the item's link can be shared, the app supports flipping and
 * flipping is not disabled. setInverted updates the text color, the flip button and, unless touch
 * feedback was turned off, the background selector.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.abtest.AbTestFlags;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.StringUtils;
import flipboard.util.FlipboardUtil;

public class AttributionSmall extends FLRelativeLayout implements InvertibleItemView {
    @Bind(R.id.attribution_title) public FLTextView titleTextView;
    @Bind(R.id.attribution_service_icon) FLImageView serviceIconImageView;
    @Bind(R.id.item_action_bar_flip_button) public FLChameleonImageView flipButton;

    /**
     * Last value passed to setInverted; updateFlipButton reads it when bind shows the flip button.
     */
    public boolean inverted;

    private boolean touchFeedbackDisabled;

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        setTag(item);

        String sourceOrService = AttributionUtil.getSourceName(item);
        // An empty source name hides the title rather than leaving a blank line.
        if (!StringUtils.isEmpty(sourceOrService)) {
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(sourceOrService);
        } else {
            titleTextView.setVisibility(GONE);
        }

        if (item.canShareLink && FlipboardApplication.instance.isFlipSupported() && !FlipboardManager.instance.isFlippingDisabled()) {
            flipButton.setVisibility(VISIBLE);
            updateFlipButton();
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        updateFlipButton();
        int textColor = getResources().getColor(inverted ? R.color.white : R.color.gray);
        titleTextView.setTextColor(textColor);

        if (!touchFeedbackDisabled) {
            setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        }
    }

    private void updateFlipButton() {
        // The A/B flag picks the drawable and how it is colored. The new button uses a chameleon
        // default color, white when inverted; the old one is tinted by FlipboardUtil.
        if (AbTestFlags.newFlipButtonEnabled) {
            flipButton.setImageResource(R.drawable.action_flip_button);
            flipButton.setDefaultColorResource(inverted ? R.color.white : AbTestFlags.flipButtonColorRes);
        } else {
            flipButton.setImageResource(R.drawable.action_flip);
            FlipboardUtil.tintFlipButton(flipButton, inverted, false);
        }
    }

    /**
     * Only setInverted reads this flag, so it must be set before setInverted for the background to
     * stay unchanged.
     */
    public void setTouchFeedbackDisabled(boolean touchFeedbackDisabled) {
        this.touchFeedbackDisabled = touchFeedbackDisabled;
    }
}
