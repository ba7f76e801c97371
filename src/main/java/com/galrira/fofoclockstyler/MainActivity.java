/*
 * Hosts the app's five editing tabs in a ViewPager and serves as the one callback target for every
 * tab fragment and both voice dialogs. It holds the shared editing state: the opened StyleData and
 * its Background, the wearable model geometry looked up from the stored model name, and the
 * selected page and category. Fragments never talk to each other directly: a callback here finds
 * the target tab by pager position (0 category, 1 style, 2 action, 3 background, 4 block) in the
 * adapter's registry and forwards the change, skipping tabs that are not instantiated. onCreate
 * resolves the model, creates the app folders and binds to MainApplication before inflating the
 * layout and wiring the tabs. Opening a style builds the block drawables, advances the pager and
 * puts the action tab into edit state.
 */
package com.galrira.fofoclockstyler;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.adamsp.androidlicensespage.LicensesFragment;
import com.galrira.fofoclockstyler.fragment.dialog.Clock10VoiceFragment;
import com.galrira.fofoclockstyler.fragment.dialog.ClockVoiceFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab1CategoryFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab2StyleFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab3ActionFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab4BackgroundFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab5BlockFragment;
import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.view.TouchPreventView;
import com.galrira.fofoclockstyler.view.UnitBlockDrawable;
import com.galrira.fofoclockstyler.weather.settings.WeatherBatterySettingsActivity;
import com.astuetz.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Each implemented listener belongs to one tab or dialog, so every fragment casts its host to its
 * own interface and calls back into this single object. Most callbacks either read the shared
 * style state or forward to another tab through getRegisteredFragment.
 */
