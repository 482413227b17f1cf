/*
 * Fills itself with a WebView that renders the item's rssText as UTF-8 HTML, resolving relative
 * links against rssBaseURL; the item is kept for getItem().
 */
package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import flipboard.model.FeedItem;

/**
 * Shows an item's RSS text as HTML, relative to its rssBaseURL.
 */
public class RssDetailView extends FrameLayout implements ItemView {
    private final FeedItem item;

    public RssDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        WebView webView = new WebView(context);
        // With a WebViewClient set, links that are clicked load inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadDataWithBaseURL(item.rssBaseURL, item.rssText, "text/html", "utf-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
