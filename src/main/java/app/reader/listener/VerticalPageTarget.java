/*
 * Glide target for one vertical-reader page: when the bitmap is ready it goes into the holder's
 * photoView, the holder's loadLayout is hidden and the image URL is logged. The adapter argument
 * is not kept.
 */
package app.reader.listener;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortatro.cain.widget.VerticalReader;

public class VerticalPageTarget extends SimpleTarget<Bitmap> {

    public final VerticalReader.ImageAdapter.ImageViewHolder holder;
    public final String imageUrl;

    public VerticalPageTarget(VerticalReader.ImageAdapter adapter, VerticalReader.ImageAdapter.ImageViewHolder holder, String imageUrl) {
        this.holder = holder;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        // Only the success callback is overridden; SimpleTarget's other callbacks keep their
        // default behaviour.
        holder.photoView.setImageBitmap(resource);
        holder.loadLayout.setVisibility(View.GONE);
        Log.d("VerticalReader", "资源" + imageUrl + "加载成功");
    }
}
