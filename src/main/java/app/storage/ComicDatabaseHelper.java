/*
 * Opens the app's SQLite file at schema version 5 and declares its six tables, all with varchar
 * columns. Creation and upgrade run the same create-if-not-exists statements. As a result, an
 * upgrade only adds tables that are missing, and existing tables and their rows stay as they are.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ComicDatabaseHelper extends SQLiteOpenHelper {

    public ComicDatabaseHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on devices that already
        // have the file; a new install calls onCreate instead.
        super(context, "database.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables have no keys or unique constraints, so duplicate rows are possible. For
        // example, the same term can appear twice in HistorySearch.
        db.execSQL("create table if not exists HistorySearch(Search varchar)");
        db.execSQL("create table if not exists ComicChapterContentCache(ComicId varchar,ComicFrom varchar,ChapterId varchar,ChapterImg varchar)");
        db.execSQL("create table if not exists ReadComicHistory(ComicId varchar,ComicName varchar,ComicImg varchar,ComicAuthor varchar,ComicFrom varchar,Time varchar)");
        db.execSQL("create table if not exists ComicLastRead(ComicId varchar,ComicFrom varchar,ChapterId varchar,ChapterIndex varchar)");
        db.execSQL("create table if not exists LoveComic(ComicId varchar,ComicFrom varchar,ComicName varchar,ComicImg varchar,ComicAuthor varchar)");
        db.execSQL("create table if not exists ReadComicPage(ComicId varchar,ComicFrom varchar,ChapterId varchar,Position varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of "if not exists", a column added to one of these statements reaches only new
        // installs or missing tables. Existing tables keep their old columns.
        db.execSQL("create table if not exists HistorySearch(Search varchar)");
        db.execSQL("create table if not exists ComicChapterContentCache(ComicId varchar,ComicFrom varchar,ChapterId varchar,ChapterImg varchar)");
        db.execSQL("create table if not exists ReadComicHistory(ComicId varchar,ComicName varchar,ComicImg varchar,ComicAuthor varchar,ComicFrom varchar,Time varchar)");
        db.execSQL("create table if not exists ComicLastRead(ComicId varchar,ComicFrom varchar,ChapterId varchar,ChapterIndex varchar)");
        db.execSQL("create table if not exists LoveComic(ComicId varchar,ComicFrom varchar,ComicName varchar,ComicImg varchar,ComicAuthor varchar)");
        db.execSQL("create table if not exists ReadComicPage(ComicId varchar,ComicFrom varchar,ChapterId varchar,Position varchar)");
    }

}
