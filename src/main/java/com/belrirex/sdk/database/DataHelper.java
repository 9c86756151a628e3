/*
 * Gives locked, retrying access to a local SQLite database that holds two card tables, card_bin
 * and card_type_accounts. The constructor only builds the OpenHelper, so open() must run before
 * any other call, because every operation uses db directly. Each read or write locks db_lock. On
 * an IllegalStateException it reopens the database through open() and tries again, while an
 * SQLException is rethrown at once. select copies cursor rows into string maps, so no cursor
 * leaves the class. OpenHelper creates the schema on first open and drops and recreates both
 * tables when the version changes.
 */
package com.belrirex.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public class DataHelper {
	public Context context;
	public SQLiteDatabase db;
	public OpenHelper openHelper;
	public static final String DATABASE_NAME = "emerge_data";
	private static final int DATABASE_VERSION = 1;
	private boolean debug_mode;
	/**
	 * The loops run while the counter is zero or more, so each operation makes at most
	 * MAX_QUERY_RETRY + 1 attempts, here 4.
	 */
	private static final int MAX_QUERY_RETRY=3;
	/**
	 * String literals are interned, so every DataHelper instance locks this same object and
	 * operations are serialized across instances too.
	 */
	private String db_lock = "my_lock";

	public DataHelper(Context context, boolean debug_mode) {
		this.context = context;
		this.debug_mode = debug_mode;

		// No database is opened here; creating or upgrading the file waits until open() calls
		// getWritableDatabase.
		this.openHelper = new OpenHelper(this.context);
	}

	public DataHelper open() throws SQLException {
		// A failure counts only when the sleep is not interrupted. From 10 the counter reaches -1
		// on the 11th counted failure, which throws.
		int attemptsLeft=10;boolean success=false;
		do{
			try{
				this.db = this.openHelper.getWritableDatabase();
				success=true;
			}catch(Exception e){
				try {
					Thread.sleep(100);
					attemptsLeft--;
				} catch (InterruptedException e1) {
					// interrupted: retry without counting the attempt
				}
				if(attemptsLeft<0)
					throw new SQLException("Unable to open database: " + e);
			}
		}while(!success && attemptsLeft>=0);
		// Returning this allows new DataHelper(ctx, false).open() in one expression.
		return this;
	}

	public void close() {
		// db still refers to the closed database, and using it raises IllegalStateException. The
		// retry loops answer that by calling open() again.
		this.openHelper.close();
	}

	public long insert(String tablename, ContentValues insertPair) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;long _id=-1;
			int retryNo=MAX_QUERY_RETRY;
			do{
				try{
					// Constraint errors surface as SQLException and are not retried.
					_id=db.insertOrThrow(tablename, null, insertPair);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);
			// Returns the new row id, or -1 when all four attempts hit IllegalStateException.
			return _id;
		}
	}

	public int update(String tablename, String columnname, ContentValues updatePair) throws Exception {
		return this.update(tablename, columnname, updatePair, false);
	}

	public int  update(String tablename, String columnname, ContentValues updatePair, boolean updateAll) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;
			int value=-1;
			int retryNo=MAX_QUERY_RETRY;
			do{
				try{	
					// The row key comes from updatePair itself, so updatePair must hold
					// columnname. For example, {card_type:"VISA", refund_allowed:1} with
					// columnname card_type updates the VISA rows and rewrites card_type with the
					// same value.
					if(!updateAll)
						value=db.update(tablename, updatePair, columnname+"=?", new String[]{ updatePair.getAsString(columnname) });
					else
						value=db.update(tablename, updatePair, null, null);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);
			// Number of rows changed, or -1 if every retry failed.
			return value;
		}
	}
	public int  updateWhere(String tablename, String where, ContentValues updatePair) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;
			int value=-1;
			int retryNo=MAX_QUERY_RETRY;
			do{
				try{	
					// No bind arguments are passed, so any value in where must be written as
					// literal SQL.
					value=db.update(tablename, updatePair, where, null);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);
			return value;
		}
	}


	public int deleteSingle(String tablename, String columnname, String matchvalue) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;
			int value=0;
			int retryNo=MAX_QUERY_RETRY;
			do{
				try{	
					// matchvalue is pasted into the clause as SQL text, so a text value must
					// arrive already quoted.
					value = this.db.delete(tablename, columnname + "=" + matchvalue, null);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);
			// Returns the count deleted, which is also 0 when the retries run out.
			return value;
		}
	}

	public int deleteWhere(String tablename, String where) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;
			int value=0;
			int retryNo=MAX_QUERY_RETRY;
			do{
				try{	
					value = this.db.delete(tablename, where, null);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);
			return value;
		}
	}

	public int truncateTable(String tablename) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;
			int value=0;
			int retryNo=MAX_QUERY_RETRY;
			do{
				try{	
					// The where clause "1" matches every row and makes delete return the number of
					// rows removed.
					value = this.db.delete(tablename, "1", null);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);
			return value;
		}
	}

	public void dropTable(String tablename) throws Exception {
		synchronized(this.db_lock){			
			boolean success = false;

			int retryNo=MAX_QUERY_RETRY;
			do{
				try{	
					// With IF EXISTS, a missing table is not an error.
					this.db.execSQL("DROP TABLE IF EXISTS " + tablename);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);

		}

	}
	public ArrayList<Hashtable<String, String>> select(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) throws Exception {


		synchronized(this.db_lock){
			boolean success = false;
			int retryNo=MAX_QUERY_RETRY;
			Cursor cursor = null;
			do{
				try{
					cursor = this.db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
							orderBy, limit);
					success=true;
				}catch(IllegalStateException e){
					open();
					retryNo--;
				}catch(SQLException e){
					throw e;

				}

			}while(!success&&retryNo>=0);

			String[] colNames = cursor.getColumnNames();
			int columnCount = colNames.length;

			ArrayList<Hashtable<String, String>> returnVal = new ArrayList<Hashtable<String, String>>();
			// An empty result gives an empty list.
			if (cursor.moveToFirst()) {
				do {
					// Hashtable rejects null values, so a key absent from the map means SQL NULL.
					// getString returns numbers as text.
					Hashtable<String,String> row = new Hashtable<String,String>();
					for(int i = 0; i < columnCount;i++)
					{
						// null columns are left out of the row
						if (!cursor.isNull(i))
						{							
							row.put(colNames[i], cursor.getString(i));
						}
					}
					returnVal.add(row);
				} while (cursor.moveToNext());
			} 

			// The cursor is closed before returning because only the copied maps leave the method.
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close ();
			}
			return returnVal;

		}

	}

	private static String[] create_script = {
			"CREATE TABLE card_bin (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"_bin TEXT," +
					"pan_length INTEGER," +
					"card_type TEXT);",
					"CREATE TABLE card_type_accounts (" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"card_type TEXT," +
							"account_type TEXT," +
							"refund_allowed INTEGER," +
							"cashback_allowed INTEGER," +
							"inquiry_allowed INTEGER);"

	};

	/**
	 * IF EXISTS lets this run even when either table is missing.
	 */
	private static String[] clear_script={
			"DROP TABLE IF EXISTS card_bin",
			"DROP TABLE IF EXISTS card_type_accounts"
	};

	/**
	 * Empty, so insertTestData executes no statements.
	 */
	private static String[] temp_data = {

	};

	public static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DataHelper.DATABASE_NAME, null, DataHelper.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// One transaction means either both tables are created or neither is.
			db.beginTransaction();
			try {

				execMultipleSQL(db, create_script);

				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops both tables with their rows and rebuilds them, whatever
			// oldVersion and newVersion are.
			db.beginTransaction();
			try {
				execMultipleSQL(db, clear_script);
				execMultipleSQL(db, create_script);


				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * Afterwards both tables are gone, and statements against them fail until they are created
		 * again.
		 */
		public void clearDB(SQLiteDatabase db){
			db.beginTransaction();
			try {
				execMultipleSQL(db, clear_script);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}

		}

		public void insertTestData(SQLiteDatabase db){
			db.beginTransaction();
			try {
				execMultipleSQL(db, temp_data);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}
		}


		/**
		 * execSQL runs one statement per call, so each entry holds a single statement. Blank
		 * entries are skipped.
		 */
		private void execMultipleSQL(SQLiteDatabase db, String[] sql){
			for( String s : sql )
				if (s.trim().length()>0)
					db.execSQL(s);

		}




	}
}
