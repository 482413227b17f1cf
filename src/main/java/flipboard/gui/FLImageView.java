package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.model.Image;
import flipboard.util.Log;

import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * An ImageView that loads its image from a URL on a background thread.
 */
public class FLImageView extends ImageView {
    /** The URL of the image being shown or loaded. */
    private String url;

    public FLImageView(Context context) {
        super(context);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Image image) {
        setImage(image != null ? image.largeURL : null);
    }

    /**
     * Shows the image at url once it is loaded; a null url clears the image.
     */
    public void setImage(final String url) {
        this.url = url;
        setImageDrawable(null);
        if (url == null) {
            return;
        }
        Observable.fromCallable(() -> {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Bitmap bitmap) -> {
                    // a later setImage call wins
                    if (url.equals(this.url)) {
                        setImageBitmap(bitmap);
                    }
                }, error -> Log.main.warning("image load failed: %s %s", url, error));
    }

    public void setBitmap(int drawableRes) {
        url = null;
        setImageResource(drawableRes);
    }
}
