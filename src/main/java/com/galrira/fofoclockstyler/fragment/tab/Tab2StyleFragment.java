/*
 * Lists the saved clock styles from a content provider as expandable cards, filtered by the
 * category the host activity reports, and carries out each card's popup-menu actions: load, trash,
 * restore, delete, and delete all trashed styles. A CursorLoader is restarted on creation and on
 * category change, and it feeds StyleCursorCardAdapter, which builds one StyleCursorCard per row
 * and picks that card's menu. Loading a style and bulk deletion both end in onActivityResult,
 * reached either from a dialog that targets this fragment with request code 777 or 999, or by a
 * direct call carrying "just_load". focusedStyleId and openedStyleId are shared by the fragment
 * and its inner classes to decide card highlighting, and they survive recreation through the
 * instance-state bundle. The host activity must implement the listener interface, which holds the
 * opened StyleData and the per-category style counts that each change adjusts.
 */
package com.galrira.fofoclockstyler.fragment.tab;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;
import static com.galrira.fofoclockstyler.util.LogUtil.LOGE;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.data.StyleCardContract;
import com.galrira.fofoclockstyler.fragment.dialog.DeleteBGImageAlertFragment;
import com.galrira.fofoclockstyler.fragment.dialog.SaveLoadStyleAlertFragment;
import com.galrira.fofoclockstyler.json.Block;
import com.galrira.fofoclockstyler.json.Layer;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardCursorAdapter;
import it.gmariotti.cardslib.library.internal.CardExpand;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;
import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

/**
 * A fragment listing the saved styles as cards. Activities that contain this fragment
 * must implement the {@link OnStyleCardFragmentInteractionListener} interface
 * to handle interaction events. Use the {@link Tab2StyleFragment#newInstance}
 * factory method to create an instance of this fragment.
 * 
 */
