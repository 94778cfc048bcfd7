package app.reader.listener;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Receives the loaded cover for one ComicViewHolder and sets it on that holder's cover image.
 * Tied to that image, so binding the holder again cancels a cover still loading for it.
 */
public class ComicCoverTarget extends ViewTarget<ImageView, Bitmap> {
    public final ComicClassifyView.ComicAdapter owner;
    public final ComicClassifyView.ComicAdapter.ComicViewHolder viewHolder;

    public ComicCoverTarget(ComicClassifyView.ComicAdapter comicAdapter, ComicClassifyView.ComicAdapter.ComicViewHolder viewHolder) {
        super(viewHolder.coverImage);
        owner = comicAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        //加载成功
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(owner.context.getResources(), resource);
        roundedBitmapDrawable.setAntiAlias(true);
        roundedBitmapDrawable.setCornerRadius(10);
        // The drawable is set only after both settings above have been applied.
        viewHolder.coverImage.setImageDrawable(roundedBitmapDrawable);//设置drawable
    }
}
