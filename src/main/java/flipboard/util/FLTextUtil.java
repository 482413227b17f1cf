/*
 * Colors every occurrence of a section link's title in a text and makes it tappable. The public
 * forms pick the color (white when inverted, otherwise link blue, or a color the caller gives) and
 * hand off to the package-private linkify. That method lays a click span and a color span over
 * each match, and a tap opens the link's section from the tapped view's activity.
 */
package flipboard.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;

/**
 * Turns the titles of section links inside a text into tappable, colored links.
 */
public class FLTextUtil {
    public static CharSequence linkify(String text, List<FeedSectionLink> links, Bundle extras, boolean inverted) {
        int color = FlipboardApplication.instance.getResources().getColor(inverted ? R.color.white : R.color.link_blue);
        return linkify(text, links, extras, inverted, color);
    }

    public static CharSequence linkifyWithColor(String text, List<FeedSectionLink> links, Bundle extras, int color) {
        return linkify(text, links, extras, false, color);
    }

    /**
     * Marks every occurrence of each link's title. A tap opens the link's section through the activity's
     * content drawer intent; extras (source, linkType) go along with it. Without links the text is plain.
     */
    static CharSequence linkify(String text, List<FeedSectionLink> links, final Bundle extras, final boolean inverted, int color) {
        SpannableString result = new SpannableString(text);
        if (links == null) {
            return result;
        }
        for (final FeedSectionLink link : links) {
            // Empty titles are skipped because indexOf of an empty string matches at every
            // position, so the loop below would never end.
            if (link.title == null || link.title.length() == 0) {
                continue;
            }
            // Matching is case-sensitive. For example, the title "AI" in "AI and AI" gets spans
            // 0–2 and 7–9.
            int start = text.indexOf(link.title);
            while (start >= 0) {
                int end = start + link.title.length();
                result.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tapped view must belong to a FlipboardActivity and extras must be
                        // non-null, or the tap throws.
                        FlipboardActivity activity = (FlipboardActivity) widget.getContext();
                        Intent intent = activity.getContentDrawerIntent(link, inverted, extras.getString("linkType"));
                        intent.putExtra("extra_content_discovery_from_source", extras);
                        activity.startActivity(intent);
                    }

                    // Leaving out the call to super drops the default link color and underline, so
                    // the color span alone decides the look.
                    @Override
                    public void updateDrawState(TextPaint paint) {
                        // the color comes from the ForegroundColorSpan
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts at the end of this match, so overlapping occurrences are
                // not linked.
                start = text.indexOf(link.title, end);
            }
        }
        return result;
    }
}
