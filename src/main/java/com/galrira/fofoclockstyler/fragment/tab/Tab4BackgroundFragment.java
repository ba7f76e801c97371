/*
 * Edits the watch-face background: a solid colour from a picker with saturation, value and opacity
 * bars or a typed hex code, or an image from the gallery, a web search or the camera, which can
 * then be filtered, made more or less opaque, or removed. Every change is shown at once on the
 * WearableView preview and sent to the host activity through
 * OnBackgroundFragmentInteractionListener, which also supplies the shared Background model. The
 * fragment is retained, so mViewStates keeps which panes are open while its views are rebuilt, and
 * onViewStateRestored applies it again. The host must implement the listener before onCreate, and
 * it calls toggleOverlay to resync every control and to enable or dim the tab.
 */
package com.galrira.fofoclockstyler.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrira.fofoclockstyler.BlankForCameraActivity;
import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.MainActivity;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.fragment.dialog.DeleteBGImageAlertFragment;
import com.galrira.fofoclockstyler.fragment.dialog.TipDialogFragment;
import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.view.VerticalTextView;
import com.galrira.fofoclockstyler.view.WearableView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.makeramen.RoundedImageView;

import info.hoang8f.widget.FButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;

/**
 * Only the view fields are rebuilt when the activity is recreated, because setRetainInstance keeps
 * this instance. mBackground, mViewStates and mWearModelInfo stay the same objects.
 */
public class Tab4BackgroundFragment extends MyBaseFragment {
	private static final String TAG = LogUtil.makeLogTag(Tab4BackgroundFragment.class);

	/**
	 * These are slot indices into mViewStates. A slot holds 1 when its pane is shown, or for
	 * BITMAP when an image is set, and 0 otherwise.
	 */
	private static final int VIEWSTATE_INDEX_COLORPANE = 0;
	private static final int VIEWSTATE_INDEX_FILTERS = 1;
	private static final int VIEWSTATE_INDEX_ALPHA = 2;
	private static final int VIEWSTATE_INDEX_BITMAP = 3;
	/**
	 * Every pane starts hidden. The array is written by the click handlers, onActivityResult and
	 * toggleFiltersAndAlphaView, and it is read back in onViewStateRestored.
	 */
	private final int[] mViewStates = new int[]{0, 0, 0, 0};

    private OnBackgroundFragmentInteractionListener mListener;
	private ViewGroup mScrollView;
	private ViewGroup mProgressPane;
	private ViewGroup mColorPane;
	private WearableView mWearableView;
	private ImageView mOverlay;
	private Background mBackground;
	private ColorPicker mPicker;
	/**
	 * This is true while a finger is down or moving on the picker or one of its bars, and briefly
	 * while the hex button calls setColor. It decides whether onColorChanged forwards the colour.
	 */
	private boolean mPickerTouching;
	private ViewGroup mFiltersHorizontalScrollView;
	private VerticalTextView mLabelOpacity;
	private OpacityBar mBgImageOpacityBar;
	private MainActivity.WearableModelInfo mWearModelInfo ;
	/**
	 * This holds the target file for the cropped image. It is set just before an image activity is
	 * launched, then read and cleared by request 111 in onActivityResult.
	 */
	private Uri mCroppedImageFileUri;
	/**
	 * It stays false until toggleOverlay(false). It decides whether a new view starts dimmed by
	 * the overlay and whether openTipDialog shows anything.
	 */
	private Boolean mBackgroundFragmentAvailable = false;
	/**
	 * The filter worker thread writes this field. The UI-thread handler reads it only after the
	 * worker's 1111 message arrives, so the write is finished first.
	 */
	private Bitmap mFilteredBitmap;


	public Tab4BackgroundFragment() {
		super(TAG);
	}

