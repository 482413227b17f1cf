package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.MeteringHelper$ExitPath;
import flipboard.util.ShareHelper;

/**
 * The page shown before a metered article: the article's title and byline, the article count of
 * the content service and a sign-in link. It is the root of layout nyt_interstitial.
 */
public class Interstitial extends FrameLayout {
    public String contentService;
    /** The article count shown in meterTextView. */
    public int articleCount;
    public FLTextView titleView;
    public FLTextView sectionTitleView;
    public FLTextView meterTextView;
    public FLTextView signInLink;
    public FLTextView bylineView;
    public FLImageView backgroundImage;
    public FLImageView serviceLogo;
    private MeteringHelper$ExitPath exitPath;

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (FLTextView) findViewById(R.id.interstitial_title);
        sectionTitleView = (FLTextView) findViewById(R.id.interstitial_section_title);
        meterTextView = (FLTextView) findViewById(R.id.interstitial_meter_text);
        signInLink = (FLTextView) findViewById(R.id.interstitial_sign_in_link);
        bylineView = (FLTextView) findViewById(R.id.interstitial_byline);
        backgroundImage = (FLImageView) findViewById(R.id.interstitial_background);
        serviceLogo = (FLImageView) findViewById(R.id.interstitial_service_logo);
        // the partner's sign-in goes to the account setup stand-in, which signs nobody in: the meter stays
        signInLink.setOnClickListener(view -> ShareHelper.launchAccountSetup((FlipboardActivity) getContext(), false,
                contentService, "metering_interstitial", 0));
    }

    /**
     * How the user left this page.
     */
    public void setExitPath(MeteringHelper$ExitPath exitPath) {
        this.exitPath = exitPath;
    }
}
