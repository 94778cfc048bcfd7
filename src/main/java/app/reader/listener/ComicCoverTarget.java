package app.reader.listener;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Receives the loaded cover for one ComicViewHolder and sets it on that holder's cover image.
 */
public class ComicCoverTarget extends c.b.a.s.g.g<Bitmap> {
    public final ComicClassifyView.ComicAdapter owner;
    public final ComicClassifyView.ComicAdapter.ComicViewHolder viewHolder;

    public ComicCoverTarget(ComicClassifyView.ComicAdapter comicAdapter, ComicClassifyView.ComicAdapter.ComicViewHolder viewHolder) {
        super();
        owner = comicAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void a(Object resource, c.b.a.s.f.c_2 glideAnimation) {
        //加载成功
        Bitmap bitmap = (Bitmap) resource;
        Resources r = owner.context.getResources();
        a.b.f.c.i.b_2 roundedBitmapDrawable = new a.b.f.c.i.a_2(r, bitmap);
        roundedBitmapDrawable.a(true);
        roundedBitmapDrawable.a(10);
        // The drawable is set only after both settings above have been applied.
        viewHolder.coverImage.setImageDrawable(roundedBitmapDrawable);//设置drawable
    }
}
