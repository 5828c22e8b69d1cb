/*
 * Opens the MediaDatabase file and builds both the image and video tables when that file is first
 * created, so ImageManager and VideoManager share one database.
 */
package com.callero.vaultcalculatorhidephoto.photolock.databasemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDBHelper extends SQLiteOpenHelper {
		
	Context context;
	private static final String DATABASE_NAME  = "MediaDatabase";	
	private static final int DATABASE_VERSION = 1;

	public MediaDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ImageManager.CREATE_IMAGE_TABLE);
		db.execSQL(VideoManager.CREATE_VIDEO_TABLE);
	}

	/**
	 * Does nothing, so raising the version number changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
