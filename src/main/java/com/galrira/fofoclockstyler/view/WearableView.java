/*
 * Builds a preview of a wearable: a device body image with a square display area stacked with a
 * background colour, a background picture and the time blocks. init inflates the layout and keeps
 * references to each layer. changeWearableModelImage sizes the body to the model's image and
 * places the display inside it from the model's numbers. The setters then change individual layers
 * of the display.
 */
package com.galrira.fofoclockstyler.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrira.fofoclockstyler.MainActivity;
import com.galrira.fofoclockstyler.R;

/**
 * The bezel view.
 */
public class WearableView extends RelativeLayout {

  private ImageView mWearableBodyImage;
  private ImageView mBgColor;
  private ImageView mBgImage;
  private ImageView mTimeBlocks;
  private FrameLayout mWearableDisplay;
  private ImageView mGearSBottomLauncherImage;

  public WearableView(Context context) {
    super(context, null);
    init(context);
  }

  public WearableView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rootView = inflater.inflate(R.layout.view_wearable, this, true);

    mWearableBodyImage = (ImageView) rootView.findViewById(R.id.wearable_body);

    ImageView backgroundTile = (ImageView) rootView.findViewById(R.id.backgroundTile);
    // build_model is fixed here, so only the black-background branch runs and the texture branch
    // is never reached.
    String build_model = "google";
    switch (build_model) {
      case "google":
        backgroundTile.setBackgroundColor(Color.BLACK);
        break;
      case "samsung":
        backgroundTile.setBackground(getResources().getDrawable(R.drawable.texture2));
        break;
    }

    mBgColor = (ImageView) rootView.findViewById(R.id.backgroundColor);
    mBgColor.setBackgroundColor(Color.BLACK);
    mBgImage = (ImageView) rootView.findViewById(R.id.backgroundImage);
    mTimeBlocks = (ImageView) rootView.findViewById(R.id.timeBlocks);
    mWearableDisplay = (FrameLayout) rootView.findViewById(R.id.wearable_display);
    mGearSBottomLauncherImage =
        (ImageView) rootView.findViewById(R.id.gear_s_bottom_launcher);
  }

  /**
   * Change the Wearable Watch's image
   *
   * @param wearableModelInfo the model's info
   */
  public void changeWearableModelImage(MainActivity.WearableModelInfo wearableModelInfo) {
    int wearableModelImageResId = wearableModelInfo.imageResId;

    // only decode the image bounds
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the image bounds are decoded, which gives its width and height without loading pixels;
    // turning off scaling keeps the raw resource size rather than a density-scaled one.
    options.inJustDecodeBounds = true;
    options.inScaled = false;
    BitmapFactory.decodeResource(getResources(), wearableModelImageResId, options);
    ViewGroup.LayoutParams param = mWearableBodyImage.getLayoutParams();
    // The layout params object is changed in place, and the body size takes effect when the view
    // is next laid out.
    param.width = options.outWidth;
    param.height = options.outHeight;


    // adjust left top and width,height
    int wh;

    RelativeLayout.LayoutParams displayParams = (RelativeLayout.LayoutParams) mWearableDisplay.getLayoutParams();
    wh = wearableModelInfo.width;
    // The display is a square whose side is the model's width, offset inside the body by the
    // model's left and top values.
    displayParams.width = wh;
    displayParams.height = wh;

    int modelStringResId = wearableModelInfo.modelStringId;
    int topMargin = wearableModelInfo.top;
    int leftMargin = wearableModelInfo.left;

    displayParams.setMargins(leftMargin, topMargin, 0, 0);

    // Gear S bottom launcher overlay
    if (modelStringResId == R.string.build_model_samsung_gear_s) {
      mGearSBottomLauncherImage.setVisibility(VISIBLE);
      mGearSBottomLauncherImage.setImageResource(R.drawable.gear_s_bottom_launcher);

      ViewGroup.MarginLayoutParams ml =
          (ViewGroup.MarginLayoutParams) mGearSBottomLauncherImage.getLayoutParams();
      int gearS2Height = 120;
      ml.width = 360;
      ml.height = gearS2Height;

      ml.setMargins(54, 481, 0, 0);
      mGearSBottomLauncherImage.setLayoutParams(ml);
    } else {
      // For other models the image is cleared but the view's visibility is left as it was.
      mGearSBottomLauncherImage.setImageDrawable(null);
    }

    mWearableBodyImage.setImageResource(wearableModelImageResId);
  }

  public void setBgColor(final int color) {
    mBgColor.setBackgroundColor(color);
    // The colour is set both as the background and as the image drawable, so the layer shows the
    // colour either way.
    mBgColor.setImageDrawable(new ColorDrawable(color));
  }

  public void setBgBitmap(final Bitmap bitmap) {
    mBgImage.setImageBitmap(bitmap);
  }

  /**
   * Sets alpha.
   * @param alphaInt [0:255]
   */
  public void setBgBitmapAlpha(int alphaInt) {
    // Alpha is clamped to 0 through 255 and then scaled to 0.0 through 1.0: 300 becomes 255 and
    // gives 1.0, and 128 gives about 0.502.
    alphaInt = (alphaInt < 0 ? 0 : (alphaInt > 255 ? 255 : alphaInt));
    float alphaFloat = (float) (alphaInt / 255.0);
    mBgImage.setAlpha(alphaFloat);
  }

  public void setTimeBlocks(final Bitmap bitmap) {
    mTimeBlocks.setImageBitmap(bitmap);
  }
}
