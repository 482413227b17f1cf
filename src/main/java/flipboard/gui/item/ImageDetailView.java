package flipboard.gui.item;

import android.content.Context;

import flipboard.activities.DetailActivity;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;

/**
 * Shows one image: an item's large image, or an image URL. In a DetailActivity a tap on an item's
 * image goes to DetailActivity.onDetailImageClicked.
 */
public class ImageDetailView extends FLImageView implements ItemView {
    private FeedItem item;

    public ImageDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        setTag(item);
        setImage(item.image);
        if (context instanceof DetailActivity) {
            setOnClickListener(view -> ((DetailActivity) context).onDetailImageClicked(view));
        }
    }

    public ImageDetailView(Context context, String imageUrl) {
        super(context);
        setImage(imageUrl);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
