/*
 * Local storage for search history, saved user credentials and per-name update timestamps, reached
 * through one shared instance. Search keyword writes run SQL directly on the database from
 * DataBaseHelper. Reads, user calls and update-time calls go through the ContentResolver with URIs
 * from DatabaseConstant.URIConstant. Each method opens and closes its own cursor, so no query
 * state is kept between calls; the only shared state is the stored Context.
 */
package cn.ralmenex.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralmenex.constant.DatabaseConstant;
import cn.ralmenex.entity.model.LocalUpdate;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.entity.model.SearchWord;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private Context mContext;
	private static DatabaseManager sInstance;

	/**
	 * Synchronized lazy singleton: the Context from the first call is kept for the life of the
	 * process, and contexts passed in later calls are ignored.
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseManager(context);
		}
		return sInstance;
	}
	
	private DatabaseManager(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Records one search of keywords at updatetime and always returns true. The INSERT OR IGNORE
	 * adds a row with flag 0 and both times set to updatetime. The UPDATE then adds 1 to
	 * search_count and refreshes update_time. When a conflicting row makes the insert a no-op,
	 * only the update takes effect, so each call bumps the count by exactly one.
	 */
	public boolean updateSearchKeyword(String keywords, long updatetime)
	{
		String sqlStr = "INSERT OR IGNORE INTO search_keyword(search_word, create_time, update_time, flag) VALUES (?, ?, ?, ?)";

		SQLiteDatabase db = DataBaseHelper.getInstance(mContext)
				.getReadableDatabase();
		Object[] bindArgs = new Object[] { keywords,
				updatetime, updatetime, 0 };
		db.execSQL(sqlStr, bindArgs);
		String sqlStr1 = "UPDATE search_keyword SET search_count=search_count+?,update_time=? WHERE search_word=?";

		Object[] bindArgs1 = new Object[] { 1, updatetime,
				keywords };
		db.execSQL(sqlStr1, bindArgs1);
		return true;
	}
	
	/**
	 * Deletes every search_keyword row whatever its flag, and always returns true.
	 */
	public boolean clearSearchKeyword()
	{
		String sqlStr = "DELETE FROM search_keyword";
		SQLiteDatabase db = DataBaseHelper.getInstance(mContext)
				.getReadableDatabase();
		db.execSQL(sqlStr);
		return true;
	}
	
	/**
	 * Returns words whose flag is not 1, newest update_time first; a null cursor or no rows gives
	 * an empty list. Under SQL rules a row with a NULL flag also fails flag!=1 and is left out.
	 */
	public List<SearchWord> getSearchWords() 
	{
		List<SearchWord> resultList = new ArrayList<SearchWord>();
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseConstant.URIConstant.URI_SEARCH_KEYWORD,
				new String[]{"search_word", "search_count"},
				"flag!=1", null, "update_time DESC ");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SearchWord searchWord = new SearchWord();
				searchWord.popular_search_word = cursor.getString(cursor
						.getColumnIndex("search_word"));
				searchWord.popular_search_count = cursor.getInt(cursor
						.getColumnIndex("search_count"));
				resultList.add(searchWord);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultList;
	}
	
	/**
	 * Inserts a row with id, telephone and the given password; the result is true whatever the
	 * insert returns.
	 */
	public boolean saveUser(MUser user, String psd) 
	{
		ContentValues values = new ContentValues();
		values.put("user_id", user.user_id);
		values.put("user_telephone", user.user_telephone);
		values.put("user_password", psd);
		mContext.getContentResolver().insert(DatabaseConstant.URIConstant.URI_USER, values);
		return true;
	}
	
	/**
	 * qq_id comes from user.QQ_token and qq_token from the argument, the same mapping getUserInfo
	 * reads back.
	 */
	public boolean saveQQToken(MUser user, String qqToken)
	{
		ContentValues values = new ContentValues();
		values.put("user_id", user.user_id);
		values.put("qq_id", user.QQ_token);
		values.put("qq_token", qqToken);
		mContext.getContentResolver().insert(DatabaseConstant.URIConstant.URI_USER, values);
		return true;
	}
	
	public boolean saveWeiboToken(MUser user, String weiboToken)
	{
		ContentValues values = new ContentValues();
		values.put("user_id", user.user_id);
		values.put("weibo_id", user.WB_token);
		values.put("weibo_token", weiboToken);
		mContext.getContentResolver().insert(DatabaseConstant.URIConstant.URI_USER, values);
		return true;
	}
	
	/**
	 * Never returns null: with no matching row the MUser comes back with every read field unset.
	 * Only the first matching row is used.
	 */
	public MUser getUserInfo(String userId)
	{
		MUser user = new MUser();
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseConstant.URIConstant.URI_USER,
				new String[] { "user_id", "qq_id", 
							   "qq_token", "weibo_id",
							   "weibo_token", "user_telephone"},
				"user_id=?", new String[]{ userId }, null);
		if(cursor != null && cursor.moveToFirst())
		{
			user.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
			user.QQ_token = cursor.getString(cursor.getColumnIndex("qq_id"));
			user.mQQToken = cursor.getString(cursor.getColumnIndex("qq_token"));
			user.WB_token = cursor.getString(cursor.getColumnIndex("weibo_id"));
			user.mWeiboToken = cursor.getString(cursor.getColumnIndex("weibo_token"));
			user.user_telephone = cursor.getString(cursor.getColumnIndex("user_telephone"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return user;
	}
	
	/**
	 * Reads only telephone and password from the first matching row; mPsd stays null when no row
	 * matches.
	 */
	public MUser getSimpleUser(String telephone)
	{
		MUser user = new MUser();
		Cursor cursor = mContext.getContentResolver().query(
				DatabaseConstant.URIConstant.URI_USER,
				new String[] { "user_telephone", "user_password" },
				"user_telephone=?", new String[]{ telephone }, null);
		if(cursor != null && cursor.moveToFirst())
		{
			user.user_telephone = cursor.getString(cursor.getColumnIndex("user_telephone"));
			user.mPsd = cursor.getString(cursor.getColumnIndex("user_password"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return user;
	}
	
	/**
	 * True only when at least one row with that telephone was deleted.
	 */
	public boolean removeUser(String telephone) 
	{
		int result = mContext.getContentResolver().delete(DatabaseConstant.URIConstant.URI_USER,
				"user_telephone= ?", new String[] { telephone });
		return (result > 0);
	}
	
	/**
	 * A found _id is sent along with the name and time. A result of 0 means no row or a failed
	 * lookup, and then _id is left out.
	 */
	public void insertOrUpdateLocal(LocalUpdate update)
	{
		long update_id = queryLocalUpdateID(update.getUpdate_name());
		ContentValues values = new ContentValues();
		if(update_id != 0)
			values.put("_id", update_id);
		values.put("update_name", update.getUpdate_name());
		values.put("update_time", update.getUpdate_time());
		mContext.getContentResolver().insert(DatabaseConstant.URIConstant.URI_LOCAL_UPDATE, values);
	}
	
	
	/**
	 * Returns the _id of the first row named updatename, or 0 when none exists or the query
	 * throws; finally closes the cursor on every path.
	 */
	public long queryLocalUpdateID(String updatename) 
	{
		Cursor cursor = null;
		long uid = 0;
		try {
			cursor = mContext.getContentResolver().query(
					DatabaseConstant.URIConstant.URI_LOCAL_UPDATE,
					new String[] { "_id" },
					"update_name= ?", new String[] { updatename }, null);

			if (cursor != null && cursor.moveToFirst()) {
				uid = cursor.getLong(cursor.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			return uid;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uid;
	}
	
	
	/**
	 * Same lookup but returns update_time, so 0 means either never recorded or a failed query,
	 * which callers cannot tell apart.
	 */
	public long queryLocalUpdate(String updatename) {
		Cursor cursor = null;
		long updateTime = 0;
		try {
			cursor = mContext.getContentResolver().query(
					DatabaseConstant.URIConstant.URI_LOCAL_UPDATE,
					new String[] { "update_time" },
					"update_name= ?", new String[] { updatename }, null);

			if (cursor != null && cursor.moveToFirst()) {
				updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
			}
		} catch (Exception e) {
			return updateTime;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return updateTime;
	}
}
