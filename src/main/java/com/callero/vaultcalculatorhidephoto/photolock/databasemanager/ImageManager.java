/*
 * Stores and looks up image file names and their paths in ImagesTable, inside the SQLite database
 * that MediaDBHelper opens. The constructor opens one writable connection that every method
 * reuses, so closeDB must be the last call on an instance. Rows are matched by file name, which
 * the table does not keep unique.
 */
package com.callero.vaultcalculatorhidephoto.photolock.databasemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ImageManager {

  private static final String TABLE = "ImagesTable";
  public static final String ID = "id";  
  private static final String FILENAME = "filename";
  private static final String FILEPATH = "filepath";
	 
  /**
   * MediaDBHelper runs this when it first creates the database. SQLite assigns the id, and both
   * text columns accept null.
   */
  public static final String CREATE_IMAGE_TABLE = "CREATE TABLE" + " " + " IF NOT EXISTS " + TABLE +
	      " ( " + ID + " INTEGER PRIMARY KEY" + " "  + "AUTOINCREMENT, " +
	           FILENAME + " TEXT, " +
	          FILEPATH + " TEXT" + " )";
  

  SQLiteDatabase db = null;
  MediaDBHelper dbh;
  Context context;
  
  public ImageManager(Context context){
	  this.context =  context;
	  dbh = new MediaDBHelper(context);
	  db =  dbh.getWritableDatabase();
  }
  public void closeDB(){
	  db.close();
	  dbh.close();
  }
  
  public void insertImage(String fileName , String filePath){
	  
	  ContentValues contentValues =  new ContentValues();
	  contentValues.put(FILENAME, fileName);
	  contentValues.put(FILEPATH, filePath);
	  db.insert(TABLE, null, contentValues);
  }

  /**
   * Returns the filepath of the first row the cursor yields for this name, or an empty string when
   * no row matches.
   */
  public String originalPath(String imageName){
	  String imagePath = "";
	  String imageQuery = "SELECT filepath" + " " + "FROM" + " " + TABLE + " " + "WHERE" + " "+ "filename" + "=?"; 
	  
	  Cursor c = db.rawQuery(imageQuery, new String[]{imageName});
	  
	  if(c.moveToFirst()){
		  imagePath =  c.getString(c.getColumnIndex(FILEPATH));
	  }
	  c.close();
	  return imagePath;
  }
  
  /**
   * Removes every row that has this file name.
   */
  public void deletePath(String imageName) {
	  db.delete(TABLE,"filename = ?",new String[]{imageName});
  }
}
