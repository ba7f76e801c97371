/*
 * Defines the style card table's schema, content URIs and MIME types, and fills the table when it
 * is created. onCreate runs the CREATE statement, inserts one default row for each category except
 * category 0, then inserts sample rows, with the application's under-creating-DB flag set before
 * these steps and cleared after. Before each sample row is inserted, the image paths inside its
 * JSON are replaced with the values returned when those images are copied out of assets. onUpgrade
 * drops the table and runs onCreate again, so stored rows are lost.
 */
package com.galrira.fofoclockstyler.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.MainApplication;
import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.json.Block;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for the styleCard table.
 */
public class StyleCardContract {

	public final static String CONTENT_AUTHORITY = "com.galrira.fofoclockstyler.provider";
	private static final String TAG = LogUtil.makeLogTag(StyleCardContract.class);

	private final static Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	/**
	 * This class will describe the actual schema for the styleCard table along with
	 * helpful static methods and constants.
	 */
	public static class CardCursor {

		public final static String TABLE_NAME = "styleCard";

		public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.com.galrira.fofoclock.StyleCard";
		public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.com.galrira.fofoclock.StyleCard";
		public final static Uri CONTENT_URI = BASE_CONTENT_URI
				.buildUpon()
				.appendPath(BASE_PATH_NAME.PATH_CardCursor)
				.build();

		public static class KeyColumns {
			public static final String KEY_ID = "_id";
			public static final String KEY_CATEGORY = "category";
			public static final String KEY_SAMPLE = "sample";
			public static final String KEY_JSON = "json";
			public static final String KEY_INFO = "info";
			public static final String KEY_DEFAULT = "def";
		}

		/**
		 * Default rows store def=1 while sample rows leave def NULL, which SQLite sorts last under
		 * DESC, so defaults come first and then rows with the highest _id.
		 */
		public final static String DEFAULT_SORT = KeyColumns.KEY_DEFAULT + " DESC," + KeyColumns.KEY_ID + " DESC";

		/**
		 * Leaves out json and info so list queries do not load each style's JSON.
		 */
		public final static String[] STYLE_PROJECTION = new String[] {
				KeyColumns.KEY_ID, KeyColumns.KEY_CATEGORY,
				KeyColumns.KEY_SAMPLE
		};

		private final static String DATABASE_CREATE =
				"create table " + TABLE_NAME + "(" +
						KeyColumns.KEY_ID + " integer primary key AUTOINCREMENT, " +
						KeyColumns.KEY_CATEGORY + " INTEGER, " +
						KeyColumns.KEY_SAMPLE + " TEXT, " +
						KeyColumns.KEY_JSON + " TEXT, " +
						KeyColumns.KEY_INFO + " TEXT, " +
						KeyColumns.KEY_DEFAULT + " INTEGER);";

		public static void onCreate(Context context, SQLiteDatabase database) {
			LogUtil.LOGD(TAG, "onCreate New DB");
			// The passed context must be the MainApplication instance, otherwise this cast throws
			// ClassCastException.
			MainApplication app = (MainApplication) context;
			app.setUnderCreatingDB(true);
			database.execSQL(DATABASE_CREATE);
			populateDefaultStyle(context, database);
			populateSampleStyle(context, database);
			app.setUnderCreatingDB(false);
		}

