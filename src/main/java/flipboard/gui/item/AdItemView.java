package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.AdProvider;
import flipboard.service.Section;

/**
 * A page showing one ad at a given size. It is the root of layout item_ad.
 */
public class AdItemView extends FrameLayout {
    private AdProvider adProvider;
    private String videoInfo;
    private Section section;
    private FeedItem item;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the provider's ad picture at width x height pixels.
     */
    public void setAd(AdProvider adProvider, int width, int height) {
        this.adProvider = adProvider;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        FLImageView imageView = findViewById(R.id.ad_image);
        imageView.setImage(adProvider.asset);
    }

    /**
     * The video URL of a video ad (or null); a tap on the ad then opens the video.
     */
    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
        setOnClickListener(videoInfo == null ? null
                : view -> getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.videoInfo))));
    }

    /**
     * The section and item the ad is shown with.
     */
    public void bindItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }
}
