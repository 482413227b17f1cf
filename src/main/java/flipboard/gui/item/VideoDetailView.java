package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;

/**
 * A video item: its preview image and title under a toolbar. A tap on the preview goes to
 * DetailActivity.onDetailImageClicked, which plays the video. It is the root of layout
 * detail_item_video.
 */
public class VideoDetailView extends LinearLayout implements ItemView {
    private FeedItem item;

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        FLImageView preview = findViewById(R.id.video_preview);
        preview.setTag(item);
        preview.setImage(item.image);
        if (getContext() instanceof DetailActivity) {
            preview.setOnClickListener(view -> ((DetailActivity) getContext()).onDetailImageClicked(view));
        }
        ((FLTextView) findViewById(R.id.video_title)).setText(item.getTitle());
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
