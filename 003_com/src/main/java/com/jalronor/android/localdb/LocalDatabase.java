/*
 * Opens the app's three SQLite databases by file name through DBApi, creates the default
 * database's tables in code, and upgrades the other two step by step. The two other databases get
 * no tables from onCreate; when their files are missing, ensureDatabaseFile lets the helper create
 * the file and then overwrites it with a copy from raw resources. checkDatabases opens each
 * database and looks for one marker table. When that table is absent, it deletes the file,
 * recreates it the same way and reports an analytics event. Every open needs Utility to hold a
 * context; without one the factory methods return null.
 */
package com.jalronor.android.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

final public class LocalDatabase extends DBApi {

	//mreliplayer database
	public static LocalDatabase openDefault() {
		// Returns null after logging when no context is set, so every caller must check for null.
		LocalDatabase db = null;
		if (Utility.getContext()==null) {
			Utility.LogD("event", "instance is null");
		}
		else {
			db = new LocalDatabase("mreliplayer.db");
		}
		return db;
	}
	
	/**
	 * Same as openDefault, but for any name; the name also decides what onCreate and upgrade do.
	 */
	public static LocalDatabase open(String name) {
		LocalDatabase db = null;
		if (Utility.getContext()==null) {
			Utility.LogD("event", "instance is null");
		}
		else {
			db = new LocalDatabase(name);
		}
		return db;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the default database gets tables here. For any other name the new file stays empty
		// until ensureDatabaseFile copies the bundled one over it.
		if (dbName.equals("mreliplayer.db")) {
			db.execSQL("create table Config ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[Name] TEXT NOT NULL," +
					"[Value] TEXT NULL )");
			
			db.execSQL("create table VideoFile ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[FileName] TEXT NOT NULL, " +
					"[FolderPath] TEXT NOT NULL, " +
					"[Duration] INTEGER NULL," +
					"[FileSize] TEXTS NOT NULL," +
					"[Sample] TEXT NULL," +
					"[PlayPosition] INTEGER NULL, " +
					"[MediaInfo] TEXT NULL )");
			
			db.execSQL("create table VideoFormat ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[Ext] TEXT NOT NULL)");
			
			db.execSQL("create table RecentVideoFile ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[FileName] TEXT NOT NULL," +
					"[Duration] INTEGER NULL," +
					"[FileSize] TEXTS NOT NULL," +
					"[Sample] TEXT NULL," +
					"[PlayPosition] INTEGER NULL , " +
					"[MediaInfo] TEXT NULL, " +
					"[Subtitle] TEXT NULL ," +
					"[Decode] INTEGER NULL)");
			
			db.execSQL("create table VideoFolder ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[FileName] TEXT NOT NULL," +
					"[FileCount] INTEGER NOT NULL," + 
					"[Duration] INTEGER NULL," +
					"[FileSize] TEXTS NOT NULL," +
					"[Sample] TEXT NULL )");
			
			db.execSQL("create table ShotCut ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[Title] TEXT NOT NULL," +
					"[Resource] TEXT," + 
					"[Type] INTEGER NOT NULL," +
					"[Child] INTEGER NOT NULL," +
					"[Extra] TEXTS)");
			
			db.execSQL("create table SambaDevice ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[Path] TEXT NOT NULL)");
			
			db.execSQL("create table Clouddisk ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[ClouddiskId] TEXT NOT NULL," +
					"[Name] TEXT NOT NULL," +
					"[Url] TEXT NOT NULL," +
					"[Type] TEXT NOT NULL," +
					"[Logo] TEXT NOT NULL)");
		}
	}

