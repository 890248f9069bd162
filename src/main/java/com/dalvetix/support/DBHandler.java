/*
 * Provides the app's SQLite database, which ships as a prebuilt file in the assets and is copied
 * into the app's database path when it cannot be opened there. getDBHandler is the only way to
 * build an instance: it runs the copy check, then opens a writable handle kept in the public db
 * field, which execSQL and query use directly. Schema changes for older installed copies happen in
 * onUpgrade, while onCreate does nothing because the tables come from the copied file. query turns
 * result rows into a JSON array of string-valued objects.
 */
package com.dalvetix.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper {

    private static final String DB_NAME = "salon.db";
	public static final int NO_CHANGE = 0;
	public static final int NEW_RECORD = 1;
	public static final int UPDATE = 2;

	/**
	 * Set by the constructor from the platform's database path for DB_NAME; both the existence
	 * check and the copy use it.
	 */
	private String DB_PATH = "";
    public SQLiteDatabase db;
    private final Context context;

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and runs onUpgrade when
	 * the stored one is lower.
	 */
	private static final int DB_VERSION = 7;

    private DBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        this.DB_PATH = context.getDatabasePath(DB_NAME).getPath();
    }

    /**
     * Closes the handle opened by openDataBase first, then lets the helper close whatever it
     * holds.
     */
    @Override
    public synchronized void close() {
        if(this.db != null)
            db.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {	    
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative, not exclusive: a file at version 3 runs all three in turn,
        // while a file at version 6 runs only the last.
        if (oldVersion < 4){
            Log.d("DB", "Upgrade to version 1.3");

            String sql = "ALTER TABLE articles ADD COLUMN deck TEXT";
            db.execSQL(sql);
            sql = "UPDATE articles SET downloaded=0";
            db.execSQL(sql);
        }

        if (oldVersion < 6) {
            Log.d("DB", "Upgrade to version 1.5");
            // Ranks above 7 move up by one to free rank 8 for the inserted row; a section at rank
            // 8 becomes 9.
            String sql = "UPDATE sections SET rank=rank+1 WHERE rank>7";
            db.execSQL(sql);
            sql = "INSERT INTO sections (_id, title, type, rank, active) VALUES (111009, 'Sustainability', 'section', 8, 1)";
            db.execSQL(sql);
        }

        if (oldVersion < 7){
            Log.d("DB", "Upgrade to version 1.6");
            // Same pattern one step further: ranks above 8 shift so the new row can take rank 9.
            String sql = "UPDATE sections SET rank=rank+1 WHERE rank>8";
            db.execSQL(sql);
            sql = "INSERT INTO sections (_id, title, type, rank, active) VALUES (122794, 'Innovation', 'section', 9, 1)";
            db.execSQL(sql);
        }
    }

    public static DBHandler getDBHandler(Context ctx)
    {
        DBHandler db = new DBHandler(ctx);
        // Copying must happen before opening, so the helper opens the asset copy rather than an
        // empty file; an IOException here becomes an Error.
        try {
            db.createDataBase();
            Log.d("DB", "Trying to create DB");
        } catch (IOException e){
            throw new Error("Unable to create database!");
        }

        try {
            db.openDataBase();
            Log.d("DB", "Trying to open DB");
        } catch (SQLException e){
            throw e;
        }

        return db;
    }

    public void execSQL(String query)
    {
        db.execSQL(query);
    }

    @SuppressLint("NewApi")
    public JSONArray query(String query)
    {
        // Stays null when the query returns no rows, so callers get null rather than an empty
        // array.
        JSONArray result = null;
        JSONObject obj = null;
        Cursor c = null;

        c = db.rawQuery(query, null);

        if (c != null && c.moveToFirst()){
            result = new JSONArray();
            String[] tmp = c.getColumnNames();
            int len = tmp.length;
            do{
                obj = new JSONObject();
                for (int i=0; i< len; i++){
                    String column = tmp[i];
                    try{
                        String value = c.getString(i);
                        // SQL NULL columns become empty strings, so every value in the objects is
                        // a string.
                        if (value == null)
                            value = "";
                        obj.put(column, value);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                result.put(obj);
            }while (c.moveToNext());
        }
        c.close();
        return result;

    }

    private void openDataBase() throws SQLException
    {
        this.db = getWritableDatabase();
    }

    private void createDataBase() throws IOException
    {
        boolean dbExist = checkDataBase();
        if(!dbExist){
            // Opening and closing through the helper before copying makes the platform create the
            // database file and its folder, giving the FileOutputStream below a path to write to.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase(){

        SQLiteDatabase checkDB = null;
        try{
            // Any SQLiteException, including one for a missing file, counts as "not there" and
            // leads to the copy.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH , null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
        }

        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    private void copyDataBase() throws IOException
    {
        InputStream input = context.getAssets().open(DB_NAME);
        OutputStream output = new FileOutputStream(DB_PATH);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the copy.
        while ((length = input.read(buffer))>0){
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        input.close();
    }

    // Checks whether the string is a number (optional leading minus, digits and dots)
	public static boolean isNumber(String input) {
		boolean result = false;
		// This is 19, the number of digits in Long.MAX_VALUE.
		final int NUMBER_MAX_LENGTH = String.valueOf(Long.MAX_VALUE).length();
		if (input != null && input.length() != 0) {
			// Shorter strings are checked character by character: an optional leading minus with
			// at least one more character after it, then digits or dots in any number, so "1.2.3"
			// and "-5" pass while "-" fails.
			if (input.length() < NUMBER_MAX_LENGTH) {
				for (int i = 0; i < input.length(); i++) {
					Character c = input.charAt(i);
					if (i == 0 && c == '-') {
						if (input.length() <= 1) {
							return result;
						} else {
							continue;
						}
					}
					if (!Character.isDigit(c) && c.compareTo('.') != 0) {
						return result;
					}
				}
			} else {
				// Strings of 19 or more characters must parse as a long instead, so dots are
				// rejected here and values beyond the long range fail.
				try {
					Long.parseLong(input);
				} catch (Exception e) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}
}
