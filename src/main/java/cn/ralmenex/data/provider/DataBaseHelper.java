/*
 * Creates and holds the app's single SQLite database. One helper per process hands out
 * connections, and onCreate builds the user, local-update and search-keyword tables the first time
 * the file is opened. DatabaseProvider reaches the tables through getInstance, so every read and
 * write shares this helper. Table and column names come from DatabaseConstant, and the file name
 * and version come from AppConfig, read once when the helper is built.
 */
package cn.ralmenex.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralmenex.config.AppConfig;
import cn.ralmenex.constant.DatabaseConstant.LocalUpdateColumns;
import cn.ralmenex.constant.DatabaseConstant.SearchKeywordColumns;
import cn.ralmenex.constant.DatabaseConstant.Tables;
import cn.ralmenex.constant.DatabaseConstant.UserColumns;

/**
 * Opens the app database named by AppConfig, so the first call must come after
 * CustomerApplication.onCreate has set the name and version.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Built lazily from the application context, so the helper never keeps an activity alive.
	 */
	private static DataBaseHelper sInstance;

	/**
	 * Synchronized so that two threads calling at once on first use cannot build two helpers.
	 */
	public synchronized static DataBaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataBaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DataBaseHelper(Context context)
	{
		super(context, AppConfig.APP_DATABASE_NAME, null, AppConfig.APP_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A saved telephone is one row: saving it again replaces that row.
		db.execSQL("CREATE TABLE " + Tables.USER + " ("
				+ UserColumns.USER_ID + " TEXT, "
				+ UserColumns.USER_NAME + " TEXT, "
				+ UserColumns.USER_TELEPHONE + " TEXT UNIQUE, "
				+ UserColumns.USER_PASSWORD + " TEXT, "
				+ UserColumns.DEFAULT_ADDRESS_ID + " TEXT, "
				+ UserColumns.QQ_TOKEN + " TEXT, "
				+ UserColumns.QQ_ID + " TEXT, "
				+ UserColumns.WB_TOKEN + " TEXT, "
				+ UserColumns.WB_ID + " TEXT, "
				+ UserColumns.FLAG + " INTEGER, "
				+ UserColumns.CREATE_TIME + " INTEGER, "
				+ UserColumns.UPDATE_TIME + " INTEGER)");
		// An INTEGER PRIMARY KEY column is SQLite's rowid. A row inserted with an existing _ID
		// therefore clashes and, through the provider's replacing insert, takes the old row's
		// place.
		db.execSQL("CREATE TABLE " + Tables.LOCAL_UPDATE + " ("
				+ LocalUpdateColumns._ID + " INTEGER PRIMARY KEY, "
				+ LocalUpdateColumns.UPDATE_NAME + " TEXT, "
				+ LocalUpdateColumns.UPDATE_TIME + " INTEGER)");
		// DatabaseManager inserts a word with INSERT OR IGNORE, then adds one to its count.
		db.execSQL("CREATE TABLE " + Tables.SEARCH_KEYWORD + " ("
				+ SearchKeywordColumns.SEARCH_WORD + " TEXT UNIQUE, "
				+ SearchKeywordColumns.SEARCH_COUNT + " INTEGER DEFAULT 0, "
				+ SearchKeywordColumns.FLAG + " INTEGER, "
				+ SearchKeywordColumns.CREATE_TIME + " INTEGER, "
				+ SearchKeywordColumns.UPDATE_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// There is only the first version so far.
	}
}