	@Override
	protected void upgrade(SQLiteDatabase db, int oldVersion) {
		// Each case applies the change for one old version and acts on one database name only,
		// because all three files are opened with the same version number; other names pass
		// through unchanged.
		switch (oldVersion) {
		case 2:
			if ("webvideo.db".equals(dbName)) {//webvideo.db
				// The table is rebuilt because SQLite's ALTER TABLE cannot add a primary-key
				// column. The guard skips the rebuild when EpisodeId already exists.
				if (!isColumnExists(db, "WebPlayHistory", "EpisodeId")) {
					db.execSQL("alter table WebPlayHistory rename to temp_WebPlayHistory");
					db.execSQL("create table WebPlayHistory ([Id] INTEGER, " + 
							"[Url] TEXT, " +
							"[Position] INTEGER, " +
							"[Duration] INTEGER, " + 
							"[PlayTime] INTEGER," + 
							"[Season] INTEGER NOT NULL DEFAULT '0'," +
							" [Episode] INTEGER NOT NULL DEFAULT '0'," +
							" [EpisodeId] INTEGER PRIMARY KEY AUTOINCREMENT)");
					// EpisodeId is left out of the copy so AUTOINCREMENT numbers the old rows.
					// Season and Episode must already exist in the old table for this select to
					// run.
					db.execSQL("insert into WebPlayHistory(Id,Url,Position,Duration,PlayTime,Season,Episode) select Id,Url,Position,Duration,PlayTime,Season,Episode from temp_WebPlayHistory");
					db.execSQL("drop table temp_WebPlayHistory");
				}
			}
			break;
		case 3:
			if ("webvideo.db".equals(dbName)) {//webvideo.db
				db.execSQL("alter table WebPlayHistory add column Eid INTEGER");
			}
			break;
		case 4:
			if ("webvideo.db".equals(dbName)) {//webvideo.db
				db.execSQL("alter table WebPlayHistory add column EpisodeTitle TEXT");
				db.execSQL("alter table WebPlayHistory add column EpisodeDesc TEXT");
			}
			break;
		case 5:
			if ("webvideo.db".equals(dbName)) {//webvideo.db
				db.execSQL("create table LightExerciseHistory"
					+ "([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ " [LightExerciseId] INTEGER,"
					+ " [LightExerciseTitle] TEXT,"
					+ " [Trace] TEXT,"
					+ " [Duration] INTEGER,"
					+ " [Times] INTEGER,"
					+ " [Calorie] FLOAT,"
					+ " [PlayTime] INTEGER)");
			}
			break;
		case 6:
			if ("webvideo.db".equals(dbName)) {//webvideo.db
				 db.execSQL("CREATE TABLE [VodPlayList]"
				 		+ " (" +
						 	"[Id] INTEGER  PRIMARY KEY NOT NULL," +
						 	"[PlayListId] INTEGER DEFAULT '0' NOT NULL," +
						 	"[Title] TEXT  NULL," +
						 	"[Desc] TEXT  NULL," +
						 	"[Author] TEXT  NULL," +
						 	"[Tags] TEXT  NULL," +
						 	"[Thumbnail] TEXT  NULL," +
						 	"[UpdateTime] INTEGER DEFAULT '0' NOT NULL" +
						")");
				 // The composite key allows one history row per Id, ItemId and EpisodeId triple.
				 db.execSQL("CREATE TABLE [VodPlayListHistory] ("
							+ "[Id] INTEGER DEFAULT '0' NOT NULL,"
							+ "[ItemId] INTEGER DEFAULT '0' NOT NULL,"
							+ "[EpisodeId] INTEGER DEFAULT '0' NOT NULL,"
							+ "[PlayTime] INTEGER DEFAULT '0' NOT NULL,"
							+ "[Position] INTEGER DEFAULT '0' NOT NULL,"
							+ "[Duration] INTEGER DEFAULT '0' NOT NULL,"
							+ "PRIMARY KEY ([Id],[ItemId],[EpisodeId]))");
				 db.execSQL("CREATE TABLE [VodPlayListFavorite] ("
							+ "[Id] INTEGER PRIMARY KEY,"
							+ " [FavoriteTime] INTEGER)");
			}
			break;
		case 7:
			if ("main.db".equals(dbName)) {
				db.execSQL("CREATE TABLE [UserMessage] ("
						+ "[Id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
						+ "[Title] TEXT,"
						+ "[Desc] TEXT,"
						+ "[Date] INTEGER NOT NULL,"
						+ "[State] TEXT NOT NULL,"
						+ "[Behavior] TEXT)");
			}
			break;
		case 8:
			if ("webvideo.db".equals(dbName)) {
				db.execSQL("alter table WebPlayHistory add column PaidContent TEXT");
			}
			break;
		default:
			break;		
		}
	}
	
	private LocalDatabase(String name) {
		// Every name is opened at version 8, so a single version counter covers all three files.
		super(Utility.getContext(), name, null, 8);
		dbName = name;
	}
	
	private String dbName;
	
	/**
	 * delete database files
	 */
	public static void deleteAllDatabases() {
		Context context = Utility.getContext();
		if (context != null) {
			// After the deletes, checkDatabases rebuilds the files: the default one through
			// onCreate and the other two from raw resources.
			Utility.deleteFile(context.getDatabasePath("mreliplayer.db"));//mreliplayer
			Utility.deleteFile(context.getDatabasePath("main.db"));//main
			Utility.deleteFile(context.getDatabasePath("webvideo.db"));//webvideo
			checkDatabases();
		}
	}
	
