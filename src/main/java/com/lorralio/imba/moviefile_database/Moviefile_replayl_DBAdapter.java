/*
 * Stores movie replay records (URL, total time, time number and completion flag, each passed in as
 * a string) in one SQLite table keyed by an auto-increment id. The constructor only builds the
 * helper. open() must run before any other method, because mDb stays null until then, and close()
 * releases it. The inner helper creates the table the first time the database is opened. On a
 * version change it drops and recreates the table. The other methods insert, update, delete, count
 * and read rows by id or by URL.
 */
package com.lorralio.imba.moviefile_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Moviefile_replayl_DBAdapter {
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "movie_replay.db";
	private static final String DATABASE_TABLE = "movie_replay_tbl_manger";

	/**
	 * Used only by onUpgrade, so a version change discards every stored row.
	 */
	private static final String DATABASE_TABLE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
	


	/**
	 * Every column except id is NOT NULL, so inserting a null argument makes insert fail and
	 * return -1.
	 */
	private static final String DATABASE_TABLE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " (" + 
		"id INTEGER PRIMARY KEY AUTOINCREMENT," +
		"movie_replay_url TEXT NOT NULL,"+ 
		"movie_replay_time_all TEXT NOT NULL,"+
		"movie_replay_time_num NOT NULL,"+
		"movie_replay_complete TEXT NOT NULL" +
		");";
	
	private Context context=null;
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	// 생성자
	public Moviefile_replayl_DBAdapter(Context context) {
		this.context  			= context;
		// DatabaseHelper 를 생성한다.
		mDbHelper = new DatabaseHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// DB에 접근한다. 다른 메소드를 호출하기 전에 반드시 호출해야 한다.
	public Moviefile_replayl_DBAdapter open() throws SQLException {
		// On the first call on a device this creates the file and runs onCreate to build the
		// table.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	// DB Close 한다.
	public void close() {
		mDb.close();
	}
	
	// insert query
	public long insertEntry(String _movie_replay_url, String _movie_replay_time_all, String _movie_replay_time_num, String _movie_replay_complete) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("movie_replay_url", _movie_replay_url);
		initialValues.put("movie_replay_time_all", _movie_replay_time_all);
		initialValues.put("movie_replay_time_num", _movie_replay_time_num);
		initialValues.put("movie_replay_complete", _movie_replay_complete);
		
		// Returns the new row id, or -1 if the insert failed.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	// update query
	public boolean updateEntry(
			long 	_id,
			String 	_movie_replay_url,
			String 	_movie_replay_time_all,
			String 	_movie_replay_time_num,
			String 	_movie_replay_complete
	) {
		// The id is a long, so concatenating it into the clause yields only digits.
		String where = "id=" + _id;
		
		ContentValues updateValues = new ContentValues();
		
		updateValues.put("movie_replay_url", _movie_replay_url);
		updateValues.put("movie_replay_time_all", _movie_replay_time_all);
		updateValues.put("movie_replay_time_num", _movie_replay_time_num);
		updateValues.put("movie_replay_complete", _movie_replay_complete);
		
		// False means no row has this id; an existing row always gets all four columns
		// overwritten.
		return mDb.update(DATABASE_TABLE, updateValues, where, null) > 0;
	}
	
	// delete query
	public boolean deleteEntry(long _id) {
		String where = "id=" + _id;
		
		return mDb.delete(DATABASE_TABLE, where, null) > 0;
	}
	
	
	
	// delete query2   delete_movie_url
	public void deleteEntry_for_movie_replay_url(String _movie_replay_url)
	{
		String query = "DELETE FROM " 		+ DATABASE_TABLE 		+ " WHERE movie_replay_url=?";
		// Removes every row with this URL, not just one, and reports nothing back.
		mDb.execSQL(query, new Object[] {String.valueOf(_movie_replay_url)});
		
	}
	

	// select_movie_url_count__query
	public int countEntry_for_movie_replay_url(String _movie_replay_url)
	{
		String query 	= "SELECT * FROM " 		+ DATABASE_TABLE 		+ " WHERE movie_replay_url=?";
		Cursor mCursor 	= mDb.rawQuery(query, new String[] {String.valueOf(_movie_replay_url)});
		// Counts by loading all matching rows; an unknown URL gives 0.
		int count 		= mCursor.getCount();
		mCursor.close();
		
		return count;
		
	}
	

	// select query1    select_movie_url_only_
	public Cursor getEntry_for_movie_replay_url(String _movie_replay_url) throws SQLException {
		
		String columns[] 	= new String[] {"id","movie_replay_url", "movie_replay_time_all", "movie_replay_time_num", "movie_replay_complete"};
		String where 		= "movie_replay_url=?";
		
		// Distinct query; moveToFirst positions the cursor on the first match, but with no match
		// the cursor stays empty, so callers must check getCount before reading; the caller closes
		// it.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, columns, where, new String[] {String.valueOf(_movie_replay_url)}, null, null, null, null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//select query
	public Cursor getAllEntries() {
		String columns[] = new String[] {"id","movie_replay_url", "movie_replay_time_all", "movie_replay_time_num", "movie_replay_complete"};
		
		// The cursor starts before the first row and the caller must close it.
		return mDb.query(DATABASE_TABLE, columns, null, null, null, null, null, null);
	}
	
	// DatabaseHelper 클래스
	// 데이터베이스 버전 업에 따른 table schema 갱신을 위해 사용된다.
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// The name, factory and version arguments are ignored; the class constants are always
			// passed on.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			// Any version change, up or down, drops the table and recreates it empty.
			_db.execSQL(DATABASE_TABLE_DROP);
			onCreate(_db);
		}
	}
	
	

}
