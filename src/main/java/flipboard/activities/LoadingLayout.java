package flipboard.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.R;

/**
 * The content of a LoadingView: a spinner, shown while loading, and the loading text.
 */
public class LoadingLayout extends LinearLayout {
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        findViewById(R.id.loading_progress).setVisibility(loading ? VISIBLE : GONE);
    }
}
