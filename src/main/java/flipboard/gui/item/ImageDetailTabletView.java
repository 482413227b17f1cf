package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;

/**
 * The tablet image page: the item's image under its social bar, with a share button and a close
 * corner (DetailActivity's onShareClicked and onCloseCornerPressed). It is the root of layout
 * detail_item_image_tablet.
 */
public class ImageDetailTabletView extends FrameLayout implements ItemView {
    private FeedItem item;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        FLImageView imageView = findViewById(R.id.detail_image);
        imageView.setTag(item);
        findViewById(R.id.share_button).setTag(item);
        imageView.setImage(item.image);
        if (getContext() instanceof DetailActivity) {
            imageView.setOnClickListener(view -> ((DetailActivity) getContext()).onDetailImageClicked(view));
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
