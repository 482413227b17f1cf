package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * Fills the screen while a section loads: a spinner with a loading text (layout loading_view).
 */
public class LoadingView extends FrameLayout {
    public LoadingLayout loadingLayout;

    /** The activity is the screen the view is shown in. */
    public LoadingView(Context context, FlipboardActivity activity) {
        super(context);
        loadingLayout = (LoadingLayout) View.inflate(context, R.layout.loading_view, null);
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startLoading() {
        loadingLayout.setLoading(true);
    }
}
