/*
 * Runs a full-screen step with no title bar that gets a square background image and hands it back
 * to its caller. onCreate reads the caller's extras and starts exactly one source: the web image
 * search screen, the system gallery picker or the camera, checked in that order. onActivityResult
 * sends each successful source result into performCrop, which asks a crop activity to write a
 * square PNG to the caller's output URI. The crop result, or any cancel or failure along the way,
 * ends this activity with RESULT_OK or RESULT_CANCELED. mSourceUri, mCroppedUri and mWidth carry
 * state between these steps.
 */
package com.galrira.fofoclockstyler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrira.fofoclockstyler.util.LogUtil;

/**
 * 배경으로 쓸 이미지를 가져오기 위한 activity 클래스
 */
public class BlankForCameraActivity extends Activity {
    private static final String TAG = LogUtil.makeLogTag(BlankForCameraActivity.class);

    /**
     * Request codes matched in onActivityResult; CROP_IMAGE has no case of its own and lands in
     * the default branch, so any code other than 1, 2 or 4 is treated as a finished crop.
     */
    private final int FETCH_FROM_GALLERY = 1;
    private final int FETCH_FROM_CAMERA = 2;
    private final int FETCH_FROM_WEB = 4;
    private final int CROP_IMAGE = 3;

    /**
     * Side length in pixels of the square crop output: display backgrounds become 512 by 512,
     * block backgrounds 128 by 128.
     */
    private final int DISPLAY_BG_MAX_WIDTH = 512;
    private final int BLOCK_BG_MAX_WIDTH = 128;

    /**
     * Image the crop step reads; for camera and web it equals mCroppedUri, for gallery it is the
     * picked content URI.
     */
    private Uri mSourceUri;
    /**
     * Destination taken from the caller's "output" extra; camera and web write into it first, and
     * the crop then writes its result back into it.
     */
    private Uri mCroppedUri;

