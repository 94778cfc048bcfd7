/*
 * Receives reader events from VerticalReader for VerticalReadActivity. saveLastRead stores the
 * current chapter and index on the activity and in the ComicLastRead table, keyed by the pair
 * ComicId and ComicFrom, so each comic from each source has one row. showReaderError re-enables
 * the reader's controls and shows a dialog with the message and buttons to exit, reload, or move
 * to the previous or next chapter.
 */
package app.callback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.VerticalReadActivity;
import com.dortatro.cain.widget.VerticalReader;

// 漫画阅读器回调
public class VerticalReaderCallback implements VerticalReader.ReaderListener {

    public final VerticalReadActivity activity;

    public VerticalReaderCallback(VerticalReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void saveLastRead(String chapterId, Integer index) {
        // The activity fields are set first, so the insert below and any later reads on the
        // activity see the new values.
        activity.chapterId = chapterId;
        activity.index = index;
        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        // Only whether a row exists matters here; moveToNext returns false when the pair has no
        // row yet.
        Cursor cursor = db.rawQuery("select * from ComicLastRead where ComicId = ? and ComicFrom = ?", new String[]{activity.comicId, activity.comicFrom});
        if (cursor.moveToNext()) {
            Log.d("VerticalReadActivity", "更新最后阅读:" + chapterId + "|" + activity.index);
            // The chapter id and the index are written by two statements on the same key pair.
            db.execSQL("update ComicLastRead set ChapterId = ? where ComicId = ? and ComicFrom = ?", new String[]{chapterId, activity.comicId, activity.comicFrom});
            db.execSQL("update ComicLastRead set ChapterIndex = ? where ComicId = ? and ComicFrom = ?", new String[]{String.valueOf(activity.index), activity.comicId, activity.comicFrom});
        } else {
            Log.d("VerticalReadActivity", "新增最后阅读:" + chapterId + "|" + activity.index);
            // The first read of a comic from a given source inserts its row; the index is stored
            // as text through String.valueOf.
            db.execSQL("insert into ComicLastRead(ComicId,ComicFrom,ChapterId,ChapterIndex) values(?,?,?,?)", new String[]{activity.comicId, activity.comicFrom, activity.chapterId, String.valueOf(activity.index)});
        }
        // Both the cursor and the database are closed on every call, so each save opens a new
        // writable database.
        cursor.close();
        db.close();
    }

    /**
     * Each button runs its action and then dismisses the dialog. Exit also finishes the reader
     * page. A failed load leaves disabled the controls it disabled at its start: they work again
     * here, since the dialog can be dismissed.
     */
    @Override
    public void showReaderError(String errorMessage) {
        activity.reader.nextChapterButton.setEnabled(true);
        activity.reader.lastChapterButton.setEnabled(true);
        activity.reader.catalogueButton.setEnabled(true);
        activity.reader.backImage.setEnabled(true);
        activity.reader.settingImage.setEnabled(true);
        activity.reader.seekBar.setEnabled(true);
        // The dialog is created before its buttons are wired, so each listener can capture it and
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Inflated with no parent; setView below attaches the layout to the dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_comic_reader_error, null);
        TextView infoText = (TextView) view.findViewById(R.id.dialog_comic_reader_error_text_view_info);
        Button exitButton = (Button) view.findViewById(R.id.dialog_comic_reader_error_button_exit);
        Button reloadButton = (Button) view.findViewById(R.id.dialog_comic_reader_error_button_reload);
        Button lastButton = (Button) view.findViewById(R.id.dialog_comic_reader_error_button_last);
        Button nextButton = (Button) view.findViewById(R.id.dialog_comic_reader_error_button_next);

        infoText.setText(errorMessage);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reader.loadChapter();
                dialog.dismiss();
            }
        });
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reader.loadPreviousChapter();
                dialog.dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reader.loadNextChapter();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
}
