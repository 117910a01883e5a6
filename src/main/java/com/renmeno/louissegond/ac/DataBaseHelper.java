/*
 * Keeps a SQLite database, "audio.db", with one table that maps the text's book ids to the audio
 * API's book codes. onCreate fills it from BOOK_CODES, so a code's position in that string becomes
 * its book_id. getBookIdForAudio looks a single id up.
 */
package com.renmeno.louissegond.ac;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    /** The audio API's book codes, in bookId order (0 = GEN ... 65 = REV) */
    private static final String BOOK_CODES = "GEN EXO LEV NUM DEU JOS JDG RUT 1SA 2SA 1KI 2KI 1CH 2CH EZR NEH EST JOB PSA PRO ECC SNG ISA JER LAM EZK DAN HOS JOL AMO OBA JON MIC NAM HAB ZEP HAG ZEC MAL"
            + " MAT MRK LUK JHN ACT ROM 1CO 2CO GAL EPH PHP COL 1TH 2TH 1TI 2TI TIT PHM HEB JAS 1PE 2PE 1JN 2JN 3JN JUD REV";

    public DataBaseHelper(Context context) {
        // Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "audio.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio_book (book_id INTEGER PRIMARY KEY, code TEXT NOT NULL)");
        // Position i becomes book_id i. For example, "1SA", the ninth code, is stored under
        // book_id 8.
        String[] codes = BOOK_CODES.split(" ");
        for (int i = 0; i < codes.length; i++) {
            ContentValues values = new ContentValues();
            values.put("book_id", i);
            values.put("code", codes[i]);
            db.insert("audio_book", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table holds only fixed data, so an upgrade simply drops it and rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS audio_book");
        onCreate(db);
    }

    /** @return the audio API's code of the book, or null for an unknown id */
    public String getBookIdForAudio(int bookId) {
        // try-with-resources closes the cursor. An id with no row, such as -1 or 66, makes
        // moveToFirst false, and the result is null.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT code FROM audio_book WHERE book_id = ?", new String[]{String.valueOf(bookId)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
