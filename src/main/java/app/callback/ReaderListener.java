/*
 * Receives the horizontal reader's chapter events for HorizontalReadActivity. Saving progress
 * copies the chapter id and image index into the activity and keeps one ComicLastRead row per
 * comic id and source, updating it or inserting it. On a load error the reader's navigation
 * controls are enabled again and a dialog offers leaving, reloading, or moving to the previous or
 * next chapter, each of which also closes the dialog.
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
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.widget.HorizontalReader;

/**
 * 阅读器事件监听
 * */
public class ReaderListener implements HorizontalReader.ChapterLoadListener {
    public final HorizontalReadActivity activity;
    public ReaderListener(HorizontalReadActivity activity){
        this.activity = activity;
    }

    /**
     * 保存进度
     * @param chapterId 章节编号
     * @param index 图片索引
     * */
    @Override
    public void saveReadProgress(String chapterId, Integer index) {
        // The fields are set first, so the insert branch below reads the same chapter id and index
        // from the activity as the parameters.
        activity.chapterId = chapterId;
        activity.index = index;
        //保存最后阅读
        SQLiteDatabase db = //以读写形式获得数据库
                activity.dbHelper.getWritableDatabase();
        Cursor cursor = //获取数据库中的记录
                db.rawQuery(
                        "select * from ComicLastRead where ComicId = ? and ComicFrom = ?",
                        new String[]{activity.comicId, activity.comicFrom}
                );
        // moveToNext on a fresh cursor is true when at least one row matches the comic id and
        // source.
        if(cursor.moveToNext()){ //是否有记录，如果有则更新记录，没有就插入新记录
            Log.d("HorizontalReadActivity","更新最后阅读:"+chapterId+"|"+activity.index);
            //更新章节编号
            String updateChapterSQL = "update ComicLastRead set ChapterId = ? where ComicId = ? and ComicFrom = ?";
            // Two separate updates, both keyed by comic id and source; every matching row gets the
            // new chapter id and image index.
            db.execSQL(
                    updateChapterSQL,
                    new String[]{chapterId,activity.comicId,activity.comicFrom});
            //更新图片索引
            String updateIndexSQL = "update ComicLastRead set ChapterIndex = ? where ComicId = ? and ComicFrom = ?";
            db.execSQL(
                    updateIndexSQL,
                    new String[]{String.valueOf(activity.index),activity.comicId,activity.comicFrom});
        }else {
            Log.d("HorizontalReadActivity","新增最后阅读:"+chapterId+"|"+activity.index);
            //插入记录
            String insertSQL = "insert into ComicLastRead(ComicId,ComicFrom,ChapterId,ChapterIndex) values(?,?,?,?)";
            // Parameters follow the column order ComicId, ComicFrom, ChapterId, ChapterIndex; the
            // index is passed as text, so 5 becomes "5".
            db.execSQL(
                    insertSQL,
                    new String[]{
                            activity.comicId,
                            activity.comicFrom,
                            activity.chapterId,
                            String.valueOf(activity.index)});
        }
        // The cursor is closed before its database, which each save opens again through dbHelper.
        cursor.close();
        db.close();
    }
    /**
     * 遇到错误时的对话框弹出函数
     * @param message 显示的信息
     * */
    @Override
    public void showErrorDialog(String message) {
        // A failed load leaves disabled the controls it disabled at its start: they work again,
        // since the dialog can be dismissed.
        activity.reader.nextChapterButton.setEnabled(true);
        activity.reader.lastChapterButton.setEnabled(true);
        activity.reader.catalogueButton.setEnabled(true);
        activity.reader.backImage.setEnabled(true);
        activity.reader.settingImage.setEnabled(true);
        activity.reader.seekBar.setEnabled(true);
        //弹出对话框
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity) //获取要弹出的布局
                .inflate(R.layout.dialog_comic_reader_error, null);
        final TextView textView = view.findViewById(R.id.dialog_comic_reader_error_text_view_info);
        final Button exitButton = view.findViewById(R.id.dialog_comic_reader_error_button_exit);
        final Button reloadButton = view.findViewById(R.id.dialog_comic_reader_error_button_reload);
        final Button lastButton = view.findViewById(R.id.dialog_comic_reader_error_button_last);
        final Button nextButton = view.findViewById(R.id.dialog_comic_reader_error_button_next);

        textView.setText(message);
        exitButton.setOnClickListener(new View.OnClickListener() { //绑定离开按钮监听器
            @Override
            public void onClick(View v) {
                // Each button runs its reader action first and then dismisses the dialog; here the
                // action ends the reader activity.
                activity.finish(); //关闭当前Activity
                dialog.dismiss();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() { //绑定重新加载按钮监听器
            @Override
            public void onClick(View v) {
                // Reload retries the current chapter's images through the reader.
                activity.reader.loadChapterImages();
                dialog.dismiss();
            }
        });
        lastButton.setOnClickListener(new View.OnClickListener() { //绑定上一章按钮监听器
            @Override
            public void onClick(View v) {
                activity.reader.loadPreviousChapter();
                dialog.dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() { //绑定下一章按钮监听器
            @Override
            public void onClick(View v) {
                activity.reader.loadNextChapter();
                dialog.dismiss();
            }
        });
        // The inflated layout, with its buttons already wired, becomes the dialog's content before
        // show.
        dialog.setView(view); //设置对话框的布局
        dialog.show(); //显示
    }
}