    /**
     * Set from bg_type in onCreate; stays 0 when bg_type is neither 1 nor 2, which includes an
     * absent extra because getInt then returns 0.
     */
    private int mWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean willCallGallery = false, willCallWebSearch = false;
        LogUtil.LOGD(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_blank);
        Intent intent = getIntent();
        // A missing intent or missing extras end at once with RESULT_CANCELED and no data.
        if (intent == null) finishWithErrorResult(null);
        else {
            Bundle bundle;
            int bgType = 1; // 1= display bg, 2= block bg(default: 1)

            try {
                bundle = intent.getExtras();
                if (bundle == null) {
                    finishWithErrorResult(null);
                    return;
                }
                // Absent boolean extras read as false, so with neither flag set the camera is
                // used.
                willCallGallery = bundle.getBoolean("key_gallery");
                willCallWebSearch = bundle.getBoolean("key_web");
                mCroppedUri = Uri.parse(bundle.getString("output"));
                bgType = bundle.getInt("bg_type");
                switch (bgType) {
                    case 1:
                        mWidth = DISPLAY_BG_MAX_WIDTH;
                        break;
                    case 2:
                        mWidth = BLOCK_BG_MAX_WIDTH;
                        break;
                }
                LogUtil.LOGD(TAG, "mWidth=" + mWidth);
            } catch (NullPointerException e) {
                finishWithErrorResult(null);
                return;
            }
            try {
                // Web search wins over gallery when both flags are set; only one source activity
                // is started per run.
                if (willCallWebSearch) {
                    Intent webSearchIntent = new Intent(BlankForCameraActivity.this, WebImageSearchActivity.class);
                    // The web search screen gets the output URI as EXTRA_OUTPUT, so its image
                    // lands where the crop step later reads it.
                    mSourceUri = mCroppedUri;
                    LogUtil.LOGD(TAG, "mSourceUri=" + mSourceUri);
                    webSearchIntent.putExtra(MediaStore.EXTRA_OUTPUT, mSourceUri);
                    // bgType: 1이면 디스플레이 배경 이미지, 2이면 블록 배경 이미지
                    webSearchIntent.putExtra("bg_type", bgType);
                    startActivityForResult(webSearchIntent, FETCH_FROM_WEB);
                } else if (willCallGallery) {
                    // The gallery returns its pick as a content URI in the result data, so
                    // mSourceUri is set in onActivityResult instead.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, FETCH_FROM_GALLERY);
                } else {
                    mSourceUri = mCroppedUri;
                    // EXTRA_OUTPUT makes the camera store the full photo at that URI rather than
                    // return a thumbnail.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mSourceUri);
                    startActivityForResult(cameraIntent, FETCH_FROM_CAMERA);
                }
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed activity handles the chosen intent; the same message is
                // shown for all three sources.
                Toast toast = Toast.makeText(this, "Your device doesn't support image capture!",
                        Toast.LENGTH_SHORT);
                toast.show();
                finishWithErrorResult(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than OK and CANCELED are ignored, and the activity stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FETCH_FROM_GALLERY:
                    // data must be non-null here; a gallery pick delivers the chosen image URI
                    // through getData.
                    mSourceUri = data.getData();
                    LogUtil.LOGD(TAG, "onActivityResult : FETCH_FROM_GALLERY, url=" + mSourceUri);
                    performCrop();
                    break;

                case FETCH_FROM_CAMERA:
                    LogUtil.LOGD(TAG, "onActivityResult : FETCH_FROM_CAMERA");
                    // Camera and web results carry no URI to read; the image is already at
                    // mCroppedUri, so the crop reads and overwrites that same location.
                    mSourceUri = mCroppedUri;
                    performCrop();
                    break;

                case FETCH_FROM_WEB:
                    LogUtil.LOGD(TAG, "onActivityResult : FETCH_FROM_WEB");
                    mSourceUri = mCroppedUri;
                    performCrop();
                    break;

                // Reached by CROP_IMAGE; the crop activity's data intent is passed unchanged to
                // this activity's caller.
                default:
                    LogUtil.LOGD(TAG, "onActivityResult : IMAGE CROP");
                    finishWithResult(data);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel at any step, source or crop, ends the whole flow as cancelled and forwards
            // that step's data.
            finishWithErrorResult(data);
        }
    }

    /**
     * Targets the "com.android.camera.action.CROP" action, which not every device handles. An
     * aspect of 1:1 with outputX and outputY set to mWidth gives a square scaled result, e.g. 128
     * by 128 for a block background. return-data false together with EXTRA_OUTPUT asks for a PNG
     * at mCroppedUri rather than a bitmap in the result intent.
     */
    private void performCrop() {
        LogUtil.LOGD(TAG, "performCrop()");
        try {
            String ACTION_CROP = "com.android.camera.action.CROP";
            Intent cropIntent = new Intent(ACTION_CROP);
            cropIntent.setData(mSourceUri);
            cropIntent.setDataAndType(mSourceUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", mWidth);
            cropIntent.putExtra("outputY", mWidth);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCroppedUri);
            cropIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(cropIntent, CROP_IMAGE);
        }
        catch(ActivityNotFoundException e) {
            Toast toast = Toast.makeText(this,
                    "Your device doesn't support image-crop action!", Toast.LENGTH_SHORT);
            toast.show();
            finishWithErrorResult(null);
        }
    }

    private void finishWithResult(Intent data) {
        LogUtil.LOGD(TAG, "finishWithResult");
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Used on every failure and cancel path; data is null except when a source or crop activity
     * cancels with its own intent.
     */
    private void finishWithErrorResult(Intent data) {
        LogUtil.LOGD(TAG, "finishWithErrorResult");
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * The lifecycle overrides below only log each transition after calling the superclass.
     */
    @Override
    protected void onPause(){
        super.onPause();
        LogUtil.LOGD(TAG, "onPause");
    }

    @Override
    protected void onResume(){
        super.onResume();
        LogUtil.LOGD(TAG, "onResume");
    }

    @Override
    protected void onStart(){
        super.onStart();
        LogUtil.LOGD(TAG, "onStart");
    }

    @Override
    protected void onStop(){
        super.onStop();
        LogUtil.LOGD(TAG, "onStop");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        LogUtil.LOGD(TAG, "onDestroy");
    }
}
