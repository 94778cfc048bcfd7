/*
 * Toggles the shown comic in the LoveComic table, matched by ComicId and ComicFrom. It updates the
 * button icon, the activity's isLoved flag and a Snackbar message. The flag alone decides whether
 * to delete or insert, so it must match what the table holds.
 */
package app.callback;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.ComicInfoActivity;

public class FavoriteClickListener implements View.OnClickListener {

    public final ComicInfoActivity activity;

    public FavoriteClickListener(ComicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A writable database is opened on each click and closed at the end of the same click.
        activity.database = activity.dbHelper.getWritableDatabase();
        if (activity.isLoved) {
            activity.loveFab.setImageResource(R.drawable.activity_comic_info_fab_book_default);
            // Removing deletes every row with this ComicId and ComicFrom pair, including any
            // duplicates.
            activity.database.execSQL("delete from LoveComic where ComicId = ? and ComicFrom = ?", new String[]{activity.comicId, activity.comicFrom});
            activity.isLoved = false;
            Snackbar.make(activity.collapsingToolbar, "\u5df2\u4ece\u4e66\u5e93\u4e2d\u5220\u9664", Snackbar.LENGTH_SHORT).show();
        } else {
            // The insert does not check for an existing row; duplicates are avoided only because
            // isLoved reflects the current table state.
            activity.database.execSQL("insert into LoveComic(ComicId,ComicFrom,ComicName,ComicImg,ComicAuthor) values(?,?,?,?,?)", new String[]{activity.comicId, activity.comicFrom, activity.name, activity.img, activity.author});
            activity.loveFab.setImageResource(R.drawable.activity_comic_info_fab_book_love);
            activity.isLoved = true;
            Snackbar.make(activity.collapsingToolbar, "\u5df2\u6dfb\u52a0\u81f3\u4e66\u5e93", Snackbar.LENGTH_SHORT).show();
        }
        activity.database.close();
    }

}