public class MainActivity extends FragmentActivity implements Tab1CategoryFragment.OnCategoryFragmentInteractionListener,
		Tab2StyleFragment.OnStyleCardFragmentInteractionListener,
		Tab3ActionFragment.OnActionFragmentInteractionListener,
		Tab4BackgroundFragment.OnBackgroundFragmentInteractionListener,
		Tab5BlockFragment.OnBlockFragmentInteractionListener,
		ClockVoiceFragment.OnClockVoiceFragmentInteractionListener,
		Clock10VoiceFragment.OnClock10VoiceFragmentInteractionListener {

	private static final String TAG = LogUtil.makeLogTag(MainActivity.class);

	/**
	 * Bundle key for the seven-int array from WearableModelInfo.getIntArray. onSaveInstanceState
	 * writes it and onCreate_prepareData reads it back.
	 */
	private final static String ARG_WEARABLE_MODEL = "wearable_model_info";
	/**
	 * Intent extra keys read by mMessageReceiver. Only the model string is passed on to
	 * setWearableModelInfo.
	 */
	private final static String ARG_BRAND = "Brand"; // ex) SAMSUNG, LG, Huwaei, Motorola
	private final static String ARG_MODEL = "Model"; // ex) Gear Live, LG Urbane, Huwaei Watch, Moto 360

	/**
	 * Bundle keys that pair each onSaveInstanceState put with a get in onCreate_prepareData.
	 */
	private final static String ARG_CURR_CATEGORY = "curr_cat";
	private final static String ARG_CURR_PAGE = "curr_page";
	private final static String ARG_MY_WEARABLE_MENU = "my_wearable_menu";

	/**
	 * Used here only as a default SharedPreferences key. changeNextColoredModelImage writes it and
	 * setWearableModelInfo reads it with default 0.
	 */
	public final static String ARG_MODEL_COLOR_INDEX = "key.models.color.index";

	/**
	 * Wall-clock time in ms of the last back press. It starts at 0, so the first press can never
	 * exit.
	 */
	private long mBackPressed;

    // 사용방법 다이얼로그 관련
    public final static String ARG_TIP_TAP3 = "key.usage.tab3.wearable.image";
    /**
     * Both keys serve twice: as preference keys read with default true in setWearableModelInfo,
     * and as Bundle keys in onSaveInstanceState. This file never writes them to preferences.
     */
    public final static String ARG_TIP_TAP4 = "key.usage.tab4.wearable.image";
    /**
     * When true, the tip dialog of that tab opens in onPageSelected. The setShow...Disable
     * callbacks clear them for this activity instance only.
     */
    private boolean mShowTab3TipDialog;
    private boolean mShowTab4TipDialog;

	/**
	 * Sample ids returned by SoundPool.load in onCreate_prepareData and chosen between by
	 * playSound.
	 */
	private int mSoundError;
	private int mSoundSuccessful;

	/**
	 * Read from the launching Intent under EXTRA_PEER_ID, which is null if the extra is absent,
	 * and copied to mMainApp.peerId.
	 */
	private String mPeerId;

	/**
	 * The application object. onCreate_prepareData registers this activity with it and onDestroy
	 * clears that reference again.
	 */
	private MainApplication mMainApp;
	private ViewPager mPager;
	private Toast mBackPressedToast;

	/**
	 * Stays -1 until a category tab callback sets it. It is carried across recreation through the
	 * Bundle.
	 */
	private int mSelectedCategoryId = -1;

	/**
	 * Null until a style is opened or MainApplication already holds one. While null, the getters
	 * here return null, -1 or a default, and the setters do nothing.
	 */
	private StyleData mStyleData;

	/**
	 * Index of the selected pager page. onPageSelected updates it, and changeTabColor uses it to
	 * index TAB_COLOR_RES_IDS.
	 */
	private int mCurrentPage = 0;
	/**
	 * Boxed flag. disableMyWearableMenu clears it once, and it is carried across recreation
	 * through the Bundle.
	 */
	private Boolean mMyWearableMenuEnabled = true;

	/**
	 * Cached background of the opened style. The background setters skip the model update while it
	 * is null but still refresh the tab5 preview.
	 */
	private Background mBackground;
	/**
	 * Filled by setWearableModelInfo on a fresh start, or from the Bundle on recreation. Many
	 * callers dereference it, so it must be set before the tabs call in.
	 */
	private WearableModelInfo mWearableModelInfo;
	/**
	 * Created in onCreate_prepareData with room for five simultaneous streams and released in
	 * onDestroy.
	 */
	private SoundPool mSoundPool;

	@Override
	public StyleData getOpenedStyleData() {
		return mStyleData;
	}

	@Override
	public Background getBackground() {
        LogUtil.LOGD(TAG, "getBackground()");
		// Reads the background straight from mStyleData rather than the mBackground cache. It
		// returns null when no style is open.
		Background bg = null;
		if (mStyleData != null) {
            LogUtil.LOGD(TAG, "getBackground() bitmap=" + mStyleData.getBackground().getBitmap() + ", displayBitmap=" + mStyleData.getBackground().getDisplayingBitmap());
            bg = mStyleData.getBackground();
        }
		return bg;
	}

	// ------------------------------------------------------------------------------------
	@Override
	public void setActionButtonState(int state) {
		LogUtil.LOGD(TAG, "setActionButtonState(): " + state);
		// ActionFragment
		Tab3ActionFragment tab3ActionFragment = (Tab3ActionFragment) getRegisteredFragment(2);
		// The action tab may not be instantiated yet. The state is therefore also stored in
		// mMainApp, where getTab3SetActionButtonState can read it back later.
		if (tab3ActionFragment != null) {
			tab3ActionFragment.setActionButtonState(state);
			tab3ActionFragment.updateActionButtonView(); // 자식의 버튼 상태를 보장해준다.
		}
		mMainApp.setTab3SetActionButtonState(state);
	}

	@Override
	public int getMyWearableWH() {
		// Returns the model width for both dimensions.
		// setOpenedStyleData_fillUnitBlockDrawableAndBitmapArray passes it to every
		// UnitBlockDrawable as its size.
		return mWearableModelInfo.width;
	}

	@Override
	public WearableModelInfo getMyWearableModel() {
		return mWearableModelInfo;
	}

	/**
	 * Index into the current model's SUB_MODEL_IMAGES list. setWearableModelInfo loads it from
	 * preferences and changeNextColoredModelImage advances it.
	 */
	private int mWearableColoredModelIndex = 0;

	/**
	 * Steps the color variant index and wraps it. With 3 images the index goes 0, 1, 2, 0. A model
	 * without a SUB_MODEL_IMAGES entry has no colour variants: its image stays as it is. The
	 * new index is saved under ARG_MODEL_COLOR_INDEX so setWearableModelInfo restores it on the
	 * next start.
	 */
	@Override
	public int changeNextColoredModelImage() {
		int modelNameId = mWearableModelInfo.modelStringId;
		ArrayList<Integer> arr = FlavorConstant.SUB_MODEL_IMAGES.get(modelNameId);
		if (arr == null) {
			return mWearableModelInfo.imageResId;
		}
		mWearableColoredModelIndex++;
		if (mWearableColoredModelIndex >= arr.size()) {
			mWearableColoredModelIndex = 0;
		}
		int imgResId = arr.get(mWearableColoredModelIndex);

		// ActionFragment
		Tab3ActionFragment tab3ActionFragment = (Tab3ActionFragment) getRegisteredFragment(2);
		// Only tabs that are instantiated at this moment receive the new image. The chosen index
		// is still persisted below.
		if (tab3ActionFragment != null) {
			tab3ActionFragment.changeColoredModelImage(imgResId);
		}

		// EditBackgroundFragment
		Tab4BackgroundFragment tab4BackgroundFragment = (Tab4BackgroundFragment) getRegisteredFragment(3);
		if (tab4BackgroundFragment != null) {
			tab4BackgroundFragment.changeColoredModelImage(imgResId);
		}

		// Save color model index
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefEditor = preferences.edit();

		prefEditor.putInt(ARG_MODEL_COLOR_INDEX, mWearableColoredModelIndex);
		prefEditor.apply();
		return imgResId;
	}

	@Override
	public int getModelPadding() {
		// Returns -1 when no style is open, which callers can tell apart from a real padding of 0.
		int padding = -1;
		if (mStyleData != null) {
			LogUtil.LOGE(TAG, "getModelPadding=" + mStyleData.getPadding());
			padding = mStyleData.getPadding();
		} else {
			LogUtil.LOGE(TAG, "getModelPadding(null)=0");
		}
		return padding;
	}

	@Override
	public void setModelPadding(int padding) {
		// The padding lives in the style, so calls made before a style is opened are dropped.
		if (mStyleData != null) {
			mStyleData.setPadding(padding);
		}
	}

	@Override
	public SparseArray<BitmapDrawable> getUnitBlockBitmapDrawableArray() {
		// Returns the array owned by the style, not a copy, so
		// setOpenedStyleData_fillUnitBlockDrawableAndBitmapArray fills it in place.
		if (mStyleData != null) {
			return mStyleData.getUnitBlockBitmapDrawableArray();
		} else {
			return null;
		}
	}

	/**
	 * Looks the page up in SectionsPagerAdapter's registry. It returns null before
	 * onCreate_initSlidingTabs has run or while that page's fragment is not instantiated, which is
	 * why every caller checks for null.
	 */
	private Fragment getRegisteredFragment(int pos) {
		Fragment f = null;
		if (mPager == null) {
			LogUtil.LOGD(TAG, "mPage is NULL");
		} else {
			SectionsPagerAdapter adapter = (SectionsPagerAdapter) mPager.getAdapter();
			LogUtil.LOGD(TAG, "getRegisteredFragment(): " + pos);
			f = adapter.getRegisteredFragment(pos);
		}
		return f;
	}

	@Override
	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public int getSelectedCategoryId() {
		return mSelectedCategoryId;
	}

	@Override
	public void setSelectedCategoryId(int categoryId) {
		mSelectedCategoryId = categoryId;
	}

	@Override
	public void gotoNextTab() {
		// Wraps after the last tab: with five colours, page 4 goes to 0. The wrap relies on
		// TAB_COLOR_RES_IDS having one entry per tab.
		int n = mPager.getCurrentItem();
		n++;
		if (n == Constant.TAB_COLOR_RES_IDS.length) {
			n = 0;
		}
		LogUtil.LOGD(TAG, "페이지 이동: tab" + (n + 1));
		// Before the pager lands on tab3 or tab4, that tab's overlay is switched off so its
		// controls accept input. For example, from page 1 n becomes 2, the action overlay is
		// removed, and the pager scrolls with animation.
		switch (n) {
			case 2: {
				Tab3ActionFragment tab3ActionFragment = (Tab3ActionFragment) getRegisteredFragment(2);
				if (tab3ActionFragment != null) {
					tab3ActionFragment.toggleOverlay(false);
				}
				break;
			}
			case 3: {
				Tab4BackgroundFragment tab4BackgroundFragment = (Tab4BackgroundFragment) getRegisteredFragment(3);
				if (tab4BackgroundFragment != null) {
					tab4BackgroundFragment.toggleOverlay(false);
				}
				break;
			}
		}
		mPager.setCurrentItem(n, true);
	}

	@Override
	public void restartStyleLoader() {
		Tab2StyleFragment tab2StyleFragment = ((Tab2StyleFragment) getRegisteredFragment(1));
		// Advances to the next tab only when the style tab reports that its loader was restarted.
		// Nothing happens if that tab is not instantiated.
		if (tab2StyleFragment != null) {
			boolean result = tab2StyleFragment.restartLoaderWithCategoryChanged();
            if (result) gotoNextTab();
		}
	}

	@Override
	public boolean getUnderCreatingDB() {
		return ((MainApplication) getApplication()).getUnderCreatingDB();
	}

	@Override
	public int getActionButtonState(String tag) {
		LogUtil.LOGD(TAG, "getActionButtonState() called from: " + tag);
		Tab3ActionFragment tab3ActionFragment = (Tab3ActionFragment) getRegisteredFragment(2);
		// Defaults to 1 when the action tab is not instantiated. The caller tag is used only for
		// the log.
		int state = 1;
		if (tab3ActionFragment != null) {
			LogUtil.LOGE(TAG, "get from tab3.........");
			state = tab3ActionFragment.getActionButtonState();
		} else {
			LogUtil.LOGD(TAG, "tab3ActionFragment is NULL");
		}
		return state;
	}

	@Override
	public void disableMyWearableMenu() {
		// Only the first call invalidates the options menu, so repeated calls cost nothing.
		if (mMyWearableMenuEnabled) {
			mMyWearableMenuEnabled = false;
			invalidateOptionsMenu();
		}
	}

	@Override
	public void invalidateCountOfStyle(int categoryId, int filteredCount, int removedCnt) {
		Tab1CategoryFragment tab1CategoryFragment = (Tab1CategoryFragment) getRegisteredFragment(0);
		if (tab1CategoryFragment != null) {
			tab1CategoryFragment.invalidateCountOfStyle(categoryId, filteredCount, removedCnt);
		}
	}

	@Override
	public void setOpenedStyleData(StyleData styleData) {
        LogUtil.LOGD(TAG, "setOpenedStyleData()");
		mStyleData = styleData;

		// On rectangular models the padding is forced to 0 before the style is shared with
		// mMainApp. Both therefore hold the zero padding.
		if (mWearableModelInfo.shapeType == WearableModelInfo.SHAPE_RECT && mStyleData != null) {
			mStyleData.setPadding(0);
		}

		mMainApp.setStyleData(styleData);

		// A null style clears mStyleData and the application copy but leaves mBackground and the
		// block arrays as they were.
		if (mStyleData != null) {
			mBackground = mStyleData.getBackground();
			LogUtil.LOGD(TAG, "setOpenedStyleData: mStyleData.getBackground.getBitmap="+mBackground.getBitmap()
					+ ", color=" + mBackground.getColor()
					+ ", alpha=" + mBackground.getAlpha()
					+ ", displayBitmap=" + mBackground.getDisplayingBitmap()
					+ ", padding=" + mStyleData.getPadding());

			// Builds the block drawables before the tab change and before the action tab is
			// updated, so both see them in place.
			setOpenedStyleData_fillUnitBlockDrawableAndBitmapArray(); // tab5 - EditBlock을 위한 Bitmap Drawable을 생성한다.

			gotoNextTab();

			Tab3ActionFragment tab3ActionFragment = (Tab3ActionFragment) getRegisteredFragment(2);
			if (tab3ActionFragment != null) {
				// Passes the style's padding after any rectangular-model reset above, so the
				// action tab shows the value that is actually stored.
				tab3ActionFragment.gotoEditStateAfterSaveOrLoad();
				tab3ActionFragment.setPadding(mStyleData.getPadding());
			}
		}
	}
	private void setOpenedStyleData_fillUnitBlockDrawableAndBitmapArray() {
		// Tab 5 를 위한 정보
		LogUtil.LOGD(TAG, "블럭 데이터를 이용해 UnitBlock Drawable 배열 생성 시작");
		// Requires an opened style. Both arrays are cleared first, so drawables from a previously
		// opened style never remain.
		int n = mStyleData.getBlocks().size();
		SparseArray<UnitBlockDrawable> unitBlockDrawableArray = this.getUnitBlockDrawableArray();
		SparseArray<BitmapDrawable> unitBlockBitmapDrawableArray = this.getUnitBlockBitmapDrawableArray();

		unitBlockDrawableArray.clear();
		unitBlockBitmapDrawableArray.clear();
		// Block names come from RULES[0] for the style's category, and the i-th block uses the
		// i-th name as its key. For example, a category row {7, 9, 4} with three blocks gives keys
		// 7, 9 and 4. The row must hold at least as many names as the style has blocks.
		int[] blockNames = Constant.RULES[0][mStyleData.getCategoryId()];
		int wh = getMyWearableWH();
		for(int i=0; i<n; i++) {
			int blockName = blockNames[i];
			// Each drawable is built at the model width, and the tab5 bitmap array is filled from
			// that same drawable.
			UnitBlockDrawable ubd = new UnitBlockDrawable(getBaseContext(), blockName, mStyleData, wh);
			unitBlockDrawableArray.put(blockName, ubd);
			unitBlockBitmapDrawableArray.put(blockName, ubd.getBitmapDrawable());
		}
		LogUtil.LOGD(TAG, "블럭 데이터를 이용해 UnitBlock Drawable 배열 생성 끝");
	}

	@Override
	public void disableBlackHole() {
		// Calls disable_touch(false), the counterpart of the true call in process_transfer. It is
		// a no-op if the view is not set.
		if (mBlackHole != null) {
			mBlackHole.disable_touch(false);
		}
	}

	@Override
	public void process_transfer() {
		// Input is blocked through mBlackHole before the transfer starts. disableBlackHole is the
		// call that lifts the block afterwards.
		mBlackHole.disable_touch(true);
		mMainApp.processTransfer();
	}

	@Override
	public int getOpenedStyleId() {
		// Returns -1 when no style is open.
		return ((mStyleData != null) ? mStyleData.getStyleId() : -1);
	}

	@Override
	public int[][] getRule() {
		// Returns the RULES row of the opened style's category, or null when no style is open.
		return (mStyleData == null ? null : Constant.RULES[mStyleData.getCategoryId()]);
	}

	@Override
	public void enableEditingTabs(boolean enabled) {
		LogUtil.LOGD(TAG, "enableEditingTabs");
		// The overlays are shown when editing is disabled and hidden when it is enabled.
		Tab4BackgroundFragment tab4BackgroundFragment = (Tab4BackgroundFragment) getRegisteredFragment(3);
		if (tab4BackgroundFragment != null) {
			tab4BackgroundFragment.toggleOverlay(!enabled);
		}

		Tab5BlockFragment tab5BlockFragment = (Tab5BlockFragment) getRegisteredFragment(4);
		if (tab5BlockFragment != null) {
			tab5BlockFragment.toggleOverlay(!enabled);
		} else {
			// When tab5 is not instantiated, the wanted overlay state is parked in mMainApp.
			// getTab5ToggleBlockOverlay hands it to the tab once.
			mMainApp.setTab5ToggleOverlay(!enabled);
		}
	}

	@Override
	public int getTab3SetActionButtonState() {
		return mMainApp.getTab3SetActionButtonState();
	}

	@Override
	public void overwriteOpenedStyle() {
		LogUtil.LOGD(TAG, "overwriteOpenedStyleToDB()");
		Tab2StyleFragment tab2StyleFragment = (Tab2StyleFragment) getRegisteredFragment(1);
		// Saving is done by the style tab. Nothing is saved if that tab is not instantiated.
		if (tab2StyleFragment != null) {
			tab2StyleFragment.overwriteOpenedStyle();
		}
	}

	@Override
	public void saveOpenedStyleAsNew() {
		LogUtil.LOGD(TAG, "saveOpenedStyleAsNew()");
		Tab2StyleFragment tab2StyleFragment = (Tab2StyleFragment) getRegisteredFragment(1);
		if (tab2StyleFragment != null) {
			tab2StyleFragment.saveOpenedStyleAsNew();
		}
	}

	@Override
	public void setBgBitmapAlpha(int progress) {
		// Any negative progress, for example -1, leaves the alpha unchanged but still refreshes
		// the tab5 preview below.
		if (progress > -1 && mBackground != null) {
			mBackground.setAlpha(progress);
		}

		LogUtil.LOGD(TAG, "setBgBitmapAlpha() " + progress);

		Tab5BlockFragment tab5BlockFragment = (Tab5BlockFragment) getRegisteredFragment(4);
		if (tab5BlockFragment != null) {
			tab5BlockFragment.updatePreviewBackground();
		}
	}

	@Override
	public void setBgFilteredBitmap(Bitmap bm) {
		if (bm != null) {
			LogUtil.LOGD(TAG, "setBgFilteredBitmap(): width=" + bm.getWidth() + ", height=" + bm.getHeight() + ", bm=" + bm);
		} else {
			LogUtil.LOGD(TAG, "setBgFilteredBitmap, bm is NULL");
		}

		// A null bitmap is passed on unchanged, so the background's filtered bitmap is cleared.
		if (mBackground != null) {
			mBackground.setFilteredBitmap(bm);
		}

		Tab5BlockFragment tab5BlockFragment = (Tab5BlockFragment) getRegisteredFragment(4);
		if (tab5BlockFragment != null) {
			tab5BlockFragment.updatePreviewBackground();
		}
	}

	@Override
	public void setBgColor(int bgColor) {
		if (mBackground != null) {
			mBackground.setColor(bgColor);
		}

		Tab5BlockFragment tab5BlockFragment = (Tab5BlockFragment) getRegisteredFragment(4);
		if (tab5BlockFragment != null) {
			LogUtil.LOGD(TAG, "setBgColor() " + bgColor);
			tab5BlockFragment.updatePreviewBackground();
		} else {
			LogUtil.LOGD(TAG, "setBgColor(): tab5BlockFragment is null");
		}
	}

	@Override
	public Boolean getTab5ToggleBlockOverlay() {
		// Read-once handoff: the pending value is returned and reset to null, so a second call
		// returns null until enableEditingTabs parks a new value.
		Boolean showOverlay = mMainApp.getTab5ToggleBlockOverlay();
		mMainApp.setTab5ToggleOverlay(null);
		return showOverlay;
	}

	@Override
	public SparseArray<UnitBlockDrawable> getUnitBlockDrawableArray() {
		// Returns null when no style is open, and the style's own array otherwise.
		if (mStyleData != null) {
			return mStyleData.getUnitBlockDrawableArray();
		} else {
			return null;
		}
	}

	@Override
	public void processBitmapAfterCrop(int uploadType, Bitmap bm) {
		// bm must not be null, because this log line reads its width and height.
		LogUtil.LOGD(TAG, "processBitmapAfterCrop: width=" + bm.getWidth() + ", height=" + bm.getHeight() + ", bm=" + bm);

		// Type 1 stores the crop as both the original and the filtered background bitmap, which
		// drops any earlier filter. Type 2 hands it to the block tab. Every other value is
		// ignored.
		switch(uploadType) {
			case 1:
				// Save Bitmap
				if (mBackground != null) {
					mBackground.setBitmap(bm);
					mBackground.setFilteredBitmap(bm);
				}
				break;
			case 2:
				Tab5BlockFragment tab5BlockFragment = (Tab5BlockFragment) getRegisteredFragment(4);
				if (tab5BlockFragment != null) {
					tab5BlockFragment.updateBitmapOfUnitBlock(bm);
				}
				break;
		}
	}


	// 사용자가 탭을 빨리 이동하는 경우 등에 모든 사용자 입력을 차단한다.
	private TouchPreventView mBlackHole;

	// ------------------------------------------------------------------------------------
	// Button 상태 관리 onClick(View v)
	// ------------------------------------------------------------------------------------
	public void onClick(View v) {
		// Each overlay id shows a toast that tells the user why that page is blocked. The current
		// page is passed on to Util.toast. Clicks on any other view are ignored.
		switch (v.getId()) {
			case R.id.overlay_category:
			case R.id.overlay_style:
				Util.toast(this, R.string.under_creating_db, mCurrentPage);
				break;

			case R.id.overlay_action:
				Util.toast(this, R.string.first_select_style, mCurrentPage);
				break;

			case R.id.overlay_background:
				Util.toast(this, R.string.first_tap_edit_button, mCurrentPage);
				break;

			case R.id.overlay_block:
				Util.toast(this, R.string.first_tap_edit_button, mCurrentPage);
				break;
		}
	}

	/**
	 * Toggles the action overlays of the category and style tabs. Tabs that are not instantiated
	 * are skipped.
	 */
	public void blockDuringCreatingDB(boolean blocking) {
		Tab1CategoryFragment tab1CategoryFragment = (Tab1CategoryFragment) getRegisteredFragment(0);
		if (tab1CategoryFragment != null) {
			tab1CategoryFragment.toggleActionOverlay(blocking);
		}

		Tab2StyleFragment tab2StyleFragment = (Tab2StyleFragment) getRegisteredFragment(1);
		if (tab2StyleFragment != null) {
			tab2StyleFragment.toggleActionOverlay(blocking);
		}
	}

	// ------------------------------------------------------------------------------------
	private void changeTabColor(PagerSlidingTabStrip tabs) {
		// mCurrentPage must be a valid index into TAB_COLOR_RES_IDS when this runs.
		final int newColor = getResources().getColor(Constant.TAB_COLOR_RES_IDS[mCurrentPage]);
		tabs.setIndicatorColor(newColor);

		// Below Honeycomb only the strip indicator changes colour, and the action bar background
		// is left alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Drawable colorDrawable = new ColorDrawable(newColor);

			Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
			LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

			// The first call has no previous drawable, so the layered colour is applied directly.
			// Later calls cross-fade from the previous drawable over 200 ms.
			if (mOldTabBackgroundDrawable == null) {
				// Below API 17 the drawable gets mDrawableCallback instead of being set directly.
				// The callback's invalidateDrawable then installs it as the action bar background.
				if (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
					ld.setCallback(mDrawableCallback);
				} else {
					if (getActionBar() != null) {
						getActionBar().setBackgroundDrawable(ld);
					}
				}
			} else {
				TransitionDrawable td = new TransitionDrawable(
						new Drawable[]{
								mOldTabBackgroundDrawable,
								ld
						}
				);

				if (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
					td.setCallback(mDrawableCallback);
				} else {
					ActionBar actionBar = getActionBar();
					if (actionBar != null) {
						actionBar.setBackgroundDrawable(td);
					}
				}
				//
				// This duration only takes effect if you use the TransitionDrawable for the background of the View.
				//
				td.startTransition(200);
			}

			// Stores the plain layered drawable, not the TransitionDrawable. The next transition
			// then starts from a single layer instead of nesting transitions.
			mOldTabBackgroundDrawable = ld;

			// Toggle the title so the ActionBar applies the new background drawable.
			ActionBar ab = getActionBar();
			if (ab != null) {
				ab.setDisplayShowTitleEnabled(false);
				ab.setDisplayShowTitleEnabled(true);
			}
		}
	}

	/**
	 * Sends drawable invalidation to the action bar background and schedules animation frames on a
	 * Handler. The Handler is created at field initialisation on the thread that builds the
	 * activity.
	 */
	private final Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		private final Handler colorTabHandler = new Handler();

		@Override
		public void invalidateDrawable(Drawable who) {
			ActionBar ab = getActionBar();
			if (ab != null) {
				ab.setBackgroundDrawable(who);
			}
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			colorTabHandler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			colorTabHandler.removeCallbacks(what);
		}
	};
	/**
	 * Last applied layered tab colour. It is null until the first changeTabColor call.
	 */
	private Drawable mOldTabBackgroundDrawable = null;
	// ------------------------------------------------------------------------------

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mMessageReceiver);
			// The receiver has already unregistered itself above, so it handles one broadcast per
			// registration. The model name re-resolves mWearableModelInfo.
			String brand = intent.getStringExtra(ARG_BRAND);
			String model = intent.getStringExtra(ARG_MODEL);
			setWearableModelInfo(model);
		}
	};

	/**
	 * Linear search of ALL_WEARABLE_MODELS for the row whose name string equals the model name. An
	 * unknown name falls back to the last row.
	 */
	private void setWearableModelInfo(String model) {
		// ----------------------------------------------------------------------------------------
		// 모델에 따른 너비 및 이미지 정보를 찾는다.
		//
		boolean isFound = false;
		int[] currentWearableModelInfo = null;

		int[][] models = FlavorConstant.ALL_WEARABLE_MODELS;

		for (int[] arr : models) {
			//arr[0] = 문자열
			String name = getString(arr[0]);
			// Rows of any other length are skipped, because the WearableModelInfo constructor
			// reads exactly indices 0 to 6.
			if (arr.length == 7 && name.equals(model)) {
				currentWearableModelInfo = arr;
				isFound = true;
				break;
			}
		}

		if (isFound == false) {
			currentWearableModelInfo = models[models.length - 1];
		}

		mWearableModelInfo = new WearableModelInfo(currentWearableModelInfo);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//
		// Load color model index
		//
		mWearableColoredModelIndex = preferences.getInt(ARG_MODEL_COLOR_INDEX, 0);

		//
		// (1) 원의 색상이 다른 워치의 이미지중에서 현재 모델이 하나라도 있는지 확인한다.
		// (2) 색상이 복수인 모델은 현재색상 인덱스를 이용해 이미지값을 최신화 시킨다.
		//

		ArrayList<Integer> arr = FlavorConstant.SUB_MODEL_IMAGES.get(mWearableModelInfo.modelStringId);
		if (arr != null) {
			try {
				// A saved index that is out of range throws and is caught, leaving the row's
				// default image. For example, a saved index 2 on a two-image model keeps the
				// default. The next changeNextColoredModelImage then steps 2 to 3, finds it not
				// below 2 and wraps to 0.
				mWearableModelInfo.imageResId = arr.get(mWearableColoredModelIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Both tip flags default to true, so each tip shows until cleared.
        mShowTab3TipDialog = preferences.getBoolean(ARG_TIP_TAP3, true);
        mShowTab4TipDialog = preferences.getBoolean(ARG_TIP_TAP4, true);

		LogUtil.LOGD(TAG, "Received model name=" + model);
		LogUtil.LOGD(TAG, "Model's width=" + mWearableModelInfo.width);
	}

    @Override
    public void setShowTab3TipDialogDisable() {
        mShowTab3TipDialog = false;
    }

    @Override
    public void setShowTab4TipDialogDisable() {
        mShowTab4TipDialog = false;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.LOGD(TAG, "onCreate: savedInstanceState is " + savedInstanceState);

		// The model is resolved from preferences only on a fresh start. On recreation,
		// onCreate_prepareData restores it from the Bundle instead.
		if (savedInstanceState == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String model = settings.getString("model", "");
			if (TextUtils.isEmpty(model)) {
				LogUtil.LOGD(TAG, "model is empty, finishing...");
			}

			// 워치 정보 수신
			LogUtil.LOGD(TAG, "MainActivity received: " + model);
			setWearableModelInfo(model);
		}

		mPeerId = getIntent().getStringExtra(EXTRA_PEER_ID);
		LogUtil.LOGD(TAG, "mPeerId=" + mPeerId);

		// The folder check and data preparation run before super.onCreate, so this activity is
		// registered with mMainApp even on the early-finish path below.
		onCreate_checkFoFoClockFolder(); // 없으면 생성한다.

		onCreate_prepareData(savedInstanceState);


		// Hides the status bar for this window.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		// launcher(MANIFEST에서 설정한 기본 실행화면을 의미함)가 아닌데 보여지려고 하면 바로 닫아버린다.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action != null && action.equals(Intent.ACTION_MAIN)) {
				// super.onCreate must be called before returning, even when finishing. An Activity
				// that skips it fails with SuperNotCalledException.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// Prevent user touch activity
		mBlackHole = (TouchPreventView) findViewById(R.id.black_hole);

		//
		// 슬라이딩되는 상단의 Tab Menu 초기화
		//
		onCreate_initSlidingTabs();
	}

	private void onCreate_prepareData(Bundle savedInstanceState) {
		// The application context is the MainApplication instance. This cast is how the activity
		// reaches the shared state.
		mMainApp = (MainApplication) getApplicationContext().getApplicationContext();

		mMainApp.setMainActivityState(true);
		mMainApp.setMainActivity(this);
		mMainApp.peerId = mPeerId;

		// Reuses a style already held by the application, so an open style survives recreation of
		// the activity.
		if (mStyleData == null) {
			mStyleData = mMainApp.getStyleData();
		}

		if (mStyleData != null && mBackground == null) {
			mBackground = mStyleData.getBackground();
		}

		if (savedInstanceState != null) { // 화면 회전 등으로 새로 할당받은 경우
			LogUtil.LOGD(TAG, "savedInstanceState is not NULL onCreate()");
			mCurrentPage = savedInstanceState.getInt(ARG_CURR_PAGE, 0);
			// getInt and getBoolean without a default return 0 and false for missing keys.
			// onSaveInstanceState always writes all of them.
			mSelectedCategoryId = savedInstanceState.getInt(ARG_CURR_CATEGORY);
			mMyWearableMenuEnabled = savedInstanceState.getBoolean(ARG_MY_WEARABLE_MENU);

            mShowTab3TipDialog = savedInstanceState.getBoolean(ARG_TIP_TAP3);
            mShowTab4TipDialog = savedInstanceState.getBoolean(ARG_TIP_TAP4);

			int[] arr = savedInstanceState.getIntArray(ARG_WEARABLE_MODEL);
			// The array is always present in a Bundle written by onSaveInstanceState here. Without
			// it the constructor would fail on a null array.
			mWearableModelInfo = new WearableModelInfo(arr);
		}

		// Loading is asynchronous, so a playSound call made before loading finishes may produce no
		// sound.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundSuccessful = mSoundPool.load(this.getApplicationContext(), R.raw.successful, 1);
		mSoundError = mSoundPool.load(this.getApplicationContext(), R.raw.error, 1);
	}


    @Override
    public void playSound(int errorType) {
        // An errorType of 0 plays the error sample, and any other value plays the success sample.
        // Both channels use half volume, with priority 0, no loop and normal rate.
        mSoundPool.play(errorType==0?mSoundError:mSoundSuccessful, 0.5f, 0.5f, 0, 0, 1);
    }

	private void onCreate_checkFoFoClockFolder() {
		File rootDir = new File(Constant.APP_ROOT_PATH);
		// Creates the root folder when it is missing or is a file. A .nomedia file is added only
		// when the root is newly created, and any failure shows a toast and calls finish().
		if (!rootDir.exists() || rootDir.isFile()) {
			boolean result = rootDir.mkdirs();
			if (result == false) { // 실패한 경우 메인으로 돌아가 에러메시지를 보여주고 디렉토리가 정상생성되기 전까지는 종료하도록 한다.
				LogUtil.LOGE(TAG, "FoFoClock folder creation failed.");
				Toast.makeText(getBaseContext(), getString(R.string.folder_creation_failed), Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else {
				LogUtil.LOGD(TAG, Constant.APP_ROOT_PATH + " is created.");
				File noMediaFile = new File(rootDir, ".nomedia");
				try {
					// createNewFile returns false when the file already exists, and that result is
					// treated as a failure as well.
					if (!noMediaFile.createNewFile()) {
						throw new IOException("");
					}
				} catch (IOException e) {
					LogUtil.LOGE(TAG, "File .nomedia creation failed:" + e.toString());
					Toast.makeText(getBaseContext(), getString(R.string.nomedia_creation_failed), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
		}

		LogUtil.LOGD(TAG, ".nomedia is created.---------------------------");
		// The DCIM and wav subfolders are checked on every start, whether or not the root folder
		// already existed.
		File dcimDir = new File(Constant.APP_ROOT_PATH, "DCIM");
		if (!dcimDir.exists() || dcimDir.isFile()) {
			boolean result = dcimDir.mkdirs();
			if (result == false) { // 실패한 경우 메인으로 돌아가 에러메시지를 보여주고 디렉토리가 정상생성되기 전까지는 종료하도록 한다.
				LogUtil.LOGE(TAG, "Failed to create directory: " + dcimDir.toString());
				Toast.makeText(getBaseContext(), getString(R.string.failed_to_create_dir), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		File wavDir = new File(Constant.APP_ROOT_PATH, "wav");
		if (!wavDir.exists() || wavDir.isFile()) {
			boolean result = wavDir.mkdirs();
			if (result == false) {
				LogUtil.LOGE(TAG, "Failed to create directory: " + wavDir.toString());
				Toast.makeText(getBaseContext(), getString(R.string.failed_to_create_tmp_dir), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
	}

	private void onCreate_initSlidingTabs() {
		LogUtil.LOGD(TAG, "onCreate_initSlidingTabs");
		// Sliding Tabs - Start
		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Colours the strip for mCurrentPage before the pager exists, so a restored page gets its
		// own colour at once.
		changeTabColor(tabs); // default

		mPager = (ViewPager) findViewById(R.id.pager);
		// page background 리소스를 ViewPager에 지정하여 자식들은 transparent가 정상작동한다.
		mPager.setBackgroundColor(getResources().getColor(R.color.page_background));
		SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);


		// Converts 4 dp to pixels. For example, at density 2.0 the margin is 8 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mPager.setPageMargin(pageMargin);

		tabs.setViewPager(mPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// mCurrentPage must be updated before changeTabColor, because that method reads
				// it.
				mCurrentPage = position;
				changeTabColor(tabs);

                switch (position) {
                    case 2:
                        Tab3ActionFragment tab3ActionFragment = (Tab3ActionFragment) getRegisteredFragment(2);
                        if (tab3ActionFragment != null) {
                            // Refreshes the action tab's watch preview from the current style and
                            // background every time the page is selected.
                            tab3ActionFragment.updateBackgroundAndTimeBlocksOfWearableView();
                            tab3ActionFragment.updateActionButtonView();
                            LogUtil.LOGD(TAG, "액션 탭으로 이동: mShowTab3TipDialog=" + mShowTab3TipDialog);
                            // The tip dialog opens on every visit until setShowTab3TipDialogDisable
                            // clears the flag.
                            if (mShowTab3TipDialog) {
                                tab3ActionFragment.openTipDialog(position);
                            }
                        }
                        break;

                    case 3:
                        LogUtil.LOGD(TAG, "액션 탭으로 이동: mShowTab4TipDialog=" + mShowTab4TipDialog);
                        // The fragment is looked up only while the tip flag is set.
                        if (mShowTab4TipDialog) {
                            Tab4BackgroundFragment tab4BackgroundFragment = (Tab4BackgroundFragment) getRegisteredFragment(3);
                            if (tab4BackgroundFragment != null) {
                                tab4BackgroundFragment.openTipDialog(position);
                            }
                        }
                        break;

                    case 4:
                        LogUtil.LOGD(TAG, "onPageSelected() " + position);
                        Tab5BlockFragment tab5BlockFragment = (Tab5BlockFragment) getRegisteredFragment(4);
                        if (tab5BlockFragment != null) {
                            // Updates the block tab's editing controls each time its page is
                            // selected.
                            tab5BlockFragment.updateEditingUIsViewState();
                        }
                        break;
                }

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.LOGD(TAG, "onDestroy()");
		// Drops the application's reference to this activity. Releasing the SoundPool invalidates
		// mSoundError and mSoundSuccessful.
		mMainApp.setMainActivity(null);
		mSoundPool.release();
	}

	@Override
	public void onBackPressed() {
		LogUtil.LOGD(TAG, "onBackPressed()");

		// Two presses within 2000 ms exit. Every press resets the timestamp. Presses at 0 and 1500
		// ms exit; presses at 0 and 2500 ms only show the toast again. Each instance keeps its own
		// timestamp, so the first press in a new instance only warns.
		if (System.currentTimeMillis() < mBackPressed + (2000)) {
			LogUtil.LOGD(TAG, "onBackPressed(2)");
			super.onBackPressed();

			// The toast is always set here, because the very first press compares against
			// mBackPressed of 0 and so always takes the else branch.
			mBackPressedToast.cancel();

			mMainApp.setMainActivityState(false);
			finish();
		} else {
			mBackPressedToast = Util.toast(this, R.string.press_once_again, mCurrentPage, Gravity.BOTTOM);
		}
		mBackPressed = System.currentTimeMillis();
	}


	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LOGD(TAG, "onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.LOGD(TAG, "onStop()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.LOGD(TAG, "onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.LOGD(TAG, "onStart()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.LOGD(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// Every value written here is read back in onCreate_prepareData. mWearableModelInfo must
		// not be null at this point.
		outState.putInt(ARG_CURR_PAGE, mCurrentPage);
		outState.putInt(ARG_CURR_CATEGORY, mSelectedCategoryId);
		outState.putBoolean(ARG_MY_WEARABLE_MENU, mMyWearableMenuEnabled);

        outState.putBoolean(ARG_TIP_TAP3, mShowTab3TipDialog);
        outState.putBoolean(ARG_TIP_TAP4, mShowTab4TipDialog);

		outState.putIntArray(ARG_WEARABLE_MODEL, mWearableModelInfo.getIntArray());
	}


	/**
	 * Intent extra key for the peer id read in onCreate.
	 */
	private final static String EXTRA_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

	/**
	 * Seven-int row layout: [0] name string resource, [1] image resource, [2] shape, [3] width,
	 * [4] height, [5] left and [6] top. getIntArray is the exact inverse, which lets the model
	 * round-trip through a Bundle. imageResId is the only mutable field, because colour variants
	 * replace it.
	 */
	public static class WearableModelInfo {
		public final int modelStringId;
		public int imageResId;
		public final int shapeType;
		public final int width;
		public final int height;
		public final int left;
		public final int top;

		/**
		 * setOpenedStyleData compares shapeType with SHAPE_RECT.
		 */
		public static final int SHAPE_ROUND	= 0;
		public static final int SHAPE_RECT	= 4;

		public WearableModelInfo(int[] currentWearableModelInfo) {
			this.modelStringId = currentWearableModelInfo[0];
			this.imageResId = currentWearableModelInfo[1];
			this.shapeType = currentWearableModelInfo[2];
			this.width = currentWearableModelInfo[3];
			this.height = currentWearableModelInfo[4];
			this.left = currentWearableModelInfo[5];
			this.top = currentWearableModelInfo[6];
		}

		/**
		 * Keeps the constructor's index order, so new WearableModelInfo(info.getIntArray())
		 * rebuilds the same values.
		 */
		public int[] getIntArray() {
			int [] arr = new int[7];
			arr[0] = this.modelStringId;
			arr[1] = this.imageResId;
			arr[2] = this.shapeType;
			arr[3] = this.width;
			arr[4] = this.height;
			arr[5] = this.left;
			arr[6] = this.top;
			return arr;
		}
	}


	// ------------------------------------------------------------------------------------------------------
	// Action Bar Menu
	// ------------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The weather item starts an activity and the voice items show dialogs with no tag. The
		// licenses item returns true at once, and every other id falls through to super.
		switch (id) {
			case R.id.action_weather: {
				Intent intent = new Intent(this, WeatherBatterySettingsActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.action_tts_clock_voice:
				ClockVoiceFragment clockVoiceFragment = ClockVoiceFragment.newInstance();
				clockVoiceFragment.show(getSupportFragmentManager(), null);
				break;

			case R.id.action_tts_clock_10_voice:
				Clock10VoiceFragment clock10VoiceFragment = Clock10VoiceFragment.newInstance();
				clock10VoiceFragment.show(getSupportFragmentManager(), null);
				break;
			case R.id.action_3dots:
				LicensesFragment.displayLicensesFragment(getSupportFragmentManager());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ------------------------------------------------------------------------------------------------------
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps pager position to live fragment. It is filled in instantiateItem, which also
		 * returns fragments the FragmentManager restores after recreation, so lookups still work
		 * after rotation. destroyItem removes entries.
		 */
		final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			LogUtil.LOGD(TAG, "SectionsPagerAdapter: is newly created: size=" + registeredFragments.size());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LogUtil.LOGD(TAG, "SectionsPagerAdapter.instantiateItem: tab" + (position + 1));
			// super returns the existing fragment if the FragmentManager already has one for this
			// position, and calls getItem otherwise.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LogUtil.LOGD(TAG, "SectionsPagerAdapter: destroyItem() " + position);
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getRegisteredFragment(int position) {
			LogUtil.LOGD(TAG, "SectionsPagerAdapter.getRegisteredFragment()" + position + ", " + registeredFragments.get(position));
			return registeredFragments.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			// Runs only when no fragment exists yet for the position. Positions outside 0 to 4
			// yield null.
			LogUtil.LOGD(TAG, "SectionsPagerAdapter: getItem() " + position);
			Fragment f = null;
			switch (position) {
				case 0:
					f = Tab1CategoryFragment.newInstance();
					break;

				case 1:
					f = Tab2StyleFragment.newInstance();
					break;

				case 2:
					f = Tab3ActionFragment.newInstance();
					break;

				case 3:
					f = Tab4BackgroundFragment.newInstance();
					break;

				case 4:
					f = Tab5BlockFragment.newInstance();
					break;
			}

			return f;
		}

		@Override
		public int getCount() {
			// The tab count comes from TAB_TITLES. It must match the cases in getItem and the
			// length of TAB_COLOR_RES_IDS used by gotoNextTab.
			return Constant.TAB_TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			LogUtil.LOGD(TAG, "getPageTitle(): position=" + position);
			return getString(Constant.TAB_TITLES[position]);
		}
	}
}
