/*
 * Renders the attribution header of a feed item: author avatar and name, service icon, relative
 * time, an optional reason line with divider, subtitle, status body with a reply label, a retweet
 * row, and inflated like, comment, share and price buttons. bind fills each child from the item
 * and section and decides whether it is shown. updateColors and setInverted recolor the children,
 * and setHidden collapses the block. onMeasure and onLayout then place only children that are not
 * GONE, so the visibility choices made in bind drive the whole geometry. The child views are found
 * in onFinishInflate, which must run before bind.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Analytics;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DateFormatter;
import flipboard.util.DrawableTinter;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ItemActionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionServiceInfo extends AttributionBase {

    /**
     * Filled by ButterKnife.bind in onFinishInflate; these four are public so the view binder can
     * assign them.
     */
    @Bind(R.id.attribution_caret) public ImageView caretIcon;
    @Bind(R.id.attribution_reason) public FLTextView reasonTextField;
    @Bind(R.id.attribution_reason_divider) public View reasonDivider;
    @Bind(R.id.attribution_status_reply) public FLTextView reply;

    /**
     * Set by the owner before bind. Compact mode hides the retweet row, the reply button, the
     * price tag and the reply label, linkifies the body and subtitle, and forces the full header
     * even for items without a service item.
     */
    public boolean compact;
    private FLLabelTextView timespanTextView;
    private FLTextView subtitleTextView;
    private FLTextView bodyTextView;
    /**
     * Icon and author label of the retweet row, placed together by layoutRow; only assigned when
     * bind detects a retweet.
     */
    private List<View> retweetViews;
    private ImageView retweetIconView;
    private FLLabelTextView retweetAuthorTextView;
    /**
     * Non-null once bind has seen a retweet. It suppresses the body text and decides whether
     * setHidden may show the retweet row.
     */
    private FeedItem retweetedItem;
    /**
     * True while setHidden has collapsed the block; onLayout then starts at spacing instead of
     * margin.
     */
    private boolean hidden;
    /**
     * Set by updateColors when it hides every action button of a Flipboard item; bind reads it
     * afterwards when deciding whether to drop the avatar.
     */
    private boolean actionsHidden;

    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Outside the layout editor the context must be a FlipboardActivity. In edit mode activity
        // stays null, so the click handlers below cannot work there.
        activity = isInEditMode() ? null : (FlipboardActivity) context;
        actionButtons = new ArrayList<>();

        // A tap on the whole block opens the comment drawer for the bound item; before bind, item
        // is null and the tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    activity.openCommentDrawer(null, inverted, rootSection, item, "item");
                }
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The base-class views are looked up by hand before ButterKnife binds the annotated
        // fields, so both sets are ready before bind runs.
        avatarImageView = (FLImageView) findViewById(R.id.attribution_avatar);
        titleTextView = (FLTextView) findViewById(R.id.attribution_title);
        serviceIconView = (FLImageView) findViewById(R.id.attribution_service_icon);
        timespanTextView = (FLLabelTextView) findViewById(R.id.attribution_timespan);
        subtitleTextView = (FLTextView) findViewById(R.id.attribution_subtitle);
        bodyTextView = (FLTextView) findViewById(R.id.attribution_status_body);
        retweetIconView = (ImageView) findViewById(R.id.retweet_icon);
        retweetAuthorTextView = (FLLabelTextView) findViewById(R.id.attribution_retweet_author);

        ButterKnife.bind(this);
        // The caret drawable is tinted to the default grey here; setInverted retints it white when
        // the block turns inverted.
        Drawable drawable = DrawableTinter.tint(caretIcon.getDrawable(), getResources().getColor(R.color.grey_text_attribution));
        caretIcon.setImageDrawable(drawable);
        // The caret opens the options menu for whichever item and section are bound at the moment
        // of the tap.
        caretIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipboardUtil.showItemOptions(rootSection, item, caretIcon);
            }
        });
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        this.item = item;
        this.rootSection = section;
        // The tag lets code that holds only the view recover the bound item.
        setTag(item);
        primaryItem = item.getPrimaryItem();

        if (item.hideTimelineDate()) {
            timespanTextView.setVisibility(View.GONE);
        } else {
            // dateCreated is in seconds, and multiplying by the long 1000L gives milliseconds as a
            // long. For example, 1,500,000,000 becomes 1,500,000,000,000, which would not fit in
            // an int.
            final String maybeDate = DateFormatter.formatRelativeTime(getContext(), item.dateCreated * 1000L).toString();
            timespanTextView.setText(maybeDate);
            timespanTextView.setVisibility(View.VISIBLE);
        }

        // One bundle describes link taps for the reason, body and subtitle, and marks them all as
        // magazine section links.
        Bundle magSidebarTransition = new Bundle();
        magSidebarTransition.putString("source", "sectionLink");
        magSidebarTransition.putString("linkType", "magazine");
        setReasonField(magSidebarTransition);

        // Outside compact mode, an item without a service item hides the avatar, and also the
        // timespan when no reason is shown. None of the buttons, body or subtitle below is set up
        // in that case.
        if (!item.hasServiceItem() && !compact) {
            avatarImageView.setVisibility(View.GONE);
            if (reasonTextField.getVisibility() == View.GONE) {
                timespanTextView.setVisibility(View.GONE);
            }
        } else  {
            // original differs from primaryItem for reshared posts; that difference is what marks
            // a retweet below.
            FeedItem original = primaryItem.getOriginal();
            ConfigService itemService = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());

            titleTextView.setVisibility(View.VISIBLE);
            FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
            // When the item is its own primary item and has an author section link, that link
            // supplies the name and avatar, and no service icon is shown. Otherwise the primary
            // item's author and service are used.
            if (item == primaryItem && authorSectionLink != null) {
                titleTextView.setText(authorSectionLink.title);
                if (authorSectionLink.image != null) {
                    avatarImageView.setVisibility(View.VISIBLE);
                    avatarImageView.setImage(authorSectionLink.image);
                } else {
                    avatarImageView.setVisibility(View.GONE);
                }
                serviceIconView.setVisibility(View.GONE);

            } else {
                // Flipboard-service items are never treated as retweets and never show a service
                // icon.
                boolean flipboardService = primaryItem.service != null && primaryItem.service.equals("flipboard");
                // in compact mode, retweets are not shown
                if (!compact && original != primaryItem && !flipboardService) {
                    // this is a retweet
                    retweetedItem = original;
                    retweetAuthorTextView.setVisibility(View.VISIBLE);
                    retweetAuthorTextView.setText(retweetedItem.getAuthorDisplayName());
                    retweetIconView.setVisibility(View.VISIBLE);
                    retweetViews = Arrays.<View>asList(retweetIconView, retweetAuthorTextView);
                    itemService = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());
                }

                // Avatar
                if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
                    avatarImageView.setImage(primaryItem.authorImage.getImage());
                } else {
                    avatarImageView.setBitmap(R.drawable.avatar_default);
                }

                // Author name
                titleTextView.setText(primaryItem.getAuthorDisplayName());

                // Service icon
                if (primaryItem.service != null  && !primaryItem.service.equals("googlereader") &&
                        !flipboardService && itemService != null && itemService.icon32URL != null) {
                    // The icon is only shown for a known service other than googlereader or
                    // flipboard whose config has an icon32URL. In every other case it is hidden,
                    // so onMeasure gives it no width.
                    serviceIconView.setImage(itemService.icon32URL);
                } else {
                    serviceIconView.setVisibility(View.GONE);
                }
            }

            // The avatar becomes a link to the author's section only when that link carries a
            // remote id; otherwise no listener is set.
            final FeedSectionLink sectionLink = primaryItem.getAuthorSectionLink();
            if (sectionLink != null && sectionLink.remoteid != null) {
                avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = activity.getContentDrawerIntent(sectionLink, inverted, "author");
                        activity.startActivity(intent);
                    }
                });
            }

            // Like button
            if (primaryItem.canLike) {
                // Buttons are inflated without a parent, added as children and also collected in
                // actionButtons. onMeasure and onLayout use that list to place them in one row.
                likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                likeButton.setId(R.id.attribution_like_button);
                addView(likeButton);
                actionButtons.add(likeButton);

                // The like button is tagged with the primary item. A click toggles the like on
                // that tag, using ad metric values from the bound item, and then updateColors
                // refreshes the colors.
                likeButton.setTag(primaryItem);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (primaryItem.isFlipboardItem()) {
                            Analytics.instance.trackEvent("likeButtonTapped");
                        }
                        ItemActionHandler.toggleLike((FeedItem) v.getTag(), activity, section, AttributionServiceInfo.this.item.getAdMetricValues());
                        updateColors();
                    }
                });
            }

            // Reply button
            if (primaryItem.canReply && !compact) {
                commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                commentButton.setId(R.id.attribution_comment_button);
                addView(commentButton);
                actionButtons.add(commentButton);

                // Unlike the like button, the comment button is tagged with the bound item rather
                // than the primary item, and it opens the inline comment drawer for that item.
                commentButton.setTag(item);
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openCommentDrawer(null, inverted, section, item, "inline");
                    }
                });
            }

            // Share button
            if (primaryItem.canShare(itemService)) {
                // The primary item decides whether sharing is offered, checked against the service
                // config resolved above.
                shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                shareButton.setId(R.id.attribution_share_button);
                addView(shareButton);
                actionButtons.add(shareButton);

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openShareActivity(section, item);
                    }
                });
            }

            // Buy button
            if (item.itemPrice != null && !compact) {
                // The price tag shows itemPrice as its text and gets no click listener here; it
                // sits in the action row like the other buttons.
                FLButton priceTag = (FLButton) View.inflate(activity, R.layout.price_tag, null);
                priceTag.setId(R.id.attribution_price_button);
                priceTag.setText(item.itemPrice);
                addView(priceTag);
                actionButtons.add(priceTag);

                priceTag.setTag(item);
            }

            // Social commentary (if present)
            if (primaryItem.canReply || primaryItem.canLike) {
                // Commentary is only set when the item supports replies or likes.
                setCommentary(primaryItem.commentary);
            }

            // Body
            String body = primaryItem.getPlainText();
            // The body is shown only for items that are not retweets and have non-empty text; a
            // retweet shows its author row instead.
            if (retweetedItem == null && body != null  && body.length() > 0) {
                // Compact mode lifts the line limit, replacing any earlier setStatusMaxLines
                // value, and turns section mentions in the body into links.
                if (compact) {
                    bodyTextView.setMaxLines(100000); // Assume a big number is no max
                    CharSequence content = FLTextUtil.linkify(body, primaryItem.sectionLinks, magSidebarTransition, inverted);
                    bodyTextView.setText(content);
                } else {
                    bodyTextView.setText(body);
                }
                bodyTextView.setVisibility(View.VISIBLE);
                boolean isFlipboardReply = primaryItem.service != null && primaryItem.service.equals("flipboard");
                // The reply label appears beside the body only for Flipboard-service items.
                reply.setVisibility(isFlipboardReply ? View.VISIBLE : View.GONE);
            } else {
                bodyTextView.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
            }

            // Compact mode hides the reply label whichever branch ran above.
            if (compact) {
                reply.setVisibility(View.GONE);
            }

            // Subtitle
            setSubtitle(magSidebarTransition);

            dirty = false;

            // updateColors must run before the check below, because it is what sets actionsHidden
            // for Flipboard items.
            updateColors();

            // When the section hides avatars and all actions are hidden, the avatar is dropped,
            // and the title too when there is no body.
            if (section.hideAuthorAvatars && !compact && actionsHidden) {
                avatarImageView.setVisibility(GONE);
                if (bodyTextView.getVisibility() == View.GONE) {
                    titleTextView.setVisibility(GONE);
                }
            }

            // The item's own hideAvatar flag overrides every earlier avatar choice.
            if (item.hideAvatar) {
                avatarImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the magazine link as a linkified subtitle for Flipboard-service items. It is skipped
     * when the magazine is the section being viewed, unless compact mode is on. When no condition
     * holds, the subtitle keeps its previous visibility.
     */
    void setSubtitle(Bundle magTransition) {
        if (primaryItem.service != null && primaryItem.service.equals("flipboard")) {
            FeedSectionLink magazineSectionLink = primaryItem.getMagazineSectionLink();
            if (magazineSectionLink != null) {
                if (!rootSection.isSameSection(magazineSectionLink) || compact) {
                    subtitleTextView.setVisibility(View.VISIBLE);
                    String subtitle = magazineSectionLink.title;

                    if (compact) {
                        // BUG: This color should change when inverted state changes
                        subtitleTextView.setText(FLTextUtil.linkifyWithColor(subtitle, Collections.singletonList(magazineSectionLink), magTransition, getResources().getColor(R.color.link_blue)));

                    } else {
                        subtitleTextView.setText(FLTextUtil.linkify(subtitle, Collections.singletonList(magazineSectionLink), magTransition, inverted));
                    }
                }
            }
        }
    }

    /**
     * Shows the item's reason, linkified against its first section link, unless that link points
     * at the section already on screen. A null reason text falls back to the link's referringText.
     * When nothing applies, the field keeps its current visibility, which bind and onMeasure then
     * read.
     */
    public void setReasonField(Bundle magTransition) {
        if (item.hasReason()) {
            String reason = item.reason.text;
            FeedSectionLink reasonSectionLink = item.reason.sectionLinks.get(0);
            if (!rootSection.isSameSection(reasonSectionLink)) {
                reasonTextField.setVisibility(View.VISIBLE);
                if (reason == null) {
                    reason = reasonSectionLink.referringText;
                }
                reasonTextField.setText(FLTextUtil.linkify(reason, Collections.singletonList(reasonSectionLink), magTransition, inverted));
            }
        }
    }

    /**
     * Children are only recolored when the value changes, so a repeated call with the same value
     * just reapplies the background selector.
     */
    @Override
    public void setInverted(boolean inverted) {
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateColors();
            bodyTextView.setInvertedColors(inverted);
            subtitleTextView.setInvertedColors(inverted);
            reasonTextField.setInvertedColors(inverted);
            reply.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.gray40));
            Drawable drawable = DrawableTinter.tint(caretIcon.getDrawable(), getResources().getColor(inverted ? R.color.white : R.color.grey_text_attribution));
            caretIcon.setImageDrawable(drawable);
        }
        setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    @Override
    protected final void updateColors() {
        super.updateColors();
        if (primaryItem.isFlipboardItem()) {
            for (View button: actionButtons) {
                button.setVisibility(View.GONE);
            }
            actionsHidden = true;
        }
        bodyTextView.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_black));
        timespanTextView.setTextColor(getResources().getColor(inverted ? R.color.text_lightgray_inverted : R.color.text_lightgray));
        reasonDivider.setBackgroundColor(getResources().getColor(inverted ? R.color.divider_color_full_bleed : R.color.content_drawer_lines));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures only children that are not GONE and sums the heights of the text column. It
        // then adds the reason block, the action button row and the top and bottom margins; the
        // width always equals the parent's.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // All children exist, visible or not, we just won't place the ones that are not visible
        if (avatarImageView.getVisibility() != GONE) {
            measureChild(avatarImageView);
        }
        if (serviceIconView.getVisibility() != GONE) {
            measureChild(serviceIconView);
        }

        int timespanWidth;
        int timespanSpacing;
        if (timespanTextView.getVisibility() == View.GONE) {
            timespanWidth = 0;
            // Without a timespan, two spacings are kept in the top row; with one, three are
            // reserved around it.
            timespanSpacing = 2 * spacing;
        } else {
            timespanTextView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            timespanWidth = timespanTextView.getMeasuredWidth();
            timespanSpacing = 3 * spacing;
        }

        // Width left for the title, subtitle and retweet row. For example, parent 1000, avatar
        // 100, icon 40, timespan 80, margin 20 and spacing 10 give 1000-100-40-80-80-30 = 670.
        int innerWidth = parentWidth - avatarImageView.getMeasuredWidth() - serviceIconView.getMeasuredWidth() - timespanWidth - 4 * margin - timespanSpacing;
        // Without a divider the caret shares the top row with the text, so its width is taken out.
        // With a caret 40 wide, the 670 above drops by 40+20+10 to 600.
        if (reasonDivider.getVisibility() == GONE && caretIcon.getVisibility() != GONE) {
            innerWidth -= caretIcon.getMeasuredWidth() + margin + spacing;
        }

        // Subviews in order of top to bottom
        int totalHeight = 0;

        // Title
        if (titleTextView.getVisibility() != GONE) {
            titleTextView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += titleTextView.getMeasuredHeight();
        }

        // Subtitle
        if (subtitleTextView.getVisibility() != GONE) {
            subtitleTextView.measure(
                    MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += subtitleTextView.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            reply.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
        }

        // Body, possibly with "Reply"
        if (bodyTextView.getVisibility() != GONE) {
            // The body runs under the service icon and timespan. It loses only the avatar, the
            // margins and the reply label's width, which is why the label is measured just before.
            int innerBody = parentWidth - avatarImageView.getMeasuredWidth() - 4 * margin;
            innerBody -= reply.getMeasuredWidth();
            bodyTextView.measure(MeasureSpec.makeMeasureSpec(innerBody, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += bodyTextView.getMeasuredHeight();
        }

        // Retweet
        if (retweetIconView.getVisibility() != GONE && retweetAuthorTextView.getVisibility() != GONE) {
            retweetIconView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            retweetAuthorTextView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            // The retweet row adds the height of its taller member.
            totalHeight += Math.max(retweetAuthorTextView.getMeasuredHeight(), retweetIconView.getMeasuredHeight());
        }

        // The avatar sits beside the text column, so the content is at least as tall as the
        // avatar.
        if (avatarImageView.getVisibility() != GONE) {
            totalHeight = Math.max(avatarImageView.getMeasuredHeight(), totalHeight);
        }
        if (reasonTextField.getVisibility() != View.GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            // The divider is only shown when header content follows the reason. Example: a column
            // of 120 with margin 20, divider 2 and reason 30 gives 120+40+2+30 = 192; with an
            // empty column only one margin is added, giving 20+30 = 50.
            if (totalHeight > 0) {
                reasonDivider.setVisibility(View.VISIBLE);
                reasonDivider.measure(MeasureSpec.makeMeasureSpec(parentWidth - 2 * margin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.search_header_divider_height), MeasureSpec.EXACTLY));
                totalHeight += 2*margin + reasonDivider.getMeasuredHeight();
            } else {
                reasonDivider.setVisibility(View.GONE);
                totalHeight += margin;
            }
            totalHeight += reasonTextField.getMeasuredHeight();
        }

        // If only the timespan is visible, its height alone sets the content height.
        if (totalHeight == 0 && timespanTextView.getVisibility() != GONE) {
            totalHeight += timespanTextView.getMeasuredHeight();
        }

        if (caretIcon.getVisibility() != GONE) {
            caretIcon.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        // Action buttons
        int actionButtonsHeight = 0;
        // Every visible action button is measured to exactly the mini button height, so any one of
        // them gives the height of the row.
        int maxActionButtonHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);
        for (View actionButton : actionButtons) {
            if (actionButton.getVisibility() != GONE) {
                actionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(maxActionButtonHeight, MeasureSpec.EXACTLY));
                actionButtonsHeight = actionButton.getMeasuredHeight();
            }
        }

        // The caret may be taller than the content, so the larger of the two counts before the
        // button row is added.
        int measuredHeight = Math.max(totalHeight, caretIcon.getMeasuredHeight()) + actionButtonsHeight;
        if (titleTextView.getVisibility() == View.VISIBLE || subtitleTextView.getVisibility() == View.VISIBLE || avatarImageView.getVisibility() != GONE ||
                timespanTextView.getVisibility() != View.GONE || caretIcon.getVisibility() != GONE) {

            // a margin above and below the header content
            measuredHeight += margin + margin;
        } else {
            // a single margin when there is no header
            measuredHeight += margin;
        }
        setMeasuredDimension(parentWidth, measuredHeight) ;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places children from top to bottom: caret at the top right, then reason and divider,
        // then the avatar on the left with title, service icon and timespan beside it, then
        // subtitle, body, retweet row and action buttons. All positions reuse the sizes from
        // onMeasure.
        int width = right - left;
        // A hidden block starts nearer the top, at spacing rather than margin.
        int bodyTop = hidden ? spacing : margin;

        // In layout coordinates
        int y = bodyTop;
        if (caretIcon.getVisibility() != GONE) {
            caretIcon.layout(width - margin - caretIcon.getMeasuredWidth(), y, width - margin, y + caretIcon.getMeasuredHeight());
        }
        // Reason
        if (reasonTextField.getVisibility() != View.GONE) {
            reasonTextField.layout(margin, y, margin + reasonTextField.getMeasuredWidth(), y + reasonTextField.getMeasuredHeight());
            y += reasonTextField.getMeasuredHeight() + margin;
            if (reasonDivider.getVisibility() != View.GONE) {
                reasonDivider.layout(margin, y, margin + reasonDivider.getMeasuredWidth(), y + reasonDivider.getMeasuredHeight());
                y += reasonDivider.getMeasuredHeight() + margin;
            }
        }

        int avatarRight = margin;
        if (avatarImageView.getVisibility() != GONE) {
            avatarImageView.layout(margin, y, avatarRight + avatarImageView.getMeasuredHeight(), y + avatarImageView.getMeasuredWidth());
            avatarRight += avatarImageView.getMeasuredHeight();
        }

        // If nothing else is visible, center the title vertically
        boolean noActionButtons = true;
        for (View view : actionButtons) {
            if (view.getVisibility() != GONE) {
                noActionButtons = false;
                break;
            }
        }
        // With no visible buttons and only an avatar beside the title, the title is centered on
        // the avatar. For example, an avatar of 120 and a title of 40 move it down by 60-20 = 40.
        if (noActionButtons) {
            if (avatarImageView.getVisibility() != GONE &&
                    subtitleTextView.getVisibility() == GONE &&
                    bodyTextView.getVisibility() == GONE &&
                    retweetIconView.getVisibility() == GONE) {
                y += (avatarImageView.getMeasuredHeight() / 2) - (titleTextView.getMeasuredHeight() / 2);
            }
        }
        int x = margin;
        if (avatarImageView.getVisibility() != GONE) {
            x += avatarRight;
        }
        int titleRight = x + titleTextView.getMeasuredWidth();
        int titleBottom = y + titleTextView.getMeasuredHeight();
        titleTextView.layout(x, y, titleRight, titleBottom);

        // The service icon is laid out even when gone, collapsed onto the title's right edge
        int iconLeft = titleRight + spacing;
        int iconRight = serviceIconView.getVisibility() != GONE ? iconLeft + serviceIconView.getMeasuredWidth() : titleRight;
        int iconOffset = (titleTextView.getMeasuredHeight() - serviceIconView.getMeasuredHeight()) / 2;
        serviceIconView.layout(iconLeft, y + iconOffset, iconRight, y + iconOffset + serviceIconView.getMeasuredHeight());

        if (timespanTextView.getVisibility() != GONE) {
            int timespanRight = width - margin;
            // A reason without a divider sends the timespan back to the top row at margin. On that
            // row it moves left of the caret by the caret width plus a margin.
            if (reasonTextField.getVisibility() != View.GONE && reasonDivider.getVisibility() == View.GONE) {
                y = margin;
            }
            if (y == margin && caretIcon.getVisibility() != GONE) {
                timespanRight -= caretIcon.getMeasuredWidth() + margin;
            }
            timespanTextView.layout(timespanRight - timespanTextView.getMeasuredWidth(), y, timespanRight, y + timespanTextView.getMeasuredHeight());
        }

        // The subtitle and body start below the title even if the timespan used a different y.
        y = titleBottom;

        if (subtitleTextView.getVisibility() != GONE) {
            subtitleTextView.layout(x, y , x + subtitleTextView.getMeasuredWidth(), y + subtitleTextView.getMeasuredHeight());
            y += subtitleTextView.getMeasuredHeight();
        }

        if (bodyTextView.getVisibility() != GONE) {
            bodyTextView.layout(x, y, x + bodyTextView.getMeasuredWidth(), y + bodyTextView.getMeasuredHeight());
            y += bodyTextView.getMeasuredHeight();
        }

        // The reply label is right-aligned and its bottom lines up with the body's, in the width
        // the body left free.
        if (reply.getVisibility() != GONE) {
            int replyRight = width - margin;
            int replyTop = y - reply.getMeasuredHeight();
            reply.layout(replyRight - reply.getMeasuredWidth(), replyTop, replyRight, y);
        }

        if (retweetIconView.getVisibility() != GONE && retweetAuthorTextView.getVisibility() != GONE) {
            // layoutRow returns the row height, which pushes the action buttons below the retweet
            // row.
            y += layoutRow(x, y, retweetViews);
        }

        y += spacing;

        layoutRow(x, y, actionButtons);
    }

    /**
     * Reports a hint for the caret every time, and for the like and comment buttons only on
     * Flipboard items.
     */
    public final void logActionHints() {
        Analytics.instance.trackHint(caretIcon, "carat", null);
        if (primaryItem.isFlipboardItem()) {
            Analytics.instance.trackHint(likeButton, "likeButtonInlineActionHint", null);
            Analytics.instance.trackHint(commentButton, "commentButtonInlineActionHint", null);
        }
    }

    /**
     * bind in compact mode overwrites this limit, so it must be called after bind for the value to
     * hold.
     */
    public void setStatusMaxLines(int maxLines) {
        bodyTextView.setMaxLines(maxLines);
    }

    /**
     * onMeasure and onLayout read the caret's visibility to reserve room at the top right.
     */
    public void setCaretEnabled(boolean enabled) {
        caretIcon.setVisibility(enabled ? VISIBLE : GONE);
    }

    public final void setHidden(boolean hidden) {
        // Unhiding sets every listed child VISIBLE, not back to what bind chose, except the retweet
        // row, which only a retweet shows. The caret and action buttons are not touched.
        if (this.hidden != hidden) {
            // A hidden block ignores taps, so the comment drawer cannot open from it.
            this.setClickable(!hidden);
            this.hidden = hidden;
            int visibility = this.hidden ? GONE : VISIBLE;
            timespanTextView.setVisibility(visibility);
            subtitleTextView.setVisibility(visibility);
            bodyTextView.setVisibility(visibility);
            retweetIconView.setVisibility(retweetedItem != null ? visibility : GONE);
            retweetAuthorTextView.setVisibility(retweetedItem != null ? visibility : GONE);
            reasonTextField.setVisibility(visibility);
            reasonDivider.setVisibility(visibility);
            reply.setVisibility(visibility);
            avatarImageView.setVisibility(visibility);
            titleTextView.setVisibility(visibility);
        }
    }

}