public class Tab2StyleFragment extends MyBaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Passed to the base class in the constructor and lifecycle calls, and used as the tag of
	 * every log line.
	 */
	private static final String TAG = LogUtil.makeLogTag(Tab2StyleFragment.class);

	/**
	 * Identifier of the only loader here; restartLoader always reuses it, so each restart replaces
	 * the previous query.
	 */
	private static final int LOADER_ID = 1234;
	/**
	 * Value of the "category" column for trashed styles; moveCardToTrash writes it, deleteAllCards
	 * matches it with the literal "category=0", and getCardFromCursor gives such rows the trash
	 * menu.
	 */
	private static final int INDEX_CATEGORY_TRASH = 0;
	/**
	 * Bundle keys under which onSaveInstanceState stores the two style ids and onCreate reads them
	 * back.
	 */
	private static final String ARG_FOCUSED_ID = "focused_id";
	private static final String ARG_OPENED_ID = "opened_id";
	
	// Define a CursorAdapter that will handle data for our list mItems.
	private StyleCursorCardAdapter mAdapter;
	
	/**
	 * _id of the card shown as selected, with its overflow button visible; -1 until a card is
	 * clicked or a style is loaded or saved, and reset to 0 when the category changes.
	 */
	private int focusedStyleId = -1;
	/**
	 * _id of the style currently opened for editing, set by onActivityResult and
	 * saveOpenedStyleAsNew; its card gets the tab colour behind the sample and the default popup
	 * menu.
	 */
	private int openedStyleId = -1;
	
	/**
	 * Host activity, cast in onAttach; almost every action reads state from it or reports counts
	 * to it.
	 */
	private OnStyleCardFragmentInteractionListener mListener;
	private ImageView mOverlay;
	
	public Tab2StyleFragment() {
		super(TAG);
	}
	
	public static Tab2StyleFragment newInstance() {
		return new Tab2StyleFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(TAG, activity);
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the activity and the interface.
			mListener = (OnStyleCardFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ OnStyleCardFragmentInteractionListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(TAG, savedInstanceState);

		// The instance is not retained, so the two ids must come back from the bundle after
		// recreation.
		setRetainInstance(false);
		if (savedInstanceState != null) { 
			focusedStyleId = savedInstanceState.getInt(ARG_FOCUSED_ID);
			openedStyleId = savedInstanceState.getInt(ARG_OPENED_ID);
		}
		// The query starts in onCreate, and its cursor reaches mAdapter later through
		// onLoadFinished.
		restartLoader();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(TAG, savedInstanceState);
		
		View view =  inflater
				.inflate(R.layout.tab_fragment_2_style, container, false);
		setupListFragment(view);
		
		//============  ActionMenu Overlay =========
		onCreateView_addOverlay(view);
		
		return view;
	}
	
	private void onCreateView_addOverlay(View rootView) {
		mOverlay = (ImageView) rootView.findViewById(R.id.overlay_style);
		int color = getResources().getColor(R.color.tab_style);
		// ANDing with 0x90FFFFFF keeps the RGB bytes and masks the alpha byte; an opaque colour
		// with alpha 0xFF becomes alpha 0x90 (144 of 255), so the list stays visible under the
		// overlay.
		mOverlay.setImageDrawable(new ColorDrawable(color & 0x90FFFFFF));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LOGD(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		hideList(false);

		// This is the Adapter being used to display the list's data.
		mAdapter = new StyleCursorCardAdapter(getActivity());

		CardListView listView = (CardListView) getActivity()
				.findViewById(R.id.carddemo_list_cursor);
		listView.setAdapter(mAdapter);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LOGD(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		
		// Both ids are always written together, so onCreate can read both keys whenever it gets a
		// bundle.
		outState.putInt(ARG_FOCUSED_ID, focusedStyleId);
		outState.putInt(ARG_OPENED_ID, openedStyleId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 
		 * This is a central call back function for Fragments of this tab (Tab2StyleFragment),
		 * requestCode is used to distinguish actions likes: load a style, delete a style, etc.
		 * And, its family member operations, such as save style as new, overwrite an old style.   
		 */

		super.onActivityResult(requestCode, resultCode, data);

		LOGD(TAG, "onActivityResult1");
		// Only RESULT_OK with request 777 (loading a card) or 999 (delete-all confirmation) is
		// handled; the "result" extra selects the action.
		if(Activity.RESULT_OK == resultCode) {
			LOGD(TAG, "RESULT_OK");
			if(777==requestCode || 999==requestCode) {
				LOGD(TAG, "requestCode OK");
				String resKey = data.getStringExtra("result");
				if(!resKey.equals("cancelled")){
					LOGD(TAG, "RESULT_KEY OK");
					// "just_load" is what loadCard sends when no dialog is shown, so the opened
					// style is replaced without saving it first.
					if("just_load".equals(resKey)){
						LOGD(TAG, "RESULT_JUST_LOAD");
						// Do Nothing.
					} else if("overwrite".equals(resKey)){
						// The currently opened style is written over its own row before the chosen
						// style replaces it below.
						overwriteOpenedStyle();
						LOGD(TAG, "RESULT_OVERWRITE");
					} else if("save_as_new".equals(resKey)){
						// The opened style is inserted as a new row; the openedStyleId set inside
						// is then overwritten by the "style_id" extra below.
						saveOpenedStyleAsNew();
						LOGD(TAG, "RESULT_SAVE_AS_NEW");
					} else if("delete_all".equals(resKey)){
						deleteAllCards(false);
						LOGD(TAG, "RESULT_DELETE_ALL_CARDS");
						return; // 'deleteAllCards()' has a new caller chain. 'invalidateCountOfStyle()' will be called by it.
					}
					/* RESULT_JUST_LOAD or others: overwrite, save as new, to load it:  */
					openedStyleId = data.getIntExtra("style_id", -1);
					StyleData styleData = loadStyleDataFromDB(openedStyleId);
					focusedStyleId = openedStyleId;
					mListener.setOpenedStyleData(styleData);
					LOGD(TAG, "mListener.setActionButtonState(Constant.ACTION_BUTTON_STATE_CANNOT_EDIT)");
					mListener.setActionButtonState(1);
					mAdapter.notifyDataSetChanged();
				} 
			}	
		}
	}

/* ***************************************************************************************
 * ********************************* Load Card Data From DB ****************************** 
 * ************************************************************************************** */
	
	private boolean mLoaderWorking = false;
	
	/*
	 * When new category is selected, the list will change. So we restartLoader here.
	 */
	public boolean restartLoaderWithCategoryChanged() {
		// Refuses while a load is still running, so two category queries never overlap; the caller
		// gets false and the user can try again.
		boolean success = false;
		if(!mLoaderWorking) {
			// Focus is set to 0, so the selection from the previous category is dropped unless a
			// row has _id 0.
			focusedStyleId = 0;
			restartLoader();
			success = true;
		}
		// do nothing, let user click later
		return success;
	}

	private void restartLoader(){
		LOGD(TAG, "restartLoader()");
		// Set here and cleared only in onLoadFinished; restartLoaderWithCategoryChanged checks it.
		mLoaderWorking = true;
		getLoaderManager().restartLoader(LOADER_ID, null, this);
	}
	
	/**
	 * Cursor Load callbacks
	 */
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		LOGD(TAG, "onCreateLoader()");

		// The selection is built from the host's category at the moment the loader is created;
		// rows are ordered by "def" descending, then newest _id first.
		int categoryIndex = mListener.getSelectedCategoryId();
		String selection = "category=" + categoryIndex;
		return new CursorLoader(getActivity(), StyleCardContract.CardCursor.CONTENT_URI,
				StyleCardContract.CardCursor.STYLE_PROJECTION, selection, null,
				"def DESC,_id DESC");
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		LOGD(TAG, "onLoadFinished()");
		mLoaderWorking = false;
		// The finished query's row count is stored as the style count of the selected category
		// before the cursor is shown.
		Util.setCountOfStylesInCategoryFromPref(getActivity(), mListener
				.getSelectedCategoryId(), data.getCount());
		if (getActivity() != null) {
			mAdapter.swapCursor(data);
			displayList();
		}
	}

	/**
	 * Called when the last Cursor provided to onLoadFinished() is about to be closed.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		LOGD(TAG, "onLoaderReset()");
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}
	
	public void toggleActionOverlay(final Boolean flag) {
		// Posting to the UI thread lets the overlay be toggled from any thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(flag) {
					mOverlay.setVisibility(View.VISIBLE);
				} else {
					mOverlay.setVisibility(View.GONE);
				}
			}
		});
	}

	/* ***************************************************************************************
	 * ******************* Save Opened Style To DB As New, Or OverWrite ********************* 
	 * ************************************************************************************** */

	public void saveOpenedStyleAsNew() {
		LOGD(TAG, "saveOpenedStyleAsNew()");
		// A null result means no style is open, and nothing is saved or counted.
		StyleData styleData = mListener.getOpenedStyleData();
		if (styleData != null) {
			/* Now, styleData may has some style bitmaps':
			 * 	- sample (Bitmap), 
			 *  - background (bgBitmap), 
			 *  - block.clock (Bitmap), 
			 *  - block.needle (Bitmap)  		
			 *  
			 *  save them into a file and set the file path on styleData object 
			 */
			
			//now, we need: insert
			
			LOGD(TAG, "xxx saved padding="+styleData.getPadding());
			
			// The bitmaps are written before the insert, because insertOpenedStyleToDB serializes
			// styleData and so stores whatever file names saving left on it.
			saveBitmapsToFiles(true, styleData);
			int newStyleId = insertOpenedStyleToDB(styleData);
			// We changed opened style data, then also setOpenedStyleData() -- But, this action
			// will be performed by Tab2StyleFragment.onActivityResult()
			styleData.setStyleId(newStyleId);
			// The new row becomes both opened and focused; the host is told 1 for the style's
			// category and 0 for trash.
			openedStyleId = newStyleId;
			focusedStyleId = newStyleId;
			mListener.invalidateCountOfStyle(styleData.getCategoryId(), 1, 0);
		}
	}
	
	private int insertOpenedStyleToDB(StyleData styleData) {
		// The whole StyleData goes into the "json" column; the sample file name is also kept in
		// its own "sample" column, which loadStyleDataFromDB reads back with setSrcSample.
		String json = Util.toJson(styleData);
		int categoryId = styleData.getCategoryId();
		
		String sample = styleData.getSrcSample();
		
		ContentValues newValues = new ContentValues();
		newValues.put("category", categoryId);

		newValues.put("json", json);
		newValues.put("sample", sample);
		
		// Insert to DB
		ContentResolver contentResolver = getActivity().getContentResolver();
		Uri newRowUri = contentResolver.insert(StyleCardContract.CardCursor.CONTENT_URI,
				newValues);
		// The new row's _id is parsed from the last path segment of the returned URI and becomes
		// the focused id and the return value.
		focusedStyleId = (int) ContentUris.parseId(newRowUri);
		
		Util.toast(getActivity(), R.string.saved_as_new_style, mListener.getCurrentPage());
		mAdapter.notifyDataSetChanged();
		return focusedStyleId;
	}
	
	public void overwriteOpenedStyle() {
		LOGD(TAG, "updateOpenedStyleToDB()");
		StyleData styleData = mListener.getOpenedStyleData();
		if(styleData!=null) {
			// Same steps as saving as new, but with asNew false and an update of the existing row
			// instead of an insert.
			saveBitmapsToFiles(false, styleData);
			updateOpenedStyleToDB(styleData);
		}
	}

	private void updateOpenedStyleToDB(StyleData styleData) {
		try{
			String json = Util.toJson(styleData);
			String sample = styleData.getSrcSample();
			// The row to update is chosen by the style id set on the data when it was loaded or
			// saved.
			int id = styleData.getStyleId();
			
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("json", json);
			updatedValues.put("sample", sample);			
			Uri rowURI = ContentUris.withAppendedId(StyleCardContract.CardCursor.CONTENT_URI, id);
			getActivity().getContentResolver().update(rowURI, updatedValues, null, null);
			
			Util.toast(getActivity(), R.string.style_updated, mListener.getCurrentPage());
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Any failure in serializing or updating is printed and swallowed, so no toast or
			// redraw happens.
			e.printStackTrace();
		}
	}

	private void saveBitmapsToFiles(boolean asNew, StyleData styleData) {
		// The sample, the background and each block's bitmap are saved in that order, all with the
		// same asNew flag.
		styleData.saveSample(asNew);
		styleData.getBackground().saveBitmapToFile(asNew);
		ArrayList<Block> blocks = styleData.getBlocks();
		for(Block b : blocks) {
			b.saveBitmap(asNew);
		}
	}
	
	/* ***************************************************************************************
	 * ***************************** Remove, Restore, Delete Card ******************************
	 * ************************************************************************************** */
	
	private StyleData loadStyleDataFromDB(int styleId) {
		LOGD(TAG, "loadStyleDataFromDB="+styleId);

		ContentResolver contentResolver = getActivity().getContentResolver();
		String[] projection = { "sample", "json" };
		// Selects a single row by _id; the "def DESC,_id DESC" order repeats the list's ordering.
		String selection = "_id=" + styleId;
		String[] selectionArgs = null;
		Cursor cursor = contentResolver.query(StyleCardContract.CardCursor.CONTENT_URI,
				projection, selection, selectionArgs, "def DESC,_id DESC");
		
        String json = "";
        String srcSample = "";
        if (cursor.moveToFirst()) {
        	json = cursor.getString(cursor.getColumnIndex("json"));
        	srcSample = cursor.getString(cursor.getColumnIndex("sample"));
        }
		StyleData styleData = Util.fromJson(json);
		styleData.setStyleId(styleId);
		styleData.setSrcSample(srcSample);
		
		// Sizes are rescaled when the style was saved for another wearable size; e.g. saved at 320
		// and loaded on 400 gives ratio 1.25, so a layer width of 100 becomes 125 and a radius of
		// 10 becomes 13 (12.5 rounded). Storing the new size stops the next load from rescaling
		// again.
		if(styleData.getWh() != mListener.getMyWearableWH()) {
			// Multiplying by 1f forces float division; with integers, 400 / 320 would give 1 and
			// 320 / 400 would give 0.
			float ratio = 1f * mListener.getMyWearableWH() / styleData.getWh();
			LOGD(TAG, "Rescaling styleData's size data.");
			// Only the width, height and radius of each layer are rescaled; other fields keep
			// their saved values.
			for(Block block : styleData.getBlocks()) {
				for(Layer layer : block.getLayers()) {
					layer.setWidth(Math.round(layer.getWidth() * ratio));
					layer.setHeight(Math.round(layer.getHeight() * ratio));
					layer.setRadius(Math.round(layer.getRadius() * ratio));
				}
			}
			styleData.setWh(mListener.getMyWearableWH());
		}
		cursor.close();
		return styleData;
	}
	
	private int getCategoryIdByStyleId(int styleId) {
		LOGD(TAG, "getCategoryIdByStyleId="+styleId);
		// 1 is returned only if no data comes back; otherwise the category stored inside the
		// style's JSON is used.
		int categoryId = 1;
		StyleData styleData = loadStyleDataFromDB(styleId);
		if(null != styleData) {
			categoryId = styleData.getCategoryId();
		}
		return categoryId;
	}
	
	/**
	 * Trashing changes only the "category" column, so the JSON still holds the original category,
	 * and getCategoryIdByStyleId reads it from there to put the row back.
	 */
	private void restoreCard(StyleCursorCard card) {
		int id = card.getStyleId();

		int categoryIndex = getCategoryIdByStyleId(id);

		ContentValues updatedValues = new ContentValues();
		updatedValues.put("category", categoryIndex);
		Uri rowURI = ContentUris.withAppendedId(StyleCardContract.CardCursor.CONTENT_URI, id);
		ContentResolver contentResolver = getActivity().getContentResolver();
		contentResolver.update(rowURI, updatedValues, null, null);
		mAdapter.notifyDataSetChanged();

		// Reports 1 for the restored category and -1 for trash.
		mListener.invalidateCountOfStyle(categoryIndex, 1, -1);
	}

	private void moveCardToTrash(StyleCursorCard card) {
		ContentValues updatedValues = new ContentValues();
		// Only the category changes; the JSON and bitmap files stay, which is what makes
		// restoreCard possible.
		updatedValues.put("category", INDEX_CATEGORY_TRASH);
		int id = card.getStyleId();
		Uri rowURI = ContentUris.withAppendedId(StyleCardContract.CardCursor.CONTENT_URI, id);
		ContentResolver contentResolver = getActivity().getContentResolver();
		contentResolver.update(rowURI, updatedValues, null, null);
		mAdapter.notifyDataSetChanged();

		LOGD(TAG, "moveCardToTrash: -1, +1");
		// Reports -1 for the selected category, the one the card was listed in, and 1 for trash.
		mListener.invalidateCountOfStyle(mListener.getSelectedCategoryId(), -1, 1);
	}

	private void deleteCard(StyleCursorCard card) {
		LOGD(TAG, "deleteCard()");
		int id = card.getStyleId();

		// The style is loaded before the row is deleted so its file names are still known for
		// removing the files afterwards.
		StyleData styleData = loadStyleDataFromDB(id);
		ContentResolver contentResolver = getActivity().getContentResolver();
		long deletedCount = contentResolver.delete(StyleCardContract.CardCursor.CONTENT_URI,
				"_id = " + id, null);
		
		// The files are removed whatever the delete returned; the toast appears only when at least
		// one row was deleted.
		styleData.deleteSample();
		styleData.getBackground().removeBitmap();
		for(Block block : styleData.getBlocks()) {
			block.removeBitmap();
		}
		if (deletedCount > 0) {
			Util.toast(getActivity(), R.string.style_deleted, mListener.getCurrentPage());
		}
		// Reports 0 for the category argument and -1 for trash.
		mListener.invalidateCountOfStyle(INDEX_CATEGORY_TRASH, 0, -1);
	}

	private void deleteAllCards(boolean askAgain) {
		// With askAgain true, a confirmation dialog is shown with request code 999; confirming
		// reaches onActivityResult with "delete_all", which calls this method again with false.
		if(askAgain) {
			// This DialogFragment will triger CONFIRM_DELETE_ALL action (result_key: delete_all) which will
			// go to the entry function: onActivityResult()
			DeleteBGImageAlertFragment dialog = DeleteBGImageAlertFragment
					.newInstance(999);
			dialog.setTargetFragment(this, 999);
			dialog.show(getActivity().getSupportFragmentManager(), null);
		} else {
			ContentResolver contentResolver = getActivity().getContentResolver();
			String[] projection = { "_id", "sample", "json" };
			// Matches every trashed row, the same value as INDEX_CATEGORY_TRASH.
			String selection = "category=0";
			Cursor cursor = contentResolver.query(StyleCardContract.CardCursor.CONTENT_URI,
					projection, selection, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor
							.getColumnIndex("_id"));
					String sampleFileName = cursor.getString(cursor
							.getColumnIndex("sample"));
					String json = cursor.getString(cursor
							.getColumnIndex("json"));
					
					// The JSON is parsed before its row is deleted; the sample name comes from the
					// column and is set on the data before deleteSample, as loadStyleDataFromDB
					// does.
					StyleData styleData = Util.fromJson(json);
					
					contentResolver.delete(StyleCardContract.CardCursor.CONTENT_URI,
							"_id = " + id, null);
					
					styleData.setSrcSample(sampleFileName);
					styleData.deleteSample();
					styleData.getBackground().removeBitmap();
					for(Block block : styleData.getBlocks()) {
						block.removeBitmap();
					}
				}
				cursor.close();
				// The host is told only when the query returned a cursor; here both counts passed
				// are 0.
				mListener.invalidateCountOfStyle(INDEX_CATEGORY_TRASH, 0, 0);
			}
		}
	}

	/* ***************************************************************************************
	 * ******************************* Load A Card from DB ************************************* 
	 * ************************************************************************************** */
	
	private void loadCard(StyleCursorCard card) {
		int id = card.getStyleId();
		// The host's wearable menu is disabled on every load, before either the dialog or the
		// direct load.
		mListener.disableMyWearableMenu();
		LOGE(TAG, "loadCard():"+mListener.getActionButtonState("tab2"));

		// current action, enable Save-Load: a dialog needed
		if(3 == mListener.getActionButtonState("tab2")) {
			SaveLoadStyleAlertFragment dialog= SaveLoadStyleAlertFragment.newInstance(id, 1);
			dialog.setTargetFragment(this, 777);
			dialog.show(getActivity().getSupportFragmentManager(), null);
		} else {
			Intent data = new Intent();
			data.putExtra("result", "just_load");
			data.putExtra("style_id", id);
			Tab2StyleFragment.this.onActivityResult(
					777,
					Activity.RESULT_OK, data);
		}
		return;
	}
	
/* ***************************************************************************************
 * ******************************* Container Activity Must Implement ************************* 
 * ************************************************************************************** */

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to the
	 * activity and potentially other fragments contained in that activity.
	 */
	public interface OnStyleCardFragmentInteractionListener {

		public StyleData getOpenedStyleData();

		public void setOpenedStyleData(StyleData styleData);

		public int getActionButtonState(String tag);

		public void setActionButtonState(int state);

		public int getSelectedCategoryId();

		public int getCurrentPage();

		public void disableMyWearableMenu();

		/**
		 * Callers pass adjustments for one category and for trash, e.g. 1 and 0 after saving as
		 * new, or -1 and 1 after trashing.
		 */
		public void invalidateCountOfStyle(int categoryId, int countOfCategory, int countOfTrash);

		/**
		 * Compared with the size stored in each style so loadStyleDataFromDB can rescale layers.
		 */
		public int getMyWearableWH();
	}

	
/* ***************************************************************************************
 * ************************************* StyleCursorCard class ***************************** 
 * ************************************************************************************** */
	
	/**
	 * This class adapts Cursor data to Card object
	 */
	private class StyleCursorCard extends Card {

		/**
		 * Row _id and sample file name, copied from the cursor row when the card is built.
		 */
		private final int mStyleId;
		private final String mSampleFileName;

		public StyleCursorCard(Context context, int styleId, String sampleFileName) {
			super(context, R.layout.style_card_cursor_inner_content);
			mStyleId = styleId;
			mSampleFileName = sampleFileName;

			setBackgroundResourceId(R.drawable.card_style_selector);
			
			ViewToClickToExpand viewToClickToExpand =
					ViewToClickToExpand.builder()
							.highlightView(false)
							.setupCardElement(ViewToClickToExpand.CardElementUI.CARD);
			setViewToClickToExpand(viewToClickToExpand);
		}

		/**
		 * Sets up the sample image, its background and the card background
		 * depending on whether this style is opened or focused.
		 * 
		 * @param parent
		 * @param view
		 */
		@Override
		public void setupInnerViewElements(ViewGroup parent, View view) {
			// If the sample file cannot be read, one is generated from the selected category's
			// drawable, written under the same file name, then read again; alpha is 100 when the
			// style id is greater than the length of CATEGORY_RES_IDS, otherwise 255.
			Bitmap bm = Util.readBitmapByFilename(mSampleFileName);
			if(null == bm){
				int alpha = mStyleId>Constant.CATEGORY_RES_IDS.length?100:255;
				int resId = Constant.CATEGORY_RES_IDS[mListener.getSelectedCategoryId()][1];
				Util.readAndWriteBitmapFromDrawableResId(getActivity(), resId, mSampleFileName, alpha);
				bm = Util.readBitmapByFilename(mSampleFileName);
			}
			final ImageView iv = (ImageView) parent
					.findViewById(R.id.stylecard_sample_image);
			iv.setImageBitmap(bm);
			int bgColor = Color.TRANSPARENT;
			// The opened style gets the tab colour behind its sample, and other styles are
			// transparent; separately, the focused style gets the selected background selector.
			if(mStyleId == openedStyleId) {
				bgColor = getResources().getColor(R.color.tab_style);
			}
			FrameLayout layout = (FrameLayout)parent.findViewById(R.id.stylecard_sample_image_layout);
			layout.setBackgroundColor(bgColor);
			
			setBackgroundResourceId(mStyleId==focusedStyleId?
					R.drawable.card_style_selected_selector:R.drawable.card_style_selector);
		}

		public int getStyleId() {
			return mStyleId;
		}
	}

	/**
	 * This class create a Card object from a Cursor.
	 */
	private class StyleCursorCardAdapter extends CardCursorAdapter {

		final Context context;
		
		/**
		 * One listener shared by every card; it maps the chosen menu item to the fragment's load,
		 * trash, restore, delete or delete-all method.
		 */
		final CardHeader.OnClickCardHeaderPopupMenuListener clickCardHeaderPopupMenuListener = new CardHeader.OnClickCardHeaderPopupMenuListener() {

			@Override
			public void onMenuItemClick(BaseCard card, MenuItem item) {
				LOGD(Tab2StyleFragment.TAG, "onMenuItemClick()");
				
				StyleCursorCard styleCard = (StyleCursorCard) card;
				switch (item.getItemId()) {
				case R.id.action_load_style:
					loadCard(styleCard);
					break;
				case R.id.action_trash_style:
					moveCardToTrash(styleCard);
					break;
				case R.id.action_restore_style:
					restoreCard(styleCard);
					break;
				case R.id.action_delete_style:
					deleteCard(styleCard);
					break;
				case R.id.action_delete_all_styles:
					// Passing true means deleting all trashed styles always asks for confirmation
					// first.
					deleteAllCards(true);
					break;
				}
			}
		};
		
		/**
		 * Clicking another card moves the focus to it, shows its overflow button, and redraws so
		 * the selection background moves; clicking the focused card changes nothing.
		 */
		final Card.OnCardClickListener cardClickListener = new Card.OnCardClickListener() {
			@Override
			public void onClick(Card card, View view) {
				StyleCursorCard sCard = (StyleCursorCard) card;
				if (sCard.mStyleId != focusedStyleId) {
					focusedStyleId = sCard.getStyleId();
					CardHeader header = card.getCardHeader();
					header.setButtonOverflowVisible(true);
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		final Card.OnLongCardClickListener longCardClickListener = new Card.OnLongCardClickListener() {
			@Override
			public boolean onLongClick(Card card, View view) {
				LOGD(TAG, "onLongClick");
				// A long press toggles the card between expanded and collapsed.
				card.doToogleExpand();
				return false;
			}
		};
		
		public StyleCursorCardAdapter(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Creates a new Card object
		 * 
		 * @param cursor
		 * @return New {@link com.galrira.fofoclockstyler.fragment.tab.Tab2StyleFragment.StyleCursorCard}
		 */
		@Override
		protected Card getCardFromCursor(Cursor cursor) {
			// Builds one card per cursor row; the menu depends on the row: trash rows get the
			// trash menu, rows with _id below the length of CATEGORY_RES_IDS get the default title
			// and default menu, and the others are titled "#" plus their id.
			int styleId = cursor.getInt(cursor.getColumnIndex("_id"));
			String sampleFileName = cursor.getString(cursor.getColumnIndex
					("sample"));
			StyleCursorCard card = new StyleCursorCard(context, styleId, sampleFileName);
			
			// Header
			CardHeader cardHeader = new CardHeader(context);
			int menu_id = R.menu.stylecard_popup;
			int categoryId = cursor.getInt(cursor.getColumnIndex("category"));
			if (categoryId == INDEX_CATEGORY_TRASH) {
				menu_id = R.menu.stylecard_popup_trash;
			} else if (styleId < Constant.CATEGORY_RES_IDS.length) {
				cardHeader.setTitle(getString(R.string.default_card_title));
				menu_id = R.menu.stylecard_popup_default;
			} else {
				cardHeader.setTitle("#" + styleId);
			}
			
			// The opened style always gets the default menu, whatever its category; e.g. an opened
			// style with id 12 keeps the title "#12" but gets the default menu.
			if(styleId == openedStyleId) {
				menu_id = R.menu.stylecard_popup_default;
			}

			cardHeader.setPopupMenu(menu_id, clickCardHeaderPopupMenuListener);
			// Only the focused card shows its overflow button; cardClickListener moves it when the
			// focus changes.
			cardHeader.setButtonOverflowVisible(styleId == focusedStyleId);
			card.addCardHeader(cardHeader);
			
			card.setOnClickListener(cardClickListener);
			card.setOnLongClickListener(longCardClickListener);
			
			CardExpand expand = new CardExpand(getActivity());
			card.addCardExpand(expand);
			
			ViewToClickToExpand viewToClickToExpand =
				ViewToClickToExpand.builder()
						.highlightView(false)
						.setupCardElement(ViewToClickToExpand.CardElementUI.CARD);
			card.setViewToClickToExpand(viewToClickToExpand);
			
			// Every card starts expanded; a long press collapses it.
			card.setExpanded(true);
			
			return card;
		}
	}
}
