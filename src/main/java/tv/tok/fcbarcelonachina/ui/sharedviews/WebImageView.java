/*
 * Loads images from URLs on a two-thread pool shared by all instances and posts each result to the
 * main thread. setImageUrl records the wanted URL in the url field and clears the view. The worker
 * opens the URL and decodes the stream, and the main looper shows the bitmap only if it is not
 * null and url still names the same address.
 */
package tv.tok.fcbarcelonachina.ui.sharedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image view that shows the image at a URL, loaded off the main thread. A failed load leaves the
 * view empty.
 */
public class WebImageView extends ImageView {

    /**
     * Static, so at most two downloads run at once across all views; further requests wait in the
     * pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the image at url; null clears the view.
     */
    public void setImageUrl(final String url) {
        // A repeat of the current URL is skipped only while an image is showing; if the earlier
        // load failed or is still running, the same URL starts another load.
        if (TextUtils.equals(url, this.url) && getDrawable() != null) {
            return;
        }
        this.url = url;
        // Cleared at once so the previous image does not stay visible while the new one loads.
        setImageDrawable(null);
        if (url == null) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // view empty just as an error does.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a read error, is logged and leaves
                    // bitmap null.
                    Log.w("RMC.WebImageView", "unable to load " + url, e);
                }
                final Bitmap loaded = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later call may have asked for another image meanwhile.
                        if (loaded != null && url.equals(WebImageView.this.url)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

}
