/*
 * SQLite store of scheduled local notifications, one row per notification id in a single table.
 * addOrUpdateItem does an upsert by first looking the id up and then updating or inserting.
 * getItem and getItems read rows back as Model objects through populateModel, and deleteItem and
 * clear remove rows. populateContent maps a Model to columns without the id, which the insert
 * branch adds and the update branch uses only as its match key. A schema version change drops the
 * table and recreates it empty.
 */
package com.selvaren.localnotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper
{
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_MESSAGE = "message";

    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "notifications";
    public static final String DATABASE_NAME = "lrg_notification.db"; 

    /**
     * INTEGER PRIMARY KEY makes id the SQLite rowid, so inserts store the caller's id as given.
     */
    private static final String SQL_CREATE_DB = "CREATE TABLE " + TABLE_NAME + " (" + 
            COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME_TITLE + " TEXT," +
            COLUMN_NAME_MESSAGE + " TEXT," +
            COLUMN_NAME_TIMESTAMP + " INTEGER " +
            ")";
    private static final String SQL_DELETE_DB =
        "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        db.execSQL(SQL_CREATE_DB);
    }

    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	// Upgrading drops all stored notifications
        db.execSQL(SQL_DELETE_DB);
        onCreate(db);
    }
    
    private Model populateModel(Cursor cursor)
    {
    	Model model = new Model();
    	// Columns are found by name, so this needs a query that returns all four columns, as the
    	// SELECT * queries here do.
    	model.mID = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
    	model.mTitle = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
    	model.mMessage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MESSAGE));
    	model.mTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
    	return model;
    }
    
    private ContentValues populateContent(Model model)
    {
    	ContentValues values = new ContentValues();
    	values.put(DBHelper.COLUMN_NAME_TITLE, model.mTitle);
    	values.put(DBHelper.COLUMN_NAME_MESSAGE, model.mMessage);
    	values.put(DBHelper.COLUMN_NAME_TIMESTAMP, model.mTimestamp);
    	return values;
    }

    /**
     * The return value depends on the branch: the count of updated rows, or the new rowid from
     * insert, which is -1 on failure. For example, an existing id 5 gives 1, and a new id 7 gives
     * 7.
     */
    public long addOrUpdateItem(Model model)
    {
    	long ret = 0;
    	ContentValues values = populateContent(model);
    	SQLiteDatabase db = getReadableDatabase();
    	// The int id is written straight into the SQL text; the cursor only tells whether the row
    	// exists.
    	Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME + " WHERE " + DBHelper.COLUMN_NAME_ID + " = " + model.mID, null);
    	if (cursor.moveToNext())
    	{
    		db = getWritableDatabase();
        	ret = db.update(
            	DBHelper.TABLE_NAME,
            	values,
            	COLUMN_NAME_ID + " = ?",
            	new String[] { String.valueOf(model.mID) } 
        	);
    	}
    	else
    	{
        	db = getWritableDatabase();
        	values.put(DBHelper.COLUMN_NAME_ID, model.mID);
	        ret = db.insert(
	            DBHelper.TABLE_NAME, 
	            null, 
	            values);
    	}
    	cursor.close();

        return ret;
    }
    
    /**
     * Returns null when no row has this id.
     */
    public Model getItem(int id)
    {
    	Model model = null;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME + " WHERE " + DBHelper.COLUMN_NAME_ID + " = " + id, null);
    	if (cursor.moveToNext())
    	{
    		model = populateModel(cursor);
    	}
    	cursor.close();
    	
    	return model;
    }
    
    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public List<Model> getItems()
    {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME, null);
    	
    	List<Model> modelList = new ArrayList<Model>();
    	while (cursor.moveToNext())
    	{
    		modelList.add(populateModel(cursor));
    	}
    	cursor.close();

        return modelList;
    }
    
    /**
     * Returns how many rows were removed, 0 when the id is not stored.
     */
    public int deleteItem(int id)
    {
    	SQLiteDatabase db = getWritableDatabase();
        return db.delete(
        	DBHelper.TABLE_NAME,
        	DBHelper.COLUMN_NAME_ID + " = ?",
        	new String[] { String.valueOf(id) });
    }
    
    public int clear()
    {
    	SQLiteDatabase db = getWritableDatabase();
        // The where clause 1 matches every row, so all rows go and their count is returned.
        return db.delete(TABLE_NAME, "1", null);
    }
}
