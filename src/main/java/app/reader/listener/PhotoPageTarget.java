/*
 * Receives a decoded page bitmap from Glide for one horizontal page, puts it into the PhotoView,
 * hides the loading layout and logs the image URL. The adapter argument is not stored; only the
 * view, layout and URL are kept.
 */
package app.reader.listener;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.dortatro.cain.widget.HorizontalReader;

public class PhotoPageTarget extends SimpleTarget<Bitmap> {

    public final PhotoView photoView;
    public final LinearLayout layout;
    public final String imageUrl;

    public PhotoPageTarget(HorizontalReader.ChapterPagerAdapter adapter, PhotoView photoView, LinearLayout layout, String imageUrl) {
        this.photoView = photoView;
        this.layout = layout;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        photoView.setImageBitmap(resource);
        // The loading layout is hidden only here, after the bitmap has been set.
        layout.setVisibility(View.GONE);
        Log.d("ReaderAdapter", "资源" + imageUrl + "加载成功");
    }
}