	public static void checkDatabases() {
		Context context = Utility.getContext();
		if (context != null) {
			LocalDatabase db = LocalDatabase.openDefault();
			if (db != null) {
				// Config is created by onCreate, so its absence means the default file did not
				// build its schema.
				db.checkDB();
				boolean hasTable = db.isTableExists("Config");
				db.close();
				//如果DB无法打开，则删除DB，只保留基本的Table，重新创建
				if (!hasTable) {
					Utility.deleteFile(context.getDatabasePath("mreliplayer.db"));
					db = LocalDatabase.openDefault();
					if (db != null) {
						db.checkDB();
						db.close();
					}
					
					AnalyticsHelper.onEvent(context, "Error_DB", "mreliplayer");
				}
			}
			
			db = LocalDatabase.open("main.db");
			if (db != null) {
				db.ensureDatabaseFile();
				// Category and WebVideo come only from the bundled copies, since onCreate creates
				// neither; each serves as its file's marker table.
				boolean hasTable = db.isTableExists("Category");
				db.close();
				//如果DB无法打开，则删除DB，只保留基本的Table，重新创建
				if (!hasTable) {
					Utility.deleteFile(context.getDatabasePath("main.db"));
					db = LocalDatabase.open("main.db");
					if (db != null) {
						db.ensureDatabaseFile();
						db.close();
					}
					
					AnalyticsHelper.onEvent(context, "Error_DB", "main");
				}
			}
			
			db = LocalDatabase.open("webvideo.db");
			if (db != null) {
				db.ensureDatabaseFile();
				boolean hasTable = db.isTableExists("WebVideo");
				db.close();
				//如果DB无法打开，则删除DB，只保留基本的Table，重新创建
				if (!hasTable) {
					Utility.deleteFile(context.getDatabasePath("webvideo.db"));
					db = LocalDatabase.open("webvideo.db");
					if (db != null) {
						db.ensureDatabaseFile();
						db.close();
					}
					
					AnalyticsHelper.onEvent(context, "Error_DB", "webvideo");
				}
			}
		}
	}
	
	/**
	 * Acts only when the file is absent. Opening a readable database creates the file, then the
	 * raw copy overwrites it. Any exception is swallowed, which leaves whatever file the helper
	 * created.
	 */
	private void ensureDatabaseFile() {
		Context context = Utility.getContext();
		if (context != null) {
			File dbfile = context.getDatabasePath(dbName);
			Utility.LogD("Debug", "dbfile = " + dbfile.getAbsolutePath());
			if (!dbfile.exists()) {
				try {
					SQLiteDatabase db = getReadableDatabase();
					db.close();
					copyFromRaw();
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	private void copyFromRaw() {	
		InputStream isStream = null;
		FileOutputStream outputStream = null;
		Context context = Utility.getContext();
		if (context != null) {
			// This local holds the full file path and shadows the field; this.dbName still holds
			// the short name that selects the resource.
			String dbName = context.getDatabasePath(this.dbName).getAbsolutePath();
			int resId = 0;
			if ("main.db".equals(this.dbName)) {
				resId = R.raw.main;
			}
			else if ("webvideo.db".equals(this.dbName)) {
				resId = R.raw.webvideo;
			}
			
			try {
				isStream = context.getResources().openRawResource(resId);
				outputStream = new FileOutputStream(dbName);
				byte[] buffer = new byte[8192];
				int length = 0;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((length=isStream.read(buffer)) > 0){
					outputStream.write(buffer, 0, length);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally {
				// Both streams are closed in finally, so a failed copy does not leave the output
				// file open.
				try {
					if (outputStream!=null)
						outputStream.close();
					if (isStream!=null)
						isStream.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Opens and closes the default database around one statement. It returns false when no context
	 * is set and otherwise returns what executeNonQuery reports. A null params selects the form
	 * without bound arguments.
	 */
	public static boolean executeUpdate(String sql, Object[] params) {
		boolean bResult = false;
		LocalDatabase db = LocalDatabase.openDefault();
		if (db!=null) {
			if (params!=null)
				bResult = db.executeNonQuery(sql, params);
			else
				bResult = db.executeNonQuery(sql);
			db.close();
		}
		return bResult;
	}
}