		/**
		 * Create default style for each category.
		 */
		private static void populateDefaultStyle(Context context, SQLiteDatabase database) {
			// Entry [category][1] is the drawable for that category; the bitmap is copied even for
			// category 0, because the copy happens before the category check.
			for (int category = 0; category < Constant.CATEGORY_RES_IDS.length; category++) {
				int resId = Constant.CATEGORY_RES_IDS[category][1];
				String sample_url = Util.readAndWriteBitmapFromDrawableResId(context, resId, "cat" + category + "_default.png");
				String json;
				// Category 0 gets no default style row.
				if (category != 0) {
					json = Util.readFileFromAssets(context, "style" + category + ".json");
					try {
						// Parsing and reserializing the asset text normalizes it; if it fails to
						// parse, the row stores "{}" instead.
						JSONObject jsonObject = new JSONObject(json);
						json = jsonObject.toString();
					} catch (JSONException e) {
						json = "{}";
						LogUtil.LOGE(TAG, "Error on parsing assets/" + "style" + category + ".json file...");
					}

					String sql = "INSERT INTO "
							+ TABLE_NAME + " ("
							+ KeyColumns.KEY_CATEGORY + ","
							+ KeyColumns.KEY_SAMPLE + ","
							+ KeyColumns.KEY_JSON + ","
							+ KeyColumns.KEY_DEFAULT + ") VALUES ("
							+ "?,?,?,1)";

					// String.valueOf turns a null result into the text "null" rather than binding
					// SQL NULL.
					database.execSQL(sql, new Object[] {
							category, String.valueOf(sample_url), String.valueOf(json)
					});
				}
			}
		}

		/**
		 * Create sample styles for each category
		 */
		private static void populateSampleStyle(Context context, SQLiteDatabase database) {
			// Outer index starts at 1, so entry 0 of SAMPLE_RES_IDS adds no rows; for example,
			// catId 3 with id 7 writes cat3_7.png and reads style7.json.
			for (int catId = 1; catId < Constant.SAMPLE_RES_IDS.length; catId++) {
				for (int j = 0; j < Constant.SAMPLE_RES_IDS[catId].length; j++) {
					int id = Constant.SAMPLE_RES_IDS[catId][j][0];
					int resId = Constant.SAMPLE_RES_IDS[catId][j][1];
					String sampleFilename = "cat" + catId + "_" + id + ".png";
					String sample_url = Util.readAndWriteBitmapFromDrawableResId(context, resId, sampleFilename);
					String json = Util.readFileFromAssets(context, "style" + id + ".json");
					try {
						JSONObject jsonObject = new JSONObject(json);
						json = jsonObject.toString();
					} catch (JSONException e) {
						json = "{}";
						LogUtil.LOGE(TAG, "Error on parsing assets/" + "style" + id + ".json file...");
					}

					// Each non-empty block source and the background source is replaced by the
					// value returned from copying that asset image, then the object is serialized
					// again for storage.
					StyleData styleData = Util.fromJson(json);
					if (styleData != null) {
						for (Block block : styleData.getBlocks()) {
							String src = block.getSrc();
							if (!TextUtils.isEmpty(src)) {
								src = Util.readAndWriteBitmapFromAssets(context, src, 0, 0);
								block.setSrc(src);
							}
						}

						Background background = styleData.getBackground();
						String src = background.getSrc();
						if (!TextUtils.isEmpty(src)) {
							src = Util.readAndWriteBitmapFromAssets(context, src, 0, 0);
							background.setSrc(src);
						}
					}

					json = Util.toJson(styleData);

					// def is not set, so sample rows keep NULL there and are not treated as
					// defaults.
					String sql = "INSERT INTO "
							+ TABLE_NAME + " ("
							+ KeyColumns.KEY_CATEGORY + ","
							+ KeyColumns.KEY_SAMPLE + ","
							+ KeyColumns.KEY_JSON + ") VALUES ("
							+ "?,?,?)";

					database.execSQL(sql, new Object[] {
							catId, String.valueOf(sample_url), String.valueOf(json)
					});
				}
			}

		}

		public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
			LogUtil.LOGD(TAG, "Upgrading database from version " +
					oldVersion + " to " + newVersion +
					", which will destroy all old data");

			LogUtil.LOGD(TAG, "Destroying old data during upgrade");
			// IF EXISTS lets the drop succeed even when the table is absent; onCreate then
			// rebuilds the table and reseeds it.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

			onCreate(context, database);
		}
	}

	public static class BASE_PATH_NAME {
		public static final String PATH_CardCursor = "styleCard";
	}

}
