package com.galrira.fofoclockstyler.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.FoFoClockFaceService;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.weather.IntentServiceForBatteryData;
import com.galrira.fofoclockstyler.weather.IntentServiceForWeatherData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kpbird.imageeffect.ImageFilters;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	private static final String TAG = LogUtil.makeLogTag(Util.class);
	private static final String PREF_KEY_COUNTS_OF_CATEGORY = "com.galrira.fofoclock.COUNT_CAT";
	private static final String FILENAME_TEMPLATE = "yyyyMMdd_HHmmss";
	private Util() {
	}


	/**
	 * Read a bitmap from the specified file in the root dir.
	 * @return a bitmap
	 */
	public static Bitmap readBitmapByFilename(String filename) {
		return readBitmapByFilename(new File(Constant.APP_ROOT_PATH, filename));
	}

	/**
	 * Read a bitmap from the specified file.
	 * @return a bitmap, or null when the file is missing or cannot be decoded
	 */
	public static Bitmap readBitmapByFilename(File file) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;
			// A missing file returns null; undecodable data also makes decodeStream return null.
			FileInputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	/**
	 * Write a bitmap to the specified file.
	 * @return the filename, or an empty string on failure
	 */
	public static String writeBitmapToPNGfile(Bitmap bm, File file) {
		String filename = "";
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// The name is set only after the compress and close succeed. A null bitmap or an I/O
			// error returns "".
			filename = file.getName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return filename;
	}

	/**
	 * Write a bitmap to the specified file in the root dir.
	 * @return the filename
	 */
	public static String writeBitmapToPNGfile(Bitmap bm, String filename) {
		return writeBitmapToPNGfile(bm, new File(Constant.APP_ROOT_PATH, filename));
	}


	/**
	 * Serialize the style data to json string.
	 * @return json string
	 */
	public static String toJson(StyleData styleData) {
		// serializeNulls writes null fields as explicit nulls instead of omitting them.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(styleData);
	}

	/**
	 * Deserialize the json string to style data.
	 * @return style data
	 */
	public static StyleData fromJson(String json) {
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Gson returns null for null or empty input.
		return gson.fromJson(json, StyleData.class);
	}


	public static String readAndWriteBitmapFromDrawableResId(Context context, int resId, String filename, int alfa) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Turns off density scaling so the output keeps the resource's own pixel size.
		options.inScaled = false;

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId, options);

		Bitmap bitmap = bm;
		if (alfa != 255) {
			// Canvas needs a mutable bitmap, and a decoded resource is usually immutable, so a
			// mutable ARGB_8888 copy is drawn on instead.
			if (bm.isMutable()) {
				bitmap = bm;
			} else {
				bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
			}
			Canvas canvas = new Canvas(bitmap);
			// Only the low 8 bits of alfa become the alpha byte; DST_IN ignores the colour's RGB
			// and scales every pixel's alpha by alfa/255. For example, alfa 128 gives 0x80000000
			// and halves each pixel's opacity, while alfa 300 is masked to 44.
			int color = (alfa & 0x000000ff) << 24;
			canvas.drawColor(color, PorterDuff.Mode.DST_IN);

			// add text
			Paint paint = new Paint();
			float x = 50;
			// Integer division, then half the 50 px text size is added so the baseline sits below
			// the middle. For example, height 301 gives 150 + 25 = 175.
			float y = bitmap.getHeight() / 2;
			y = y + x/2;
			paint.setTextSize(50);
			canvas.drawText(context.getString(R.string.sample_image_not_found), x, y, paint);
		}

		return writeBitmapToPNGfile(bitmap, filename);
	}

	public static String readAndWriteBitmapFromDrawableResId(Context context, int resId, String filename) {
		return readAndWriteBitmapFromDrawableResId(context, resId, filename, 255);
	}

	public static String readFileFromAssets(Context context, String filename) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = context.getResources().getAssets()
					.open(filename);
			isr = new InputStreamReader(fIn, "UTF-8");
			input = new BufferedReader(isr);
			String line = null;
			// readLine drops line terminators, so lines are joined with no separator: "a" and "b"
			// give "ab". On failure an empty string is returned.
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
			returnString.setLength(0);
		} finally {
			try {
				// Each stream is null-checked because opening can fail partway; closing the reader
				// also closes the streams under it.
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}

	public static boolean readAndWriteWavFromAssets(Context ctx, String inputFileName, String outputPath) {
		File wavFile = new File(outputPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean isError = false;
		try {
			// openFd works only for assets stored uncompressed; otherwise it throws, and the
			// method returns false.
			fis = ctx.getResources().getAssets().openFd(inputFileName).createInputStream();
			fos = new FileOutputStream(outputPath);

			if (wavFile.exists() || wavFile.createNewFile()) {
				//'buffer' is the size of buffer used to transfer data
				final byte[] buffer = new byte[0x1000]; // 4k
				// Copies 4 KB at a time until read returns -1.
				for (int bytes_read = fis.read(buffer); bytes_read != -1; bytes_read = fis.read(buffer)) {
					fos.write(buffer, 0, bytes_read);
				}
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			e.getMessage();
			isError = true;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					isError = true;
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					isError = true;
				}
			}
		}
		// True only if the copy and both closes succeeded.
		return (!isError);
	}

	public static String readAndWriteBitmapFromAssets(Context context, String fileName, int newWidth, int newHeight) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream input;

		try {
			input = new BufferedInputStream(assetManager
					.open("drawable" + File.separator + fileName));
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inScaled = false;

				Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);

				// Scaling happens only when both sizes are nonzero; a 0 in either keeps the
				// decoded size.
				if (newWidth != 0 && newHeight != 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				}

				// A name without a dot makes lastIndexOf return -1 and substring throw; the catch
				// turns that into "".
				String filename = fileName.substring(0,fileName.lastIndexOf("."));
				// A null result from createUniquePNGfilename throws here and is caught below, so
				// the method returns "".
				File file = Util.createUniquePNGfilename(filename);
				return writeBitmapToPNGfile(bitmap, file.getName());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Tries prefix_<timestamp>.png, then the _1 to _98 suffixes, 99 names in all, and returns
	 * null if every one exists. The file is not created, so the name is only free at the moment it
	 * is checked.
	 */
	public static File createUniquePNGfilename(String prefix) {
		LogUtil.LOGD(TAG, "createUniquePNGfilename()");
		SimpleDateFormat sdf = new SimpleDateFormat(FILENAME_TEMPLATE, Locale.getDefault());
		String timeStamp = sdf.format(new Date());
		int cnt = 1;
		String suffix = "";
		boolean exists = true;
		File file;
		do {
			file = new File(Constant.APP_ROOT_PATH, prefix+"_"+timeStamp+suffix+".png");
			if (file.exists()) {
				exists = true;
				suffix = "_"+cnt;
				cnt++;
				// Clearing file makes the all-taken case return null instead of an existing file.
				file = null;
			} else {
				exists = false;
			}
		} while (exists && cnt < 100);
		return file;
	}

	public static Uri createUniqueJPGfileUriForCamera(int type) {
		File mediaStorageDir = new File(Constant.APP_ROOT_PATH, "DCIM");
		File mediaFile;
		SimpleDateFormat sdf = new SimpleDateFormat(FILENAME_TEMPLATE, Locale.getDefault());
		String timeStamp = sdf.format(new Date());
		int cnt = 1;
		String suffix = "";
		boolean exists = true;
		do {
			// type 1 is an image, anything else a video
			if (type == 1) {
				mediaFile = new File(mediaStorageDir, "IMG_"+timeStamp+suffix+".jpg");
			} else {
				mediaFile = new File(mediaStorageDir, "VID_"+timeStamp+suffix+".mp4");
			}
			if (mediaFile.exists()) {
				exists = true;
				suffix = "_" + cnt;
				cnt++;
			} else {
				exists = false;
			}
		} while (exists && cnt < 100);
		// Uri.fromFile receives a non-null file here, since mediaFile is always assigned in the
		// loop.
		Uri uri = null;
		try {
			uri = Uri.fromFile(mediaFile);
		} catch (java.lang.NullPointerException e) {
		}
		return uri;
	}

	public static int changeColorBySaturation(Context context, int colorResId, float factor) {
		int color = context.getResources().getColor(colorResId);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Saturation is scaled by factor: 0.5 halves it and 0 turns the colour gray.
		hsv[1] = hsv[1]*factor;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Shows a short custom toast in the center.
	 * @param backgroundResId index of the toast background
	 */
	public static Toast toast(Activity context, int textResId, int backgroundResId) {
		String text = context.getResources().getString(textResId);
		return toast(context, text, backgroundResId, Gravity.CENTER, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a custom toast in the center.
	 * @param backgroundResId index of the toast background
	 * @param length "long" for a long toast, otherwise short
	 */
	public static Toast toast(Activity context, int textResId, int backgroundResId, String length) {
		String text = context.getResources().getString(textResId);
		// A null length throws NullPointerException; any value other than "long" gives a short
		// toast.
		return toast(context, text, backgroundResId, Gravity.CENTER, length.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static Toast toast(Activity context, int textResId, int backgroundResId, int gravity) {
		String text = context.getResources().getString(textResId);
		return toast(context, text, backgroundResId, gravity, Toast.LENGTH_SHORT);
	}

	public static Toast toast(Activity context, String text, int backgroundResId, String length) {
		return toast(context, text, backgroundResId, Gravity.CENTER, length.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a custom toast.
	 * @param backgroundResId index of the toast background
	 */
	private static Toast toast(Activity context, String text, int backgroundResId, int gravity, int duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) context.findViewById(R.id.custom_toast_layout));
		int[] backgrounds = {R.drawable.custom_toast_category, R.drawable.custom_toast_style,
				R.drawable.custom_toast_action, R.drawable.custom_toast_background, R.drawable.custom_toast_block};
		// backgroundResId is an index into this array, not a resource id. 0 is category, 1 style,
		// 2 action, 3 background and 4 block; anything else throws ArrayIndexOutOfBoundsException.
		layout.setBackgroundResource(backgrounds[backgroundResId]);
		TextView toastTextView = (TextView) layout.findViewById(R.id.toast_text);
		toastTextView.setText(text);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
		return toast;
	}

	/**
	 * Delete a file in the application's directory.
	 */
	public static boolean deleteFile(String filename) {
		boolean success;
		// Null or empty names are rejected before any File is built.
		if (TextUtils.isEmpty(filename)) {
			success = false;
		} else {
			File file = new File(Constant.APP_ROOT_PATH, filename);
			success = file.delete();
		}
		return success;
	}



	/**
	 * Apply the image effect of which the id is passed in.
	 * The source image is transformed to the new image with the effect.
	 */
	public static Bitmap getFilteredBitmap(Handler handler, int selected, Bitmap srcImage) {
		ImageFilters imgFilter = new ImageFilters();
		Bitmap destImage = null;

		int strId = -1;

		// A selected id that matches no case leaves destImage null and strId -1.
		switch (selected) {
			case R.id.effect_gaussian_blue: {
				destImage = imgFilter.applyGaussianBlurEffect(srcImage);
				strId = R.string.effect_gaussian_blue;
				break;
			}

			case R.id.effect_smooth: {
				destImage = imgFilter.applySmoothEffect(srcImage, 100);
				strId = R.string.effect_smooth;
				break;
			}

			case R.id.effect_color_red: {
				destImage = imgFilter.applyColorFilterEffect(
						srcImage,
						255, //red
						0, //green
						0); //blue
				strId = R.string.effect_color_red;
				break;
			}

			case R.id.effect_color_green: {
				destImage = imgFilter.applyColorFilterEffect(
						srcImage,
						0, //red
						255, //green
						0); //blue
				strId = R.string.effect_color_green;
				break;
			}

			case R.id.effect_color_blue: {
				destImage = imgFilter.applyColorFilterEffect(
						srcImage,
						0,	//red
						0,  //green
						255); //blue
				strId = R.string.effect_color_blue;
				break;
			}

			case R.id.effect_color_depth_32: {
				destImage = imgFilter.applyDecreaseColorDepthEffect(srcImage, 32);
				strId = R.string.effect_color_depth_32;
				break;
			}

			case R.id.effect_color_depth_64: {
				destImage = imgFilter.applyDecreaseColorDepthEffect(srcImage, 64);
				strId = R.string.effect_color_depth_64;
				break;
			}

			case R.id.effect_brightness: {
				destImage = imgFilter.applyBrightnessEffect(srcImage, 80);
				strId = R.string.effect_brightness;
				break;
			}

			case R.id.effect_saturation: {
				destImage = imgFilter.applySaturationFilter(srcImage, 1);
				strId = R.string.effect_saturation;
				break;
			}

			case R.id.effect_gamma: {
				destImage = imgFilter.applyGammaEffect(srcImage, 1.8, 1.8, 1.8);
				strId = R.string.effect_gamma;
				break;
			}

			case R.id.effect_contrast: {
				destImage = imgFilter.applyContrastEffect(srcImage, 70);
				strId = R.string.effect_contrast;
				break;
			}

			case R.id.effect_invert: {
				destImage = imgFilter.applyInvertEffect(srcImage);
				strId = R.string.effect_invert;
				break;
			}

			case R.id.effect_hue: {
				destImage = imgFilter.applyHueFilter(srcImage, 2);
				strId = R.string.effect_hue;
				break;
			}

			case R.id.effect_flea: {
				destImage = imgFilter.applyFleaEffect(srcImage);
				strId = R.string.effect_flea;
				break;
			}

			case R.id.effect_boost_1: {
				destImage = imgFilter.applyBoostEffect(srcImage, 1, 40);
				strId = R.string.effect_boost_1;
				break;
			}

			case R.id.effect_boost_2: {
				destImage = imgFilter.applyBoostEffect(srcImage, 2, 30);
				strId = R.string.effect_boost_2;
				break;
			}

			case R.id.effect_boost_3: {
				destImage = imgFilter.applyBoostEffect(srcImage, 3, 67);
				strId = R.string.effect_boost_3;
				break;
			}

			case R.id.effect_sepia: {
				destImage = imgFilter.applySepiaToningEffect(srcImage, 10, 1.5, 0.6, 0.12);
				strId = R.string.effect_sepia;
				break;
			}

			case R.id.effect_sepia_green: {
				destImage = imgFilter.applySepiaToningEffect(srcImage, 10, 0.88, 2.45, 1.43);
				strId = R.string.effect_sepia_green;
				break;
			}

			case R.id.effect_sepia_blue: {
				destImage = imgFilter.applySepiaToningEffect(srcImage, 10, 1.2, 0.87, 2.1);
				strId = R.string.effect_sepia_blue;
				break;
			}

			case R.id.effect_grayscale: {
				destImage = imgFilter.applyGreyscaleEffect(srcImage);
				strId = R.string.effect_grayscale;
				break;
			}

			case R.id.effect_black: {
				destImage = imgFilter.applyBlackFilter(srcImage);
				strId = R.string.effect_black;
				break;
			}

			case R.id.effect_sheding_green: {
				destImage = imgFilter.applyShadingFilter(srcImage, Color.GREEN);
				strId = R.string.effect_sheding_green;
				break;
			}

			case R.id.effect_sheding_cyan: {
				destImage = imgFilter.applyShadingFilter(srcImage, Color.CYAN);
				strId = R.string.effect_sheding_cyan;
				break;
			}

			case R.id.effect_tint: {
				destImage = imgFilter.applyTintEffect(srcImage, 100);
				strId = R.string.effect_tint;
				break;
			}

			case R.id.effect_emboss: {
				destImage = imgFilter.applyEmbossEffect(srcImage);
				strId = R.string.effect_emboss;
				break;
			}

			case R.id.effect_engrave: {
				destImage = imgFilter.applyEngraveEffect(srcImage);
				strId = R.string.effect_engrave;
				break;
			}

			case R.id.effect_mean_remove: {
				destImage = imgFilter.applyMeanRemovalEffect(srcImage);
				strId = R.string.effect_mean_remove;
				break;
			}
		}

		if (handler != null) {
			Message msg = new Message();
			// arg1 carries the fixed value 2222 and arg2 the effect's name string id, or -1 when
			// no effect matched.
			msg.arg1 = 2222;
			msg.arg2 = strId;
			handler.sendMessage(msg);
		}
		return destImage;
	}


	/**
	 * Convert the color hex string in the style data to the corresponding integer color code.
	 * @param colorStr Hex color string such like "#AARRGGBB".
	 * @return The default color (BLACK) is returned if failed to parse the string as integer color code.
	 */
	public static int parseColorHexStringToInt(String colorStr) {
		// Any failure, including null or malformed input, leaves BLACK.
		int color = Color.BLACK;
		try {
			color = Color.parseColor(colorStr);
		} catch (Exception e) {
		}
		return color;
	}


	/**
	 * Convert the int format color to a hex color string such like "#AARRGGBB".
	 * @param color can be an integer format color. or a ARGB format integer color.
	 */
	public static String convertColorIntToHexString(int color) {
		// Negative ARGB values already give 8 lowercase hex digits; shorter results are
		// left-padded with zeros. 0xFF00FF00 gives "#ff00ff00", and 0x0000FF gives "#000000ff",
		// which has alpha 0.
		String colorStr = Integer.toHexString(color);
		int len = colorStr.length();
		for (int i=len; i<8; i++) {
			colorStr = "0"+colorStr;
		}
		return "#"+colorStr;
	}


	/**
	 * Return the number of styles in the specified category found in the shared preference.
	 * If not found in the shared preference, the total number(initial number) of styles defined in the source code is returned.
	 */
	public static int getCountOfStylesInCategoryFromPref(Context context, int catNo) {
		// The default count adds 1 for every category except the trash category (cat 0).
		int n = Constant.SAMPLE_RES_IDS[catNo].length + (catNo == 0 ? 0 : 1);
		int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_COUNTS_OF_CATEGORY + catNo, n);
		return count;
	}


	/**
	 * Set the count of the styles in the category in the shared preference.
	 */
	public static void setCountOfStylesInCategoryFromPref(Context context, int catNo, int count) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		// apply writes asynchronously and does not report failure.
		e.putInt(PREF_KEY_COUNTS_OF_CATEGORY + catNo, count).apply();
	}


	/**
	 * Set the count of styles in the category and in the trash after deletion of styles from the category.
	 * @param catNo The category No that the styles were deleted from.
	 * @param deletingCount Count of styles deleted from the category.
	 * @param transferedNumToTrash Count of styles transferred to the trash.
	 */
	public static void setCountOfStylesInCategoryFromPref(Context context, int catNo, int deletingCount, int transferedNumToTrash) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		// Category 0 is the trash category.
		if (catNo == 0) {
			// For the trash, transferedNumToTrash 0 resets the count to 0 and -1 removes one. A
			// missing key reads as 1, so it becomes 0. Other values, and deletingCount, leave the
			// trash count unchanged.
			if (transferedNumToTrash == 0) {
				e.putInt(PREF_KEY_COUNTS_OF_CATEGORY + 0, 0);
			} else if (transferedNumToTrash == -1) {
				// A style was removed from the trash category.
				int n = sp.getInt(PREF_KEY_COUNTS_OF_CATEGORY + 0, 1) - 1;
				e.putInt(PREF_KEY_COUNTS_OF_CATEGORY + 0, n);
			}
		} else {
			// A missing key reads as the SAMPLE_RES_IDS-based default of
			// getCountOfStylesInCategoryFromPref. deletingCount is added as given, so its sign
			// decides the direction.
			int n = getCountOfStylesInCategoryFromPref(context, catNo);
			e.putInt(PREF_KEY_COUNTS_OF_CATEGORY + catNo, n + deletingCount);
			if (transferedNumToTrash != 0) {
				// The trash count is the stored trash value (0 if missing) plus the transferred
				// number.
				int trash = sp.getInt(PREF_KEY_COUNTS_OF_CATEGORY + 0, 0) + transferedNumToTrash;
				e.putInt(PREF_KEY_COUNTS_OF_CATEGORY + 0, trash);
			}
		}
		// Both puts land in one asynchronous write.
		e.apply();
	}


	public static void sendMessageToTab3(Context context, int msgResId, String duration, int playSoundResId) {
		// The local broadcast reaches only receivers registered in this process. This variant
		// sends a string resource id and a duration; the other sends a literal message.
		Intent intent = new Intent("SAP.RESULT");
		intent.putExtra("msgId", msgResId);
		intent.putExtra("duration", duration);
		intent.putExtra("sound", playSoundResId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	public static void sendMessageToTab3(Context context, String msg, int playSoundResId) {
		Intent intent = new Intent("SAP.RESULT");
		intent.putExtra("msg", msg);
		intent.putExtra("sound", playSoundResId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	public static String bitMapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArrayImage = baos.toByteArray();
		// NO_WRAP keeps the Base64 output on a single line.
		String encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
		return encodedImage;
	}


	public static void lockOrientation(Activity activity, boolean needToLock) {
		if (needToLock) {
			// The sensor variants still allow the 180° flip of the current orientation but block
			// switching between portrait and landscape. Any non-landscape orientation locks to
			// portrait.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			// UNSPECIFIED releases the lock and lets the system choose again.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public static void lockOrientation(Activity activity) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	public static void startWeatherBatteryAlarm(Context context) {
		// Start the services that collect weather/battery data
		Intent weatherIntent = new Intent(context, IntentServiceForWeatherData.class);
		weatherIntent.putExtra("/alarmEtcData", true);
		context.startService(weatherIntent);

		Intent batteryIntent = new Intent(context, IntentServiceForBatteryData.class);
		batteryIntent.putExtra("/alarmEtcData", true);
		context.startService(batteryIntent);

		LogUtil.LOGD(TAG, "Starting weather/battery services.");
	}

	public static void vibrate(Context context) {
		Vibrator vibrator;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A 50 ms pulse; the app needs the VIBRATE permission for this call.
		vibrator.vibrate(50L);
	}

	/**
	 * Vibrates the given number of 50 ms pulses, 100 ms apart.
	 */
	public static void vibrate(Context context, int times) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = new long[times * 2];
		for (int i = 0; i < times; i++) {
			pattern[i * 2] = i == 0 ? 0 : 100;
			pattern[i * 2 + 1] = 50;
		}
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Sends the extras to FoFoClockFaceService as a local ACTION_STATE_CHANGED broadcast.
	 */
	public static void sendStateToFaceService(Context context, Bundle extras) {
		Intent intent = new Intent(FoFoClockFaceService.ACTION_STATE_CHANGED);
		intent.putExtras(extras);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendStateToFaceService(Context context, String key, String value) {
		Bundle extras = new Bundle();
		extras.putString(key, value);
		sendStateToFaceService(context, extras);
	}

	/**
	 * Wakes the screen up for a while. The lock releases itself after the timeout; the caller may
	 * release it earlier.
	 */
	public static PowerManager.WakeLock turnOnScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		wakeLock.acquire(10000L);
		return wakeLock;
	}

	/**
	 * Shows a short toast; callable from any thread, e.g. from a service.
	 */
	public static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows a short toast with an icon of iconPx square left of the text; callable from any thread.
	 */
	public static void showToast(final Context context, final String text, final int iconRes, final int iconPx) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context appContext = context.getApplicationContext();
				TextView textView = new TextView(appContext);
				textView.setText(text);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(iconPx / 2);
				textView.setBackgroundColor(0xCC000000);
				textView.setPadding(iconPx / 4, iconPx / 4, iconPx / 4, iconPx / 4);
				Drawable icon = appContext.getResources().getDrawable(iconRes);
				icon.setBounds(0, 0, iconPx, iconPx);
				textView.setCompoundDrawables(icon, null, null, null);
				Toast toast = new Toast(appContext);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(textView);
				toast.show();
			}
		});
	}

	/**
	 * Plays R.raw.error for 0 and R.raw.successful otherwise, like MainActivity.playSound.
	 */
	public static void playSound(Context context, int soundType) {
		MediaPlayer mediaPlayer = MediaPlayer.create(context, soundType == 0 ? R.raw.error : R.raw.successful);
		// create returns null when the sound cannot be prepared.
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}
	}

	/**
	 * Draws the (nine-patch) drawable res stretched to w x h into a new bitmap.
	 */
	public static Bitmap getNinePatch(int res, int w, int h, Context context) {
		Drawable drawable = context.getResources().getDrawable(res);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Reads assets/drawable/<filename>.
	 * @return the bitmap, or null when the asset is missing
	 */
	public static Bitmap readBitmapFromAssetsDrawable(Context context, String filename) {
		try {
			InputStream is = context.getAssets().open("drawable" + File.separator + filename);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			LogUtil.LOGE(TAG, "No asset drawable/" + filename);
			return null;
		}
	}

	/**
	 * The icon as a white silhouette (its alpha kept), for ambient mode.
	 */
	public static Bitmap flattenExtensionIcon(Context context, Bitmap icon) {
		Bitmap flat = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
		new Canvas(flat).drawBitmap(icon, 0, 0, paint);
		return flat;
	}

	/**
	 * Scales the red, green and blue of argb to percent (100 keeps the colour, less darkens it).
	 */
	public static int increaseBrightness(int argb, int percent) {
		int r = Math.min(255, Color.red(argb) * percent / 100);
		int g = Math.min(255, Color.green(argb) * percent / 100);
		int b = Math.min(255, Color.blue(argb) * percent / 100);
		return Color.argb(Color.alpha(argb), r, g, b);
	}

	/**
	 * Scales the HSV value of argb to percent, keeping hue and saturation.
	 */
	public static int increaseBrightness2(int argb, int percent) {
		float[] hsv = new float[3];
		Color.colorToHSV(argb, hsv);
		hsv[2] = Math.min(1f, hsv[2] * percent / 100f);
		return Color.HSVToColor(Color.alpha(argb), hsv);
	}

}
