package com.galrira.fofoclockstyler.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.util.LogUtil;

/**
 * Provides access to the database of style cards.
 */
public class StyleCardProvider extends ContentProvider {

	private static final String TAG = LogUtil.makeLogTag(StyleCardProvider.class);

	private StyleCardDBOpenHelper myOpenHelper;

	// Indicate which row to return from the Uri
	private static final int CardCursor_ALLROWS = 1;
	/**
	 * Codes returned by uriMatcher: ALLROWS for the whole table, SINGLE_ROW for one row by id.
	 */
	private static final int CardCursor_SINGLE_ROW = 2;

	private static final UriMatcher uriMatcher;

	// Set up uri matching patterns for the content provider
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(
				StyleCardContract.CONTENT_AUTHORITY,
				StyleCardContract.BASE_PATH_NAME.PATH_CardCursor,
				CardCursor_ALLROWS);

		// "#" matches digits only, so the id segment read later is always numeric. That is what
		// lets it be joined straight into the WHERE clause.
		uriMatcher.addURI(
				StyleCardContract.CONTENT_AUTHORITY,
				StyleCardContract.BASE_PATH_NAME.PATH_CardCursor + "/#",
				CardCursor_SINGLE_ROW);
	}

	/**
	 * Returns the MIME type for each content uri pattern.
	 */
	@Override
	public String getType(Uri uri) {

		String mimeType;

		switch (uriMatcher.match(uri)) {
			case CardCursor_ALLROWS:
				mimeType = StyleCardContract.CardCursor.CONTENT_TYPE;
				break;
			case CardCursor_SINGLE_ROW:
				mimeType = StyleCardContract.CardCursor.CONTENT_ITEM_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return mimeType;
	}

	// This is only called when the content provider is first loaded
	@Override
	public boolean onCreate() {
		// Only builds the helper. The file is opened, and on first run created and seeded, at the
		// first getWritableDatabase call.
		myOpenHelper = new StyleCardDBOpenHelper(
				getContext(),
				StyleCardDBOpenHelper.DATABASE_NAME,
				null,
				StyleCardDBOpenHelper.DATABASE_VERSION);
		return true;
	}

	/**
	 * Query the database table for a single card or all cards.
	 * projection, where and sortorder specify the column to look at, the
	 * value the column should be and the order to put the rows in. They
	 * are similar to their counterparts in a SQL query.
	 */
	@Override
	public Cursor query(Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {

		SQLiteDatabase db;
		Cursor cursor;
		String rowID;
		SQLiteQueryBuilder queryBuilder;

		// On a fresh install, the first query blocks while the table is created and all sample
		// images are written.
		LogUtil.LOGD(TAG, "query(uri=" +
				uri + ", " + selection + ")");

		// Opens a new database
		db = myOpenHelper.getWritableDatabase();

		// Creates a new database query builder
		queryBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
			case CardCursor_ALLROWS:

				queryBuilder.setTables(StyleCardContract.CardCursor.TABLE_NAME);

                // Sets the sort order to default if not be specified
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = StyleCardContract.CardCursor.DEFAULT_SORT;

				break;
			case CardCursor_SINGLE_ROW:
				queryBuilder.setTables(StyleCardContract.CardCursor.TABLE_NAME);

				// Restrict the query to the requested row
				rowID = uri.getPathSegments().get(1);
				// Path segment 1 is the id in "styleCard/<id>". SQLiteQueryBuilder ANDs this
				// clause with the caller's selection.
				queryBuilder.appendWhere(StyleCardContract.CardCursor.KeyColumns.KEY_ID + "=" + rowID);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		cursor = queryBuilder.query(
				db,
				projection,
				selection, selectionArgs,
				null, null,
				sortOrder);

		// The cursor also watches descendants of this uri, so a change reported for
		// "styleCard/<id>" refreshes whole-table cursors.
		cursor.setNotificationUri(
				getContext().getContentResolver(),
				uri);

		return cursor;
	}

	/**
	 * Insert a new style into the database and return
	 * the new styles uri with the row ID appended to the end.
	 * Takes the uri and a set of column values to insert.
	 */
	@Override
	public Uri insert(Uri uri,
			ContentValues values) {

		LogUtil.LOGD(TAG, "insert(uri=" +
				uri + ", values=" + values.toString() + ")");
		SQLiteDatabase db;
		// Stays -1 both when db.insert fails and when the uri is not the table uri. Either case
		// ends in SQLException, not IllegalArgumentException.
		long rowID = -1;
		Uri insertUri = null;

		// Opens a new database
		db = myOpenHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case CardCursor_ALLROWS:
				// Add the style to the database and
				// get its id
				rowID = db.insert(
						StyleCardContract.CardCursor.TABLE_NAME,
						null,
						values);
				break;
			default:
				break;
		}

		if (rowID > -1) {
			// Creates a URI with the style ID pattern and the new row ID appended to it.
			insertUri = ContentUris.withAppendedId(uri, rowID);

			// Notifies observers registered against this provider that the data changed.
			getContext().getContentResolver().notifyChange(insertUri, null);

			return insertUri;
		} else {
			throw new SQLException("Problem while inserting into uri: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db;
		int deleteCount = 0;
		String rowID = null;

		LogUtil.LOGD(TAG, "delete(uri=" + uri + ")");

		// Opens a new database
		db = myOpenHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case CardCursor_ALLROWS:
				// A null or empty selection deletes every row in the table.
				deleteCount = db.delete(
						StyleCardContract.CardCursor.TABLE_NAME,
						selection,
						selectionArgs);
				break;
			case CardCursor_SINGLE_ROW:
				rowID = uri.getPathSegments().get(1);
				// For example, id 5 with selection "category=?" gives "_id=5 AND (category=?)".
				// The parentheses stop an OR in the selection from widening the match beyond that
				// row.
				String finalWhereClause = StyleCardContract.CardCursor.KeyColumns.KEY_ID + "=" + rowID +
						(!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
				deleteCount = db.delete(
						StyleCardContract.CardCursor.TABLE_NAME,
						finalWhereClause,
						selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Notifies observers registered against this provider that the data changed.
		if (deleteCount > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public int update(Uri uri,
			ContentValues values,
			String where,
			String[] whereArgs)
	{
		LogUtil.LOGD(TAG, "toggleBackgroundOverlay(uri=" +
				uri + ", values=" + values.toString() + ")");
		SQLiteDatabase db;
		int updateCount = 0;
		String rowID = null;

		// Opens a new database
		db = myOpenHelper.getWritableDatabase();

		// Only single-row uris can be updated; the table uri throws.
		switch (uriMatcher.match(uri)) {
			case CardCursor_SINGLE_ROW:
				rowID = uri.getPathSegments().get(1);
				String finalWhereClause = StyleCardContract.CardCursor.KeyColumns.KEY_ID + "=" + rowID +
						(!TextUtils.isEmpty(where) ?
								" AND (" + where + ")" : "");
				updateCount = db.update(
						StyleCardContract.CardCursor.TABLE_NAME,
						values,
						finalWhereClause,
						whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Notifies observers registered against this provider that the data changed.
		if (updateCount > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}


	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class StyleCardDBOpenHelper extends SQLiteOpenHelper {

		/**
		 * Raising this runs onUpgrade, which drops and rebuilds the table with all its rows.
		 */
		private static final int DATABASE_VERSION = 1;
		/**
		 * Handed to the contract's onCreate, which requires a MainApplication.
		 */
		private final Context mContext;
		private static final String DATABASE_NAME = Constant.DB_NAME;

		public StyleCardDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
			super(context, name, factory, version);
			mContext = context;
		}

		// Method is called during creation of the database
		@Override
		public void onCreate(SQLiteDatabase database) {
			StyleCardContract.CardCursor.onCreate(mContext, database);
		}

		// Method is called during an upgrade of the database, e.g. if you increase
		// the database version
		@Override
		public void onUpgrade(SQLiteDatabase database,int oldVersion,int newVersion) {
			StyleCardContract.CardCursor.onUpgrade(mContext, database, oldVersion, newVersion);
		}
	}
}
