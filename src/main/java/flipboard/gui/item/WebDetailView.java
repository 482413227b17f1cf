package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;

/**
 * Shows a web page under a toolbar: an item's sourceURL, or any URL or HTML given to its webView.
 */
public class WebDetailView extends LinearLayout implements ItemView {
    public WebView webView;
    private FeedItem item;

    public WebDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        FLToolbar toolbar = new FLToolbar(context);
        toolbar.setId(R.id.toolbar);
        addView(toolbar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webView = new WebView(context);
        // links open inside this view
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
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
