package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import flipboard.model.FeedItem;

/**
 * Shows a web page: an item's sourceURL, or any URL or HTML given to its webView.
 */
public class WebDetailView extends FrameLayout implements ItemView {
    public WebView webView;
    private FeedItem item;

    public WebDetailView(Context context) {
        super(context);
        webView = new WebView(context);
        // links open inside this view
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebDetailView(Context context, FeedItem item) {
        this(context);
        this.item = item;
        loadUrl(item.sourceURL);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Goes back in the page history if it can.
     *
     * @return whether the back press was used
     */
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
