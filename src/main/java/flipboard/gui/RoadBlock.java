package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;

/**
 * The page shown instead of an article of a metered service the user has no access to. It is the
 * root of layout nyt_roadblock.
 */
public class RoadBlock extends LinearLayout {

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the name of the content service.
     */
    public void setService(String contentService) {
        ConfigService service = FlipboardManager.instance.getConfigService(contentService);
        FLTextView serviceView = (FLTextView) findViewById(R.id.roadblock_service);
        serviceView.setText(service != null ? service.displayName() : contentService);
    }
}