	public static Tab4BackgroundFragment newInstance() {
		return new Tab4BackgroundFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(TAG, activity);
        LOGD(TAG, "onAttach");
		// A host that does not implement the listener fails here, with a message that names the
		// required interface.
		try {
			mListener = (OnBackgroundFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + OnBackgroundFragmentInteractionListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(TAG, savedInstanceState);
        setRetainInstance(true);
		// This needs mListener, which onAttach has already set, because onAttach runs before
		// onCreate.
		mWearModelInfo = mListener.getMyWearableModel() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		super.onCreateView(TAG, savedInstanceState);
		View result = inflater.inflate(R.layout.tab_fragment_4_background, container, false);
        // The model is fetched again for each new view and may be null. onViewStateRestored and
        // toggleOverlay skip their work in that case.
        mBackground = mListener.getBackground();
		mScrollView = (ViewGroup)result.findViewById(R.id.scrollview);
		mProgressPane = (ViewGroup)result.findViewById(R.id.filter_progressContainer);

		// The helpers only look up views and attach listeners. Fields set by later helpers, such
		// as mColorPane and mPicker, are read only when a listener fires, after all of them have
		// run.
		onCreateView_addOverlay(result);
		onCreateView_addWearableView(result);
		onCreateView_addImageOpacityBar(result);
		onCreateView_addButtons(result);
		onCreateView_addImageFilters(result);
		onCreateView_addColorPicker(result);
  		LOGD(TAG, "onCreateView end");

		return result;
	}

	private void onCreateView_addWearableView(View result) {
		mWearableView = (WearableView)result.findViewById(R.id.wearableView);
		// An argument of 0 keeps the current model image id and just applies mWearModelInfo to the
		// new view.
		changeColoredModelImage(0);
		mWearableView.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // A tap on the preview closes the colour pane if it is open and makes the
					 // background's colour the picker's old centre. Otherwise, if an image is set,
					 // it opens a delete dialog whose answer comes back as request 555.
					 if(mColorPane.getVisibility() == View.VISIBLE) {
						 mColorPane.setVisibility(View.GONE);
						 mViewStates[VIEWSTATE_INDEX_COLORPANE] = 0;
						 mPicker.setOldCenterColor(mBackground.getColor());
					 } else if (mViewStates[VIEWSTATE_INDEX_BITMAP] == 1) {
						 LOGD(TAG, "mViewStates="+mViewStates[VIEWSTATE_INDEX_BITMAP]);
						 DeleteBGImageAlertFragment dialog = DeleteBGImageAlertFragment.newInstance(555)  ;
						 dialog.setTargetFragment(Tab4BackgroundFragment.this, 555);
						 dialog.show(getActivity().getSupportFragmentManager(), null);
					 }
				 }
			 }
		);
	}

	private void onCreateView_addOverlay(View result) {
		mOverlay= (ImageView)result.findViewById(R.id.overlay_background);
		int color = getResources().getColor(R.color.tab_background);
		// The mask keeps the RGB bits and caps alpha at 0x90. For example, an opaque 0xFF alpha
		// becomes 0x90 (144 of 255), so the tab stays visible but dimmed.
		mOverlay.setImageDrawable(new ColorDrawable(color & 0x90ffffff));
		// A view rebuilt after toggleOverlay(false) starts without the overlay.
		mOverlay.setVisibility(mBackgroundFragmentAvailable?View.GONE:View.VISIBLE);
	}

	private void onCreateView_addImageOpacityBar(View result) {
		mBgImageOpacityBar = (OpacityBar)result.findViewById(R.id.imageOpacitybar);
		mBgImageOpacityBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
			@Override
			public void onOpacityChanged(int opacity) {
				// Moving the image opacity bar updates the preview, the "opacity:N" label and the
				// host together, then flags action-button state 3.
				mWearableView.setBgBitmapAlpha(opacity);
				mLabelOpacity.setText(getString(R.string.image_opacity) + ":" + opacity);
				mListener.setBgBitmapAlpha(opacity);
				mListener.setActionButtonState(3);
			}
		});
		mLabelOpacity = (VerticalTextView)result.findViewById(R.id.labelOpacity);
	}

	private void onCreateView_addButtons( View result) {
		Button gallButton = (Button)result.findViewById(R.id.Button_gallery);
		gallButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Each press makes a new unique JPG target. If none can be created, nothing is
				 // launched, and the earlier URI is replaced by null.
				 mCroppedImageFileUri = Util.createUniqueJPGfileUriForCamera(1);
				 LOGD(TAG, "mCroppedImageFileUri="+mCroppedImageFileUri);
				 if(mCroppedImageFileUri != null) {
					 Intent intent = new Intent(getActivity(), BlankForCameraActivity.class);
					 // All three image buttons launch the same activity with request 111, bg_type
					 // 1 and the target URI. Only the gallery or web flag differs.
					 intent.putExtra("key_gallery", true);
					 intent.putExtra("bg_type", 1);
					 intent.putExtra("output", mCroppedImageFileUri.toString());
					 startActivityForResult(intent, 111);
				 }
			 }
		 }
		);

		Button webButton = (Button)result.findViewById(R.id.Button_web_image_search);
		webButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 mCroppedImageFileUri = Util.createUniqueJPGfileUriForCamera(1);
				 LOGD(TAG, "mCroppedImageFileUri=" + mCroppedImageFileUri);
				 if(mCroppedImageFileUri != null) {
					 Intent intent = new Intent(getActivity(), BlankForCameraActivity.class);
					 intent.putExtra("key_web", true);
					 intent.putExtra("bg_type", 1);
					 intent.putExtra("output", mCroppedImageFileUri.toString());
					 startActivityForResult(intent, 111);
				 }
			 }
		 }
		);

		Button cameraButton = (Button)result.findViewById(R.id.Button_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 mCroppedImageFileUri = Util.createUniqueJPGfileUriForCamera(1);
				 LOGD(TAG, "mCroppedImageFileUri="+mCroppedImageFileUri);
				 if(mCroppedImageFileUri != null) {
					 Intent intent = new Intent(getActivity(), BlankForCameraActivity.class);
					 // This press differs from the gallery button only in setting key_gallery to
					 // false.
					 intent.putExtra("key_gallery", false);
					 intent.putExtra("bg_type", 1);
					 intent.putExtra("output", mCroppedImageFileUri.toString());
					 startActivityForResult(intent, 111);
					 LOGD(TAG, "startActivityForResult(REQUEST_CAMERA)");
				 }

			 }
		 }
		);


		mColorPane = (ViewGroup)result.findViewById(R.id.colorPane);
		Button colorButton = (Button)result.findViewById(R.id.Button_color);
		colorButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Opening the pane shows a hint that tapping the preview closes it. The
				 // visibility that results is then saved in the COLORPANE slot.
				 if(mColorPane.getVisibility() == View.GONE) {
					 Util.toast(
							 getActivity(),
							 R.string.tap_wearable_display_to_close, mListener.getCurrentPage() );
					 mColorPane.setVisibility(View.VISIBLE);
				 } else {
					 mColorPane.setVisibility(View.GONE);
				 }
				 mViewStates[VIEWSTATE_INDEX_COLORPANE] = mColorPane.getVisibility() == View.VISIBLE? 1 : 0;
			 }
		 }
		);
	}

	private void onCreateView_addImageFilters(View result) {
		mFiltersHorizontalScrollView = (ViewGroup)result.findViewById(R.id.horizontalScrollView);
		ViewGroup filterPane = (ViewGroup)result.findViewById(R.id.filterPane);
		AssetManager mngr = getActivity().getResources().getAssets();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The thumbnails are decoded small: inSampleSize 4 gives a quarter of the width and
		// height, so 1/16 of the pixels, and RGB_565 uses 2 bytes per pixel.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 4 ;

		View.OnClickListener filterClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterClicked(v);
			}
		};

		// The child at index i gets the asset "drawable/<Constant.FILTERS[i]>.jpg", so child order
		// must match FILTERS. Children that are not RoundedImageView still use up an index.
		for(int i=0; i<filterPane.getChildCount(); i++) {
			View view = filterPane.getChildAt(i);
			Resources res = getActivity().getResources();
 			if(view instanceof RoundedImageView) {
				RoundedImageView roundedImageView = (RoundedImageView)view;
				roundedImageView.setOnClickListener(filterClick);
				try {
					// If this IOException occurs, the thumbnail has no image but its click
					// listener is already set.
					InputStream is = new BufferedInputStream(mngr.open("drawable"+ File.separator +Constant.FILTERS[i]+".jpg"));
					Bitmap bm = BitmapFactory.decodeStream(is, null, options);
					is.close();
					roundedImageView.setImageDrawable(new BitmapDrawable(res, bm));
					roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					roundedImageView.setCornerRadius(R.dimen.filter_round) ;
					roundedImageView.setBorderWidth(R.dimen.filter_border);
					roundedImageView.setBorderColor(Color.GRAY);
					roundedImageView.setOval(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
	}

	private void onCreateView_addColorPicker(View result) {
		mPicker = (ColorPicker) result.findViewById(R.id.picker);
		final EditText editTextColor = (EditText)result.findViewById(R.id.editTextColor);

		View.OnTouchListener pickerTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE set the flag. UP, CANCEL and any other action clear it. Returning
				// false lets the bar or picker still handle the touch.
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						mPickerTouching = true ;
						break;
					case MotionEvent.ACTION_MOVE:
						mPickerTouching = true ;
						break;
					default:
						mPickerTouching = false ;
						break;
				}
				return false;
			}
		};

		LOGD(TAG, "onCreateView_addColorPicker()");
		SaturationBar saturationBar = (SaturationBar) result.findViewById(R.id.saturationbar);
		saturationBar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {
			@Override
			public void onSaturationChanged(int saturation) {
				// Bar changes only flag action-button state 3 here. The colour they produce
				// reaches the preview through mPicker's onColorChanged once the bars are linked
				// below.
				mListener.setActionButtonState(3);
			}
		} );
		saturationBar.setOnTouchListener(pickerTouch);
		ValueBar valueBar = (ValueBar) result.findViewById(R.id.valuebar);
		valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
			@Override
			public void onValueChanged(int value) {
				mListener.setActionButtonState(3);
			}
		});
		valueBar.setOnTouchListener(pickerTouch);
		OpacityBar opacityBar = (OpacityBar) result.findViewById(R.id.opacitybar);
		opacityBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
			@Override
			public void onOpacityChanged(int opacity) {
				mListener.setActionButtonState(3);
			}
		});
		opacityBar.setOnTouchListener(pickerTouch);

		final FButton buttonEditText = (FButton)result.findViewById(R.id.Button_editText);
		buttonEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editTextColor.getText().toString();
				// Short input is padded with trailing zeros to eight hex digits, read as AARRGGBB.
				// For example, "80FF00" becomes "80FF0000", which is alpha 0x80 and red 0xFF.
				// Longer text is not trimmed, and text parseColor cannot read makes it throw
				// IllegalArgumentException.
				for(int i = text.length(); i< 8; i++) {
					text += "0";
				}
				editTextColor.setText(text);

				int color = Color.parseColor("#"+text);
				buttonEditText.setButtonColor(color);
				mPickerTouching = true;
				mPicker.setColor(color);
				mPickerTouching = false;
				mListener.setActionButtonState(3);
			}
		});

		// Linking the bars makes each bar change pass through the picker and so reach
		// onColorChanged.
		mPicker.addSaturationBar(saturationBar);
		mPicker.addValueBar(valueBar);
		mPicker.addOpacityBar(opacityBar);
		mPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				LOGD(TAG, "touch="+mPickerTouching);
				// Changes caused by setColor calls, such as toggleOverlay's, arrive with
				// mPickerTouching false and are not forwarded to the preview or listener; the hex
				// button sets it around its call.
				if(mPickerTouching) {
					LOGD(TAG, "onColorChanged: getCurrentPage="+mListener.getCurrentPage());
					mWearableView.setBgColor(color);
					mListener.setBgColor(color);
					buttonEditText.setButtonColor(color);
					// %08X prints the colour as eight uppercase hex digits. For example, opaque
					// red 0xFFFF0000 prints as "FFFF0000", which the hex button can parse back.
					editTextColor.setText(String.format("%08X", color));
				}
			}
		});
		mPicker.setOnTouchListener(pickerTouch);
		mPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				mListener.setActionButtonState(3);
			}
		});
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(TAG, savedInstanceState);
  		LOGD(TAG, "onViewStateRestored: bitmap state="+mViewStates[VIEWSTATE_INDEX_BITMAP] );
		// Pane visibility comes from mViewStates, and colour and alpha come from the model. The
		// displaying bitmap, which may be filtered, is drawn instead of the raw image.
		if(mBackground != null) {
			mColorPane.setVisibility(mViewStates[VIEWSTATE_INDEX_COLORPANE] == 1 ? View.VISIBLE : View.GONE);
			mWearableView.setBgColor(mBackground.getColor());

			mFiltersHorizontalScrollView.setVisibility(mViewStates[VIEWSTATE_INDEX_FILTERS] == 1 ? View.VISIBLE : View.GONE);

			int visibility = mViewStates[VIEWSTATE_INDEX_ALPHA] == 1 ? View.VISIBLE : View.GONE;
			int alpha = mBackground.getAlpha() ;
			mBgImageOpacityBar.setVisibility(visibility);
			mBgImageOpacityBar.setOpacity(alpha);
			mLabelOpacity.setVisibility(visibility);
			mLabelOpacity.setText(getString(R.string.image_opacity) + ":" + alpha);
			mWearableView.setBgBitmapAlpha(alpha);
            LOGD(TAG, "onViewStateRestored() displayingBitmap="+mBackground.getDisplayingBitmap()+", bitmap="+mBackground.getBitmap() );
			displayBgBitmapToGearView(mBackground.getDisplayingBitmap()) ;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView(TAG);
		LOGD(TAG, "onDestroyView");

		mScrollView.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		LOGD(TAG, "onResume" );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LOGD(TAG, "onActivityResult: "+resultCode+", requestCode="+requestCode);
		// Only RESULT_OK results are handled. 111 comes from the three image buttons, 555 from the
		// delete dialog and 123456 from the tip dialog.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 111:
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inScaled = false;

					// The cropped file is decoded at full size, unscaled, in ARGB_8888. The
					// preview then draws mBackground.getBitmap(), not this decoded bitmap, after
					// handing it to the listener.
					Bitmap bitmap = BitmapFactory.decodeFile(mCroppedImageFileUri.getPath(), options);
					mListener.processBitmapAfterCrop(1, bitmap);
					LOGD(TAG, "cropped image: " + mCroppedImageFileUri.getPath());

					// This is cleared so the next image launch has to create a new target.
					mCroppedImageFileUri = null;
					LOGD(TAG, "bg_type="+data.getIntExtra("bg_type",-1));

					Util.toast(
							getActivity(),
							R.string.tap_wearable_to_remove_image, mListener.getCurrentPage() );
					// Marking an image as present makes the next preview tap offer deletion.
					// Filters and the opacity bar are shown from this point.
					mViewStates[VIEWSTATE_INDEX_BITMAP] = 1 ;
					LOGD(TAG, "onActivityResult111");
					displayBgBitmapToGearView(mBackground.getBitmap()) ;

					toggleFiltersAndAlphaView(1) ;

					mListener.setBgBitmapAlpha(-1);
					mListener.setActionButtonState(3) ;
					break;

				case 555:
					String result = data.getStringExtra("result");
					// Only the "delete_bg" answer acts. It clears the preview bitmap, hides the
					// image controls and removes the bitmap from the model.
					if(result.equals("delete_bg")) {
						mWearableView.setBgBitmap(null);
						toggleFiltersAndAlphaView(0);
						mViewStates[VIEWSTATE_INDEX_BITMAP] = 0;
						mListener.setActionButtonState(3) ;
						if(mBackground != null) {
							mBackground.removeBitmap();
						}
					}
					break;

				case 123456:
					String resultTipDialog = data.getStringExtra("result");
					// Choosing "dont_show_anymore" stores false under the tab-4 tip preference key
					// and tells the host.
					if(resultTipDialog.equals("dont_show_anymore")) {
 						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("key.usage.tab4.wearable.image", false);
						editor.apply();
						mListener.setShowTab4TipDialogDisable();
					}
					break;
			}
		}
	}

	private void displayBgBitmapToGearView(final Bitmap bm) {
	    LOGD(TAG, "displayBgBitmapToGearView()" );
		// The work is posted to the UI thread, so this is callable from the filter path. The
		// model's colour and alpha are applied before the bitmap, and the same bitmap goes to the
		// host as the filtered bitmap.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mBackground == null) {
					LOGD(TAG, "mBackground is null.");
				} else {
					LOGD(TAG, "mBackground is set to mGearView. bgColor="+mBackground.getColor()+", alpha="+mBackground.getAlpha()+", bm="+String.valueOf(bm));
					mWearableView.setBgColor(mBackground.getColor());
					mWearableView.setBgBitmapAlpha(mBackground.getAlpha());
					mWearableView.setBgBitmap(bm);
					mListener.setBgFilteredBitmap(bm) ;
				}
			}
		});
	}

	private void filterClicked(View v) {
		LOGD(TAG, "filterClicked()");
		// This needs the model to hold an image, since filters are only shown once one is set. The
		// mutable copy leaves mBackground's original unchanged for later filters.
		Bitmap org = mBackground.getBitmap();
		final Bitmap src = org.copy(org.getConfig(), true);

		final int id = v.getId();
		// "No effect" shows the unfiltered copy at once, without the progress pane or a worker
		// thread.
		if(id == R.id.effect_none) {
			displayBgBitmapToGearView(src);
		} else {
			mProgressPane.setVisibility(View.VISIBLE);

			// The handler is built on the UI thread during the click, so its callback runs there.
			// arg1 2222 lets Util.getFilteredBitmap, which receives the handler, post a toast with
			// the string id in arg2. arg1 1111 marks that the work is done.
			final Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(final Message msg) {
					switch (msg.arg1) {
						case 2222:
							mListener.setActionButtonState(3) ;
							Util.toast(getActivity(), msg.arg2, mListener.getCurrentPage() );
							break;
						case 1111:
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									displayBgBitmapToGearView(mFilteredBitmap);
									mProgressPane.setVisibility(View.GONE);
								}
							});
							break;
					}
					return false;
				}
			});

			// Apply the filter off the UI thread; the handler is told when it is done.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mFilteredBitmap = Util.getFilteredBitmap(handler, id, src);
					Message msg = new Message();
					msg.arg1 = 1111 ;
					handler.sendMessage(msg);
				}
			}).start();
		}


	}

	/**
	 * An argument of 1 shows the filters, the opacity bar and its label, and 0 hides them. The
	 * same value is recorded in the FILTERS and ALPHA slots.
	 */
	private void toggleFiltersAndAlphaView(int onOff) {
		int visibility = onOff == 1 ? View.VISIBLE : View.GONE;
		mFiltersHorizontalScrollView.setVisibility(visibility);
		mViewStates[VIEWSTATE_INDEX_FILTERS] = onOff ;
		mBgImageOpacityBar.setVisibility(visibility);
		mLabelOpacity.setVisibility(visibility);
		mViewStates[VIEWSTATE_INDEX_ALPHA] = onOff ;
	}

	private void changeWearableModel_org() {
		if(mWearableView!=null) {
			mWearableView.changeWearableModelImage(mWearModelInfo) ;
		}
	}
	/**
	 * A non-zero id replaces the model image in the shared mWearModelInfo, and 0 reapplies it
	 * unchanged. The call does nothing before the preview view exists.
	 */
	public void changeColoredModelImage(int imgResId) {
		 if(mWearableView!=null) {
			 if(imgResId != 0) {
				 mWearModelInfo.imageResId = imgResId ;
			 }
			 mWearableView.changeWearableModelImage(mWearModelInfo) ;
		 }
	}

	/**
	 * Resyncs every control from mBackground. showOverlay true dims the tab with the overlay and
	 * blocks openTipDialog; false hides the overlay. Does nothing while mBackground is null.
	 */
	public void toggleOverlay(Boolean showOverlay) {
		LOGD(TAG, "toggleBackgroundOverlay called by MainActivity's enableEditingTabs()");
		if(mBackground != null) {
			int bgColor = mBackground.getColor() ;
			mWearableView.setBgColor(bgColor);
			mPicker.setColor(bgColor);

			int bgAlpha = mBackground.getAlpha() ;
			mWearableView.setBgBitmapAlpha(bgAlpha);
			mBgImageOpacityBar.setOpacity(bgAlpha);
			mLabelOpacity.setText(getString(R.string.image_opacity)+":"+bgAlpha);

			Bitmap bm = mBackground.getBitmap() ;
			if(bm != null) {
				LOGD(TAG, "toggleBackgroundOverlay bitmap is not null.");
				displayBgBitmapToGearView(bm);
				mViewStates[VIEWSTATE_INDEX_BITMAP] = 1;
			}
			// The filtered bitmap is cleared so a resync always starts from the unfiltered image.
			mBackground.setFilteredBitmap(null);
			// With no image, the filter and opacity controls are hidden. Otherwise they are shown.
			toggleFiltersAndAlphaView(bm == null ? 0 : 1);

			if(showOverlay) {
				mBackgroundFragmentAvailable = false;
				mOverlay.setVisibility(View.VISIBLE);
			} else {
				mBackgroundFragmentAvailable = true;
				mOverlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Nothing happens until toggleOverlay(false) has enabled the tab. The dialog's answer comes
	 * back as request 123456.
	 */
	public void openTipDialog(int tabPosition) {
		if(mBackgroundFragmentAvailable) {
			TipDialogFragment dialog = TipDialogFragment.newInstance(tabPosition);
			dialog.setTargetFragment(this, 123456);
			dialog.show(this.getActivity().getSupportFragmentManager(), null);
		}
	}

	/**
	 * The host activity implements this interface. Each edit in this fragment is sent through it,
	 * and most edits end with setActionButtonState(3).
	 */
	public interface OnBackgroundFragmentInteractionListener {
		public void setActionButtonState(int actionButtonState);
		public void setBgFilteredBitmap(Bitmap bm);
		public int getCurrentPage();
		public Background getBackground();
		public MainActivity.WearableModelInfo getMyWearableModel();
		public void processBitmapAfterCrop(int bgType, Bitmap bitmap);
		public void setBgBitmapAlpha(int alpha);
        public void setShowTab4TipDialogDisable();
		public void setBgColor(final int bgColor);
	}

}
