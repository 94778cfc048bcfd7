package app.reader.listener;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives the loaded cover for one ComicViewHolder and sets it on that holder's cover image.
 */
public class ComicCoverTarget extends SimpleTarget<Bitmap> {
    public final ComicClassifyView.ComicAdapter owner;
    public final ComicClassifyView.ComicAdapter.ComicViewHolder viewHolder;

    public ComicCoverTarget(ComicClassifyView.ComicAdapter comicAdapter, ComicClassifyView.ComicAdapter.ComicViewHolder viewHolder) {
        super();
        owner = comicAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        //加载成功
        Bitmap bitmap = (Bitmap) resource;
        Resources r = owner.context.getResources();
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(r, bitmap);
        roundedBitmapDrawable.setAntiAlias(true);
        roundedBitmapDrawable.setCornerRadius(10);
        // The drawable is set only after both settings above have been applied.
        viewHolder.coverImage.setImageDrawable(roundedBitmapDrawable);//设置drawable
    }
}
