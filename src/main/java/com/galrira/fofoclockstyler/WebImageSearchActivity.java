/*
 * Lets the user run a Google or Bing image search in a WebView, pick an image by long-pressing it,
 * and save that image as a PNG to the file path the caller passed in, after which the activity
 * finishes. onCreate wires the views, and a touch listener marks real taps in mLinkClicked.
 * WebViewClientClass reads that flag to tell link loads from redirects and sets mBackCount, which
 * onKeyDown uses to step back past redirects. The context menu stores the tapped image URL in
 * mImageUrl, and its handler runs saveImage on a background thread, which reports back through
 * runOnUiThread.
 */
package com.galrira.fofoclockstyler;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;
import static com.galrira.fofoclockstyler.util.LogUtil.LOGE;
import static com.galrira.fofoclockstyler.util.LogUtil.makeLogTag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrira.fofoclockstyler.util.Util;

import info.hoang8f.widget.FButton;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WebImageSearchActivity extends Activity {
	private static final String TAG = makeLogTag(WebImageSearchActivity.class);

	private static final String IMAGE_KEYWORD = "keyword";

	private static final int ID_SAVEIMAGE = Menu.FIRST;

	private ImageView mWebSearchIntroImageView;

	private ImageView mLoadingImageView;

	private AnimationDrawable mLoadingAnimation;

	private EditText mKeywordEditText;

	private WebView mWebView;

	private Toast mToast;

	/**
	 * Number of history steps passed to goBackOrForward on Back; -1 means one page back, and it is
	 * reset to -1 after each use and on each tapped link.
	 */
	int mBackCount = -1;

	/**
	 * Set by the touch listener when a touch ends without moving past the threshold, and cleared
	 * by the WebView client once it has used it.
	 */
	private boolean mLinkClicked;

	/**
	 * History size recorded when a tapped link starts loading, used as the baseline for
	 * redirect-based back counts.
	 */
	int mCurrentHistorySize;

	/**
	 * Image URL from the last long-pressed image, written on the UI thread and read by the
	 * saveImage worker thread.
	 */
	private String mImageUrl;

	private String mOutputFilePath;

	private static final int GOOGLE = 1;

	private static final int BING = 2;

	private int mSearchEngine;

	private static final String KEY_SEARCH_ENGINE = "image.search.engine";

	ImageView mEngineImageView;

	private boolean mMoveOccured;

	private float mDownPosX;

	private float mDownPosY;

	private float mMoveThresholdPx;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only image hits (a plain image or an image inside a link) get the menu; for other hits
		// the menu stays empty.
		if (v instanceof WebView) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			if (null == result)
				return;
			int type = result.getType();

			if (type == WebView.HitTestResult.IMAGE_TYPE
					|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				Util.vibrate(this);
				mImageUrl = result.getExtra();
				LOGD(TAG, "jpg/png=" + mImageUrl);
				menu.setHeaderTitle(R.string.action);
				menu.add(0, ID_SAVEIMAGE, 0, R.string.crop_this_image)
						.setOnMenuItemClickListener(mMenuHandler);
			}
		}
	}

	/**
	 * Shows the loading animation, then downloads and saves off the UI thread because saveImage
	 * does network I/O; the thread ends the activity itself.
	 */
	final MenuItem.OnMenuItemClickListener mMenuHandler = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			mLoadingImageView.setVisibility(View.VISIBLE);
			mLoadingAnimation.start();
			new Thread(new Runnable() {
				public void run() {
					saveImage();
				}
			}).start();
			return true;
		}
	};

	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LOGD(TAG, "shouldOverrideUrlLoading: mLinkClicked=" + mLinkClicked);
			// A user tap starts a new page; otherwise it's a redirect, so remember
			// how many history entries back should skip.
			if (mLinkClicked) {
				mLinkClicked = false;
				mBackCount = -1;
				mCurrentHistorySize = mWebView.copyBackForwardList().getSize();
			} else {
				// Redirect case, with numbers: if the tap recorded a history size of 3 and the
				// list now holds 5 entries, mBackCount becomes 3 - 1 - 5 = -3.
				mBackCount = mCurrentHistorySize - 1
						- mWebView.copyBackForwardList().getSize();
			}
			LOGD(TAG, "shouldOverrideUrlLoading: mBackCount=" + mBackCount);
			// Loads the URL in this WebView and returns true, so links never open in another app.
			view.loadUrl(url);
			return true;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag and requestWindowFeature come before setContentView, because Android
		// rejects feature requests after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_search);

		Intent intent = getIntent();

		Uri outputUri = (Uri) intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The launching intent must carry a MediaStore.EXTRA_OUTPUT Uri; without it outputUri is
		// null and getPath throws here.
		mOutputFilePath = outputUri.getPath();
		LOGD(TAG, "mSourceUri=" + mOutputFilePath);
		// bg_type chooses the exit button color: 1 gives tab_background, 2 gives tab_block, and
		// any other value leaves the color at 0.
		int bgType = intent.getIntExtra("bg_type", 1);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The saved engine choice defaults to Google; an unknown stored value also shows the
		// Google icon and later uses the Google URL.
		mSearchEngine = prefs.getInt(KEY_SEARCH_ENGINE, GOOGLE);

		mEngineImageView = (ImageView) findViewById(R.id.engineImageView);
		int resId;
		switch (mSearchEngine) {
		case BING:
			resId = R.drawable.bing_icon;
			break;
		case GOOGLE:
		default:
			resId = R.drawable.google_icon;
			break;
		}
		mEngineImageView.setImageResource(resId);
		// Tapping the engine icon re-runs the search, but only when a keyword has been typed.
		mEngineImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strKeyword = mKeywordEditText.getText().toString();
				if (!TextUtils.isEmpty(strKeyword)) {
					mWebSearchIntroImageView.setVisibility(View.GONE);
					doSearch();
				}
			}
		});

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// This converts 20 dp to pixels. For example, a density of 2.0 gives 40 px.
		mMoveThresholdPx = 20 * displayMetrics.density;

		mWebSearchIntroImageView = (ImageView) findViewById(R.id.webSearchIntroImageView);
		mLoadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		mLoadingImageView.setBackgroundResource(R.drawable.loadings);
		mLoadingAnimation = (AnimationDrawable) mLoadingImageView
				.getBackground();

		mKeywordEditText = (EditText) findViewById(R.id.keywordEditText);

		// Restores the keyword saved by the last doSearch call, so a new session starts with the
		// previous query.
		mKeywordEditText.setText(prefs.getString(IMAGE_KEYWORD, ""));
		FButton exitButton = (FButton) findViewById(R.id.exitButton);
		int buttonColor = 0;
		switch (bgType) {
		case 1:
			buttonColor = this.getResources().getColor(
					R.color.tab_background);
			break;
		case 2:
			buttonColor = this.getResources().getColor(R.color.tab_block);
			break;
		}
		exitButton.setButtonColor(buttonColor);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		mKeywordEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@SuppressWarnings("deprecation")
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// A search starts on the keyboard's Done action or on an Enter key press,
						// counted only on its down event so it fires once.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
										.getAction() == KeyEvent.ACTION_DOWN)) {
							mWebSearchIntroImageView.setVisibility(View.GONE);
							doSearch();
							handled = true;
						}
						return handled;
					}
				});

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Makes the WebView identify itself as a desktop Chrome browser on macOS when it requests
		// search pages.
		mWebView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.93 Safari/537.36");
		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Tell taps from drags so that link loads can be told from redirects
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				switch (action) {
				// Each new touch clears the tap flag and records the start point for the drag
				// test.
				case MotionEvent.ACTION_DOWN:
					mMoveOccured = false;
					mDownPosX = ev.getX();
					mDownPosY = ev.getY();
					mLinkClicked = false;
					break;
				case MotionEvent.ACTION_MOVE:
					mLinkClicked = false;

					// A move of more than 20 dp on either axis from the down point counts as a
					// drag, so the later ACTION_UP is not taken as a tap.
					if (Math.abs(ev.getX() - mDownPosX) > mMoveThresholdPx
							|| Math.abs(ev.getY() - mDownPosY) > mMoveThresholdPx) {
						mMoveOccured = true;
					}
					break;
				case MotionEvent.ACTION_UP: {
					if (!mMoveOccured) {
						mLinkClicked = true;
						LOGD(TAG, "Got a click!");
					}
					break;
				}
				default:
					break;
				}
				// Returns false so the WebView still gets every event for scrolling, link clicks
				// and long-press menus.
				return false;
			}
		});
		registerForContextMenu(mWebView);
	}

	private void doSearch() {
		// Saves the keyword before loading, so it comes back when the activity is next created.
		String strKeyword = mKeywordEditText.getText().toString();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(IMAGE_KEYWORD, strKeyword);
		editor.apply();
		String url;
		switch (mSearchEngine) {
		case BING:
			url = BING_IMAGE_SEARCH_URL;
			break;
		case GOOGLE:
		default:
			url = GOOGLE_IMAGE_SEARCH_URL;
			break;
		}
		// Uri.encode escapes the keyword, so "red car" becomes "red%20car" at the end of the query
		// URL.
		mWebView.loadUrl(url + Uri.encode(strKeyword));

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so the results are not covered.
		imm.hideSoftInputFromWindow(mKeywordEditText.getWindowToken(), 0);
	}

	private static final String GOOGLE_IMAGE_SEARCH_URL = "http://www.google.com/search?tbm=isch&q=";

	private static final String BING_IMAGE_SEARCH_URL = "https://www.bing.com/images/search?q=";

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return super.onKeyDown(keyCode, event);

		switch (keyCode) {
		// When the WebView has history, Back moves mBackCount steps, skipping redirect pages;
		// otherwise control falls into default and the superclass handles the key.
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.canGoBack()) {
				LOGE(TAG, "goBackOrForward: mBackCount=" + mBackCount);
				mWebView.goBackOrForward(mBackCount);
				mBackCount = -1;
				return true;
			}
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void webViewGoBack() {
		mWebView.goBack();
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_web_searcht, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean engineSelected = false;
		// Only the two engine items change and save the engine; any other item leaves it as is,
		// but still refreshes the icon and can re-run the search.
		switch (id) {
		case R.id.action_use_google:
			LOGD(TAG, "google search");
			mSearchEngine = GOOGLE;
			engineSelected = true;
			break;
		case R.id.action_use_bing:
			LOGD(TAG, "bing search");
			mSearchEngine = BING;
			engineSelected = true;
			break;
		}
		int resId;
		switch (mSearchEngine) {
		case BING:
			resId = R.drawable.bing_icon;
			break;
		case GOOGLE:
		default:
			resId = R.drawable.google_icon;
			break;
		}
		mEngineImageView.setImageResource(resId);
		if (engineSelected) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(KEY_SEARCH_ENGINE, mSearchEngine);
			editor.apply();
		}
		String strKeyword = mKeywordEditText.getText().toString();
		// Re-runs the current search right away, so switching engines shows the new engine's
		// results for the same keyword.
		if (!TextUtils.isEmpty(strKeyword)) {
			doSearch();
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveImage() {

		FileOutputStream outStream = null;
		boolean isSuccess = false;
		LOGD(TAG, "Save web image as " + mOutputFilePath);
		// The input stream closes itself through try-with-resources, while the output stream is
		// closed by hand in finally.
		try (InputStream inStream = new URL(mImageUrl).openStream()) {
			Bitmap bitmapOrg = BitmapFactory.decodeStream(inStream);
			// A null bitmap means the data could not be decoded; throwing sends it down the same
			// error path as a network failure.
			if (bitmapOrg == null) {
				throw new Exception();
			}
			final int width = bitmapOrg.getWidth(), height = bitmapOrg
					.getHeight();
			// Shows the downloaded image's width and height on the UI thread before the file is
			// written.
			this.runOnUiThread(new Runnable() {
				public void run() {
					String msg = String.format(
							WebImageSearchActivity.this
									.getString(R.string.image_resolution),
							width, height);
					Toast.makeText(WebImageSearchActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			});
			outStream = new FileOutputStream(mOutputFilePath);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmapOrg.compress(Bitmap.CompressFormat.PNG, 90, outStream);
			isSuccess = true;
		} catch (Exception e) {
			LOGD(TAG, "Save image error1:" + e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Throwable t) {
					LOGD(TAG, "Save image error2:" + t);
				}
			}
		}
		if (isSuccess) {
			LOGD(TAG, "Save web success");
			// RESULT_OK is set only after a complete write; on failure no result is set here.
			setResult(RESULT_OK, new Intent());
		} else {
			LOGD(TAG, "Save web error");
		}
		final boolean isError = !isSuccess;

		this.runOnUiThread(new Runnable() {
			public void run() {
				if (isError) {
					Toast.makeText(WebImageSearchActivity.this,
							"Network error...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs on both success and failure, so any failed save also closes the search screen after
		// the toast.
		finish();
	}
}
