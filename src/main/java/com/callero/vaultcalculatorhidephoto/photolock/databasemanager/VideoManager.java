/*
 * Keeps video file names and their paths in VideosTable, which lives in the same database as the
 * image table. Each instance opens its own writable connection in the constructor and holds it for
 * every call until closeDB. Lookups and deletes match on the file name alone.
 */
package com.callero.vaultcalculatorhidephoto.photolock.databasemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VideoManager {
	
	private static final String TABLE = "VideosTable";
	public static final String ID = "id";  
	private static final String FILENAME = "filename";
	private static final String FILEPATH = "filepath";
		 
	/**
	 * MediaDBHelper runs this schema next to the image table's when it creates the file. It has
	 * the same three columns, with no uniqueness on filename.
	 */
	public static final String CREATE_VIDEO_TABLE = "CREATE TABLE" + " " + " IF NOT EXISTS " + TABLE +
		      " ( " + ID + " INTEGER PRIMARY KEY" + " "  + "AUTOINCREMENT, " +
		           FILENAME + " TEXT, " +
		          FILEPATH + " TEXT" + " )";
	  

	SQLiteDatabase db;
	MediaDBHelper dbh;
	Context context;
	
	public VideoManager(Context context){
		  this.context =  context;
		  dbh = new MediaDBHelper(context);
		  db =  dbh.getWritableDatabase();
	  }
	
	public void closeDB(){
		db.close();
		dbh.close();
	}
	
	public void insertVideo(String fileName, String filePath){
		ContentValues contentValues = new ContentValues();
		contentValues.put(FILENAME, fileName);
		contentValues.put(FILEPATH, filePath);
		db.insert(TABLE, null, contentValues);
	}
	
	  /**
	   * An unknown name gives an empty string rather than null. With duplicate names, the path of
	   * the first row the cursor returns wins.
	   */
	  public String originalPath(String videoName){
		  
		  String videoPath = "";
		  String videoQuery = "SELECT filepath" + " " + "FROM" + " " + TABLE + " " + "WHERE" + " "+ "filename" + "=?"; 
		  
		  Cursor c = db.rawQuery(videoQuery, new String[]{videoName});
		  
		  if(c.moveToFirst()){
			  videoPath =  c.getString(c.getColumnIndex(FILEPATH));
		  }
		  c.close();
		  return videoPath;
	  }
	  
	  /**
	   * Deletes all rows with this name, whether there are none or several.
	   */
	  public void deletePath(String videoName) {
		  db.delete(TABLE,"filename = ?",new String[]{videoName});
	  }

	
}
