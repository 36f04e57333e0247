package com.dorvaren.info.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Region database, table TArea(code, name, pcode): provinces have a two-character pcode, every
 * other row the code of its parent. It is built once in the app's database folder from
 * assets/TArea.csv (one "code,name,pcode" row a line) and then opened from there.
 */
public class SQLdm {

    private static final String DB_NAME = "area.db";
    private static final String DATA_FILE = "TArea.csv";

    private static SQLiteDatabase database;

    public SQLiteDatabase openDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            File file = context.getDatabasePath(DB_NAME);
            if (!file.exists()) {
                createDatabase(context, file);
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }

    /**
     * Built under a temporary name and renamed when complete, so a failed build is not reused.
     */
    private static void createDatabase(Context context, File file) {
        File temp = new File(file.getPath() + ".tmp");
        temp.getParentFile().mkdirs();
        temp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
            db.beginTransaction();
            db.execSQL("create table TArea(code text, name text, pcode text)");
            String line;
            while ((line = reader.readLine()) != null) {
                db.execSQL("insert into TArea(code, name, pcode) values(?, ?, ?)", line.split(","));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            db.close();
            return;
        }
        db.close();
        temp.renameTo(file);
    }
}
