/*
 * Builds a vertical column with a toolbar on top and an image view under it that takes the
 * remaining height. The two public constructors both run the private one first, so imageView
 * exists before they set its image from an item or from a URL.
 */
package flipboard.gui.item;

import android.content.Context;
import android.widget.LinearLayout;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;

/**
 * Shows one image under a toolbar: an item's large image, or an image URL. In a DetailActivity a
 * tap on an item's image goes to DetailActivity.onDetailImageClicked.
 */
public class ImageDetailView extends LinearLayout implements ItemView {
    private FeedItem item;
    private final FLImageView imageView;

    public ImageDetailView(Context context, FeedItem item) {
        this(context);
        this.item = item;
        // The item goes on the view's tag, so a listener that is given only the view can get the
        // item back.
        imageView.setTag(item);
        imageView.setImage(item.image);
        if (context instanceof DetailActivity) {
            imageView.setOnClickListener(view -> ((DetailActivity) context).onDetailImageClicked(view));
        }
    }

    /**
     * Built this way, item stays null, so getItem() returns null and no click listener is set.
     */
    public ImageDetailView(Context context, String imageUrl) {
        this(context);
        imageView.setImage(imageUrl);
    }

    private ImageDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        FLToolbar toolbar = new FLToolbar(context);
        toolbar.setId(R.id.toolbar);
        addView(toolbar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageView = new FLImageView(context);
        // A height of 0 with weight 1 makes the image fill whatever height the toolbar leaves.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
