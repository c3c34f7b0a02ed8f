/*
 * Serves the three app tables to content resolvers. onCreate maps each path under the resource
 * authority to a token, getTable turns a URI back into its table, and query, insert, delete and
 * update pass their arguments straight to the shared writable database. Every call resolves the
 * table before touching the database, so a URI that matches no path fails without any SQL running.
 */
package cn.ralmenex.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.ralmenex.R;
import cn.ralmenex.constant.DatabaseConstant.PathConstant;
import cn.ralmenex.constant.DatabaseConstant.Tables;
import cn.ralmenex.constant.DatabaseConstant.TokenConstant;

/**
 * Answers DatabaseConstant.URIConstant. Android creates it before CustomerApplication.onCreate, so
 * it reads its authority from the resources and opens the database only when first asked.
 */
public class DatabaseProvider extends ContentProvider {
	private UriMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		// The authority must equal the provider's declared one; a URI with any other authority or
		// path matches nothing.
		String authority = getContext().getResources().getString(R.string.app_provider_authorities);
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(authority, PathConstant.PATH_LOCAL_UPDATE, TokenConstant.TOKEN_LOCAL_UPDATE);
		mUriMatcher.addURI(authority, PathConstant.PATH_USER, TokenConstant.TOKEN_USER);
		mUriMatcher.addURI(authority, PathConstant.PATH_SEARCH_KEYWORD, TokenConstant.TOKEN_SEARCH_KEYWORD);
		return true;
	}

	private String getTable(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case TokenConstant.TOKEN_LOCAL_UPDATE:
			return Tables.LOCAL_UPDATE;
		case TokenConstant.TOKEN_USER:
			return Tables.USER;
		case TokenConstant.TOKEN_SEARCH_KEYWORD:
			return Tables.SEARCH_KEYWORD;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * SQLiteOpenHelper opens the database on the first call and returns the same open database
	 * afterwards, so the first query also pays for creating the tables.
	 */
	private SQLiteDatabase getDatabase() {
		return DataBaseHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No GROUP BY or HAVING is passed, so callers can only filter and sort.
		return getDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * A row that clashes with a saved one (the same telephone, the same _id) replaces it.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = getDatabase().insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 when the row can't be written, and the returned URI then
		// ends in -1.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getDatabase().delete(getTable(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase().update(getTable(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
