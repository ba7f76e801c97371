/*
 * Builds the block-editing tab of a watch clock style. The tab has a wide preview grid of unit
 * blocks over the style background, radio buttons to pick a block, a layer selector, and controls
 * that change the picked layer: a color picker with bars, two wheels and toggle buttons. The host
 * activity, reached through OnBlockFragmentInteractionListener, supplies the style data, the watch
 * size and padding, and the drawable arrays keyed by block name. Edits write into the StyleData
 * model and then call updateDrawingViewsUsingUnitBlock, which re-picks the current Layer and
 * repaints the preview cells and the large edit view. In the other direction,
 * updateEditingUIsViewState pushes model values into the controls, and the mWheelByProgram and
 * mPickerTouching flags keep those programmatic changes from being written back. Images for the
 * image layer come from a helper activity started for a result, and leaving the view renders the
 * preview into the style's sample bitmap.
 */
package com.galrira.fofoclockstyler.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.galrira.fofoclockstyler.BlankForCameraActivity;
import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.MainActivity;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.fragment.dialog.DeleteBGImageAlertFragment;
import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.json.Block;
import com.galrira.fofoclockstyler.json.Layer;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.view.UnitBlockDrawable;
import com.galrira.fofoclockstyler.view.VerticalTextView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

/**
 * onCreate retains this instance across configuration changes, so these fields (selection, overlay
 * state, pending image URI) outlive each recreated view, while the view references are reassigned
 * every time onCreateView runs.
 */
public class Tab5BlockFragment extends MyBaseFragment {
    private static final String TAG = LogUtil.makeLogTag(Tab5BlockFragment.class);
    //编辑选区 窗口小部件的4个选项
    private static final int WHEEL_SQUARE = 0;
    /**
     * These values are the item positions in the text wheel's adapter (square, radius, width,
     * height) and also the indexes into the num array in updateEditingUIsViewState, so their order
     * must match both.
     */
    private static final int WHEEL_RADIUS = 1;
    private static final int WHEEL_WIDTH = 2;
    private static final int WHEEL_HEIGHT = 3;

    /**
     * Root of the whole preview; onDestroyView draws it into the style's sample bitmap.
     */
    private FrameLayout mPreviewAllLayout;
    private OnBlockFragmentInteractionListener mListener;
    /**
     * Shows the background color; the view below shows the scaled background bitmap on top of it.
     */
    private View mPreviewBackground;
    private View mPreviewBackgroundBitmap;
    //预览畫面  以绑定资料的方式分别存入下列List
    private final TableRow mPreviewTableRow1[] = new TableRow[4];
    /**
     * Each array holds the four rows (index 0 to 3) of one preview table: columns 0 to 3, 4 to 7,
     * and 8 to 9. updateDrawingViewsUsingUnitBlock walks them to repaint the cells of the current
     * block.
     */
    private final TableRow mPreviewTableRow2[] = new TableRow[4];
    private final TableRow mPreviewTableRow3[] = new TableRow[4];

    /**
     * False until toggleOverlay(false) runs; onCreateView_addOverlay reads it so a recreated view
     * restores the overlay state.
     */
    private Boolean mBlockFragmentAvailable = false;
    private ImageView mOverlay;
    /**
     * Both arrays come from the host and are keyed by block name, the same value used as radio
     * button id and as mCurrentBlock.
     */
    private SparseArray<UnitBlockDrawable> mUnitBlockDrawableArray;
    private SparseArray<BitmapDrawable> mUnitBlockBitmapDrawableArray;
    private StyleData mStyleData;
    private Background mBackground;
    /**
     * Large view in the edit box showing the current block's rendered bitmap.
     */
    private ImageView mEditingBlock;
    /**
     * Set just before a programmatic scroll of the number wheel; the next onScrollingFinished
     * clears it and skips applying the value. A scroll started without it is applied like a user
     * scroll.
     */
    private Boolean mWheelByProgram = false;            //是否是程式造成wheel变动
    /**
     * Holds a block name (the checked radio button id), not a list position; getBlockByName and
     * the SparseArrays are looked up with it.
     */
    private int mCurrentBlock = 0;
    /**
     * 0, 1 and 2 index the block's layers (bottom, middle, top); Integer.MAX_VALUE marks the image
     * layer, which has no Layer object.
     */
    private int mCurrentLayer = 0;
    /**
     * Which dimension the number wheel writes when it stops: one of the WHEEL_ constants.
     */
    private int mCurrentWheel = WHEEL_SQUARE;
    /**
     * Not reassigned while the image layer is selected, so it then still refers to the last color
     * layer edited.
     */
    private Layer mLayer;                               //目前编辑的图层(s)的变数

    private SaturationBar mSaturationBar;               //饱和度
    private ValueBar mValueBar;                         //明度
    private ColorPicker mPicker;
    private ColorPicker.OnColorChangedListener mOnColorChangedListener;
    private OpacityBar mOpacityBar;
    /**
     * True while a finger is down on the picker or a bar, or around the edit-text button's
     * setColor; the color listener writes to the layer only while it is set.
     */
    private boolean mPickerTouching;


    private AbstractWheel mWheelText;                   //颜色选择器旁边的一个wheel
    private AbstractWheel mWheelNumber;
    private ToggleButton mToggleButtonColors;
    private ToggleButton mToggleButtonHole;
    /**
     * Output file for the helper activity. It is read in onActivityResult and cleared there; the
     * retained instance keeps it across a configuration change while the helper runs.
     */
    private Uri mCroppedImageFileUri;

    public Tab5BlockFragment() {
        LogUtil.LOGD(TAG, "Tab5BlockFragment()");
        // Required empty public constructor
    }

    public static Tab5BlockFragment newInstance() {
        return new Tab5BlockFragment();
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////////   Fragment life cycle
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        LogUtil.LOGD(TAG, "onAttach()");
        super.onAttach(activity);
        // The host must implement the listener; a failed cast is rethrown with a message naming
        // the required interface.
        try {
            mListener = (OnBlockFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement "
                    + OnBlockFragmentInteractionListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(TAG, savedInstanceState);
        setRetainInstance(true);     //让Fragment在装置旋转时，不被摧毁
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(TAG, savedInstanceState);

        View root = inflater.inflate(R.layout.tab_fragment_5_block, container, false);

        // Done before the data check so toggleOverlay has its view even when no style is open.
        onCreateView_addOverlay(root);

        // With no open style, the layout returns with only the overlay wired; every other view
        // field stays null, so the public update methods check mStyleData or mBackground first.
        if (!onCreateView_prepareData()) {
            return root;
        }

        // The preview rows, block buttons and editing controls must all exist before the update
        // calls below, because those calls write into them.
        onCreateView_addPreview(root);
        onCreateView_addSelectBlock(root);
        onCreateView_addSelectLayer(root);
        onCreateView_addEditBlock(root);

        // Runs before updateEditingUIsViewState because it assigns mLayer, which that method reads
        // when a color layer is selected.
        updateDrawingViewsUsingUnitBlock();
        updateEditingUIsViewState();
        updatePreviewBackground();

        LogUtil.LOGD(TAG, "onCreateView end");

        // A null answer leaves the overlay as onCreateView_addOverlay set it from
        // mBlockFragmentAvailable.
        Boolean showOverlay = mListener.getTab5ToggleBlockOverlay();
        if (showOverlay != null)
            toggleOverlay(showOverlay);

        return root;
    }

    /**
     * 准备资料
     *
     * @return 检查资料是否存在
     */
    private Boolean onCreateView_prepareData() {
        LogUtil.LOGD(TAG, "onCreateView_prepareData()");
        // The background and drawable arrays are fetched only once a style is known to be open.
        mStyleData = mListener.getOpenedStyleData();
        if (mStyleData == null)
            return false;

        mBackground = mStyleData.getBackground();
        mUnitBlockDrawableArray = mListener.getUnitBlockDrawableArray();
        mUnitBlockBitmapDrawableArray = mListener.getUnitBlockBitmapDrawableArray();
        return true;
    }

    /**
     * 创建遮罩
     */
    private void onCreateView_addOverlay(View root) {
        LogUtil.LOGD(TAG, "onCreateView_addOverlay()");
        mOverlay = (ImageView) root.findViewById(R.id.overlay_block);
        int color = getResources().getColor(R.color.tab_block);
        // ANDing keeps the RGB of the tab color and masks its alpha. An opaque color (alpha 0xFF)
        // ends with alpha 0x90, about 56% coverage.
        int mask = 0x90ffffff;
        mOverlay.setImageDrawable(new ColorDrawable(mask & color));
        // The retained flag decides the overlay's visibility when the view is recreated.
        mOverlay.setVisibility(mBlockFragmentAvailable ? View.GONE : View.VISIBLE);
    }

    /**
     * 创建预览
     */
    private void onCreateView_addPreview(View root) {
        LogUtil.LOGD(TAG, "onCreateView_addPreview()");
        //对手表model的设定
        MainActivity.WearableModelInfo wearableModelInfo = mListener.getMyWearableModel();
        // Round watches get a hole mask over the preview; the Moto 360 model gets its own mask
        // drawable.
        boolean isRound = false;
        boolean isMoto360 = false;
        if (wearableModelInfo.shapeType == MainActivity.WearableModelInfo.SHAPE_ROUND) {
            isRound = true;
        }
        if (wearableModelInfo.modelStringId == R.string.build_model_motorolar_moto_360) {
            isMoto360 = true;
        }

        //对手表尺寸的设定
        int padding = mListener.getModelPadding();
        LogUtil.LOGE(TAG, "ppp padding=" + padding);
        // gW is the watch face width in pixels, the base for every preview size below.
        int gW = mListener.getMyWearableWH();
        // Side of one preview cell: the watch width minus padding on both sides, split over four
        // columns. For gW 320 and padding 10 it is (320 - 20) / 4 = 75.
        int bwh = (gW - padding * 2) / 4;
        // The preview is 2.5 watch widths wide for ten columns and 1.25 widths high; gW 320 gives
        // 800 by 400.
        int preview_width = (int) Math.round(gW * 2.5);
        int preview_height = (int) Math.round(gW * 1.25);

        //预览画面
        mPreviewAllLayout = (FrameLayout) root.findViewById(R.id.preview_all_layout);

        //预览画面 - 背景
        FrameLayout preview_background_layout = (FrameLayout) root.findViewById(R.id.preview_background_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preview_background_layout.getLayoutParams();
        layoutParams.width = preview_width;
        // The background area is one watch width high, while the block area below is
        // preview_height high.
        layoutParams.height = gW;

        mPreviewBackground = root.findViewById(R.id.table_background);
        mPreviewBackgroundBitmap = root.findViewById(R.id.table_background_bitmap);

        int color = mBackground.getColor();
        mPreviewBackground.setBackground(new ColorDrawable(color));

        BitmapDrawable bitmapDrawable;
        // A style bitmap is scaled to gW square. Otherwise the drawable wraps the null bitmap, so
        // the alpha still applies and the view still gets a background.
        if (mBackground.getBitmap() != null) {

            bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(mBackground.getBitmap(), gW, gW, false));
            LogUtil.LOGD(TAG, "> " + bitmapDrawable.getBitmap().getWidth());
        } else {
            bitmapDrawable = new BitmapDrawable(getResources(), mBackground.getBitmap());
            LogUtil.LOGD(TAG, "bitmapDrawableGetBitmap() is NULL");
        }
        bitmapDrawable.setAlpha(mBackground.getAlpha());
        mPreviewBackgroundBitmap.setBackground(bitmapDrawable);

        //预览图 - 内容
        FrameLayout preview_blocks_layout = (FrameLayout) root.findViewById(R.id.preview_blocks_layout);
        FrameLayout.LayoutParams previewBlocksLayoutParams = (FrameLayout.LayoutParams) preview_blocks_layout.getLayoutParams();
        previewBlocksLayoutParams.width = preview_width;
        previewBlocksLayoutParams.height = preview_height;

        // The first two tables each hold four columns and are one watch width wide; the third
        // holds two columns and is half as wide.
        TableLayout tableFourByFour = (TableLayout) root.findViewById(R.id.col0_3);
        LinearLayout.LayoutParams tableFourByFourParams = (LinearLayout.LayoutParams) tableFourByFour.getLayoutParams();
        tableFourByFourParams.width = gW;
        tableFourByFourParams.height = preview_height;
        // Left and top padding match the watch inset, and row 0's top margin adds to it.
        tableFourByFour.setPadding(padding, padding, 0, 0);

        TableRow tableRow = (TableRow) root.findViewById(R.id.col0_3_row0);
        TableLayout.LayoutParams tableRowParams = (TableLayout.LayoutParams) tableRow.getLayoutParams();
        tableRowParams.setMargins(0, padding, 0, 0);

        TableLayout tableFourByFour1 = (TableLayout) root.findViewById(R.id.col4_7);
        LinearLayout.LayoutParams tableFourByFourParams1 = (LinearLayout.LayoutParams) tableFourByFour1.getLayoutParams();
        tableFourByFourParams1.width = gW;
        tableFourByFourParams1.height = preview_height;
        tableFourByFour1.setPadding(padding, padding, 0, 0);

        TableRow tableRow1 = (TableRow) root.findViewById(R.id.col4_7_row0);
        TableLayout.LayoutParams tableRowParams1 = (TableLayout.LayoutParams) tableRow1.getLayoutParams();
        tableRowParams1.setMargins(0, padding, 0, 0);

        TableLayout tableFourByFour2 = (TableLayout) root.findViewById(R.id.col8_9);
        LinearLayout.LayoutParams tableFourByFourParams2 = (LinearLayout.LayoutParams) tableFourByFour2.getLayoutParams();
        tableFourByFourParams2.width = gW / 2;
        tableFourByFourParams2.height = preview_height;
        tableFourByFour2.setPadding(padding, padding, 0, 0);

        TableRow tableRow2 = (TableRow) root.findViewById(R.id.col8_9_row0);
        TableLayout.LayoutParams tableRowParams2 = (TableLayout.LayoutParams) tableRow2.getLayoutParams();
        tableRowParams2.setMargins(0, padding, 0, 0);

        // For the style's category, rule[column][row] gives the block name shown in that cell,
        // for columns 0 to 9 and rows 0 to 3.
        int[][] rule = Constant.RULES[mStyleData.getCategoryId()];
        int[] resId = {R.id.col0_3_row1, R.id.col0_3_row2, R.id.col0_3_row3, R.id.col0_3_row4};
        // One square LayoutParams object of side bwh is shared by every cell.
        TableRow.LayoutParams viewParams = new TableRow.LayoutParams(bwh, bwh);

        //Layout填充
        for (int j = 0; j < 4; j++) {
            mPreviewTableRow1[j] = (TableRow) root.findViewById(resId[j]);
            for (int i = 0; i < 4; i++) {
                View childAt = mPreviewTableRow1[j].getChildAt(i);
                childAt.setLayoutParams(viewParams);
                childAt.setBackground(mUnitBlockBitmapDrawableArray.get(rule[i][j]));            //让view获得和rule中取的合适的block对应的drawable
            }
        }
        resId = new int[]{R.id.col4_7_row1, R.id.col4_7_row2, R.id.col4_7_row3, R.id.col4_7_row4};
        for (int j = 0; j < 4; j++) {
            mPreviewTableRow2[j] = (TableRow) root.findViewById(resId[j]);
            for (int i = 4; i < 8; i++) {
                // i % 4 maps columns 4 to 7 onto children 0 to 3 of each row.
                View childAt = mPreviewTableRow2[j].getChildAt(i % 4);
                childAt.setLayoutParams(viewParams);
                childAt.setBackground(mUnitBlockBitmapDrawableArray.get(rule[i][j]));
            }
        }
        resId = new int[]{R.id.col8_9_row1, R.id.col8_9_row2, R.id.col8_9_row3, R.id.col8_9_row4};
        for (int j = 0; j < 4; j++) {
            mPreviewTableRow3[j] = (TableRow) root.findViewById(resId[j]);
            for (int i = 8; i < 10; i++) {
                // Columns 8 and 9 map onto children 0 and 1.
                View childAt = mPreviewTableRow3[j].getChildAt(i % 4);
                childAt.setLayoutParams(viewParams);
                childAt.setBackground(mUnitBlockBitmapDrawableArray.get(rule[i][j])); //让view获得和rule中取的合适的block对应的drawable
            }
        }
        //圆孔
        if (isRound) {
            // The hole layer matches the background area, 2.5 by 1 watch widths.
            LinearLayout hole = (LinearLayout) root.findViewById(R.id.round_hole);
            hole.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams hp = (FrameLayout.LayoutParams) hole.getLayoutParams();
            hp.width = preview_width;
            hp.height = gW;
            LinearLayout.LayoutParams holeViewParams = new LinearLayout.LayoutParams(gW, gW);
            // Each of the first three children gets a watch-sized gW square mask, one per
            // watch-width section of the preview.
            for (int i = 0; i < 3; i++) {
                View childAt = hole.getChildAt(i);
                childAt.setLayoutParams(holeViewParams);

                int holeResId;
                if (isMoto360) {
                    holeResId = R.drawable.hole_moto360;
                } else {
                    holeResId = R.drawable.hole320;
                }
                Drawable drawable = getResources().getDrawable(holeResId);
                childAt.setBackground(drawable);
            }
        }
    }

    /**
     * 创建选区
     */
    private void onCreateView_addSelectBlock(View root) {
        LogUtil.LOGD(TAG, "onCreateView_addSelectBlock()");

        ArrayList<Block> blocks = mStyleData.getBlocks();
        // Without blocks, no buttons are added and no selection listener is set.
        if (blocks == null)
            return;
        RadioGroup blockGroup = (RadioGroup) root.findViewById(R.id.blockGroup);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 spreads the buttons evenly; one params object is reused for all of them.
        lp.weight = 1.0f;
        lp.rightMargin = 50;

        // The i-th block takes the i-th entry of Constant.RULES[0][category id] as its name.
        int[] blockNames = Constant.RULES[0][mStyleData.getCategoryId()];
        // 默认添加所有的 block
        for (int i = 0; i < blocks.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            int blockName = blockNames[i];
            // Using the block name as the view id lets a check event hand mCurrentBlock the block
            // name directly.
            radioButton.setId(blockName);

            // The button shows the block's live drawable as its left icon when the array is
            // present.
            if (mUnitBlockDrawableArray != null) {
                radioButton.setCompoundDrawables(mUnitBlockDrawableArray.get(blockName), null, null, null);
                radioButton.setCompoundDrawablePadding(0);  //文字和图标间距
            }

            blockGroup.addView(radioButton, i, lp);
        }
        mCurrentBlock = 0;
        // Checks the button with id 0 before the listener is attached, so this initial selection
        // fires no update; onCreateView runs the updates itself.
        blockGroup.check(mCurrentBlock);

        blockGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the block name, so it can be stored directly.
                mCurrentBlock = checkedId;
                updateDrawingViewsUsingUnitBlock();
                updateEditingUIsViewState();
            }
        });

    }

    /**
     * 创建选择 图层的UI 的入口 *Layer* | "图片"
     */
    private void onCreateView_addSelectLayer(View root) {
        LogUtil.LOGD(TAG, "onCreateView_addSelectLayer()");
        // A new view always starts on the bottom layer.
        mCurrentLayer = 0;

        RadioGroup layerGroup = (RadioGroup) root.findViewById(R.id.layerGroup);
        layerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // root is captured from the enclosing method, so it must stay effectively final.
                LinearLayout imageButtons = (LinearLayout) root.findViewById(R.id.imageButtons);
                switch (checkedId) {
                    case R.id.radioButtonImage:
                        // The sentinel tells the drawing, picker and click code that the image
                        // layer is selected; the color, wheel and hole controls are hidden for it.
                        mCurrentLayer = Integer.MAX_VALUE;
                        imageButtons.setVisibility(View.VISIBLE);
                        onCreateView_addSelectLayer_toggleViewsOnSelectingLayer(false);
                        updateDrawingViewsUsingUnitBlock();
                        updateEditingUIsViewState();

                        // The early return skips the shared tail below, which hides the image
                        // buttons for color layers.
                        return;
                    case R.id.radioButtonTop:
                        mCurrentLayer = 2;
                        break;
                    case R.id.radioButtonMiddle:
                        mCurrentLayer = 1;
                        break;
                    case R.id.radioButtonBottom:
                        mCurrentLayer = 0;
                        break;
                }
                imageButtons.setVisibility(View.GONE);
                onCreateView_addSelectLayer_toggleViewsOnSelectingLayer(true);
                updateDrawingViewsUsingUnitBlock();
                updateEditingUIsViewState();
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.Button_camera:
                        // Each button creates a fresh JPG file URI and starts
                        // BlankForCameraActivity with the source flag, type 2 and that output
                        // path. Request code 111 routes the result to onActivityResult. When no
                        // URI can be made, nothing is launched.
                        mCroppedImageFileUri = Util.createUniqueJPGfileUriForCamera(1);
                        if (mCroppedImageFileUri != null) {
                            LogUtil.LOGD(TAG, "mCroppedImageFileUri=" + mCroppedImageFileUri.toString());
                            Intent intent = new Intent(getActivity(), BlankForCameraActivity.class);
                            intent.putExtra("key_gallery", false);
                            intent.putExtra("bg_type", 2);
                            intent.putExtra("output", mCroppedImageFileUri.toString());
                            startActivityForResult(intent, 111);
                            LogUtil.LOGD(TAG, "startActivityForResult(REQUEST_CAMERA)");
                        }
                        break;
                    case R.id.Button_gallery:
                        mCroppedImageFileUri = Util.createUniqueJPGfileUriForCamera(1);
                        if (mCroppedImageFileUri != null) {
                            LogUtil.LOGD(TAG, "mCroppedImageFileUri=" + mCroppedImageFileUri.toString());
                            Intent intent = new Intent(getActivity(), BlankForCameraActivity.class);
                            intent.putExtra("key_gallery", true);
                            intent.putExtra("bg_type", 2);
                            intent.putExtra("output", mCroppedImageFileUri.toString());
                            startActivityForResult(intent, 111);
                        }
                        break;
                    case R.id.Button_web_image_search:
                        mCroppedImageFileUri = Util.createUniqueJPGfileUriForCamera(1);
                        if (mCroppedImageFileUri != null) {
                            LogUtil.LOGD(TAG, "mCroppedImageFileUri=" + mCroppedImageFileUri.toString());
                            Intent intent = new Intent(getActivity(), BlankForCameraActivity.class);
                            intent.putExtra("key_web", true);
                            intent.putExtra("bg_type", 2);
                            intent.putExtra("output", mCroppedImageFileUri.toString());
                            startActivityForResult(intent, 111);
                        }
                        break;
                }
            }
        };
        Button galleryBtn = (Button) root.findViewById(R.id.Button_gallery);
        Button cameraBtn = (Button) root.findViewById(R.id.Button_camera);
        Button webBtn = (Button) root.findViewById(R.id.Button_web_image_search);

        galleryBtn.setOnClickListener(clickListener);
        cameraBtn.setOnClickListener(clickListener);
        webBtn.setOnClickListener(clickListener);

    }

    /**
     * 选择*图层*时UI的动作，如果是Image那么隐藏picker
     *
     * @param onOff off=false
     */
    private void onCreateView_addSelectLayer_toggleViewsOnSelectingLayer(boolean onOff) {
        if (onOff) {
            // The opacity bar and the colors toggle are not switched here, so the opacity bar
            // stays visible to set the image layer's alpha.
            mSaturationBar.setVisibility(View.VISIBLE);
            mValueBar.setVisibility(View.VISIBLE);
            mPicker.setVisibility(View.VISIBLE);
            mToggleButtonHole.setVisibility(View.VISIBLE);
            mWheelText.setVisibility(View.VISIBLE);
            mWheelNumber.setVisibility(View.VISIBLE);
        } else {
            mSaturationBar.setVisibility(View.GONE);
            mValueBar.setVisibility(View.GONE);
            mPicker.setVisibility(View.GONE);
            mToggleButtonHole.setVisibility(View.GONE);
            mWheelText.setVisibility(View.GONE);
            mWheelNumber.setVisibility(View.GONE);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////
    /////////   编辑选区
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * 创建编辑选区
     */
    private void onCreateView_addEditBlock(View root) {
        // These builders assign mEditingBlock, the wheels, the toggle buttons and the picker
        // fields that later update calls dereference.
        onCreateView_addWearableView(root);
        onCreateView_addEditingWheels(root);
        onCreateView_addToggleButtons(root);
        onCreateView_addColorPicker(root);
    }

    /**
     * view表示手表
     */
    private void onCreateView_addWearableView(View root) {
        int wh = mListener.getMyWearableWH();

        LinearLayout el = (LinearLayout) root.findViewById(R.id.editBoxLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) el.getLayoutParams();
        // The edit box is one watch width square.
        params.height = wh;
        params.width = wh;

        ImageView view = (ImageView) root.findViewById(R.id.editBlock);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the image layer, a click opens the delete-image dialog only when the block
                // has a bitmap; its answer comes back to onActivityResult with request code 666.
                if (mCurrentLayer == Integer.MAX_VALUE) {
                    Block block = mStyleData.getBlockByName(mCurrentBlock);
                    if (block.getBitmap() == null) {
                        return;
                    }
                    DeleteBGImageAlertFragment dialog = DeleteBGImageAlertFragment.newInstance(666);
                    dialog.setTargetFragment(Tab5BlockFragment.this, 666);
                    dialog.show(getActivity().getSupportFragmentManager(), null);
                } else {
                    // On a color layer, performClick flips the colors toggle, and its listener
                    // flips the color pane.
                    mToggleButtonColors.performClick();
                }
            }
        });

        VerticalTextView vtv = (VerticalTextView) root.findViewById(R.id.editBoxVerticalText);
        // Label of the cell size; wh 320 shows "80x80(x4)".
        vtv.setText((wh / 4) + "x" + (wh / 4) + "(x4)");
    }

    /**
     * 颜色面板 和 菜单面板 的 toggleButton
     */
    private void onCreateView_addToggleButtons(View root) {
        LogUtil.LOGD(TAG, "onCreateView_addToggleButtons()");

        CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    // The menus and colors panes flip based on their current visibility; isChecked
                    // is not consulted.
                    case R.id.toggleButton_menus: {
                        View view = root.findViewById(R.id.menusPane);
                        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        break;
                    }
                    case R.id.toggleButton_colors: {
                        View view = root.findViewById(R.id.colorPane);
                        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        break;
                    }
                    case R.id.toggleButtonHole:
                        // setChecked in updateEditingUIsViewState also lands here when the state
                        // changes, writing the same value back and redrawing.
                        mLayer.setXor(isChecked);
                        updateDrawingViewsUsingUnitBlock();
                        break;
                }
            }
        };

        ToggleButton toggleButtonMenus = (ToggleButton) root.findViewById(R.id.toggleButton_menus);
        toggleButtonMenus.setOnCheckedChangeListener(checkChangedListener);

        mToggleButtonColors = (ToggleButton) root.findViewById(R.id.toggleButton_colors);
        mToggleButtonColors.setOnCheckedChangeListener(checkChangedListener);

        mToggleButtonHole = (ToggleButton) root.findViewById(R.id.toggleButtonHole);
        mToggleButtonHole.setOnCheckedChangeListener(checkChangedListener);

    }

    /**
     * 颜色选择器
     */
    private void onCreateView_addColorPicker(View root) {
        mPicker = (ColorPicker) root.findViewById(R.id.picker);
        final EditText editTextColor = (EditText) root.findViewById(R.id.editTextColor);

        // track whether the user is currently touching the picker or one of its bars
        final View.OnTouchListener colorTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN and ACTION_MOVE set the flag; every other action clears it.
                // Returning false lets the picker and bars still handle the event.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPickerTouching = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPickerTouching = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        mPickerTouching = false;
                        break;
                }

                return false;
            }
        };

        // Saturation bar
        mSaturationBar = (SaturationBar) root.findViewById(R.id.saturationbar);
        mSaturationBar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {
            @Override
            public void onSaturationChanged(int saturation) {
                // Saturation and value changes only report mode 3 to the host here.
                mListener.setActionButtonState(3);

            }
        });
        mSaturationBar.setOnTouchListener(colorTouchListener);

        // Value bar
        mValueBar = (ValueBar) root.findViewById(R.id.valuebar);
        mValueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                mListener.setActionButtonState(3);
            }
        });
        mValueBar.setOnTouchListener(colorTouchListener);

        // Color edit text
        final FButton buttonEditText = (FButton) root.findViewById(R.id.Button_editText);

        buttonEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String color = editTextColor.getText().toString();
                // Short input is right-padded with zeros to eight hex digits: "FF0000" becomes
                // "FF000000", parsed as #AARRGGBB with alpha 0xFF.
                for (int i = color.length(); i < 8; i++) {
                    color += "0";
                }
                editTextColor.setText(color);
                color = "#" + color;

                int argb;
                try {
                    // Non-hex text or more than eight digits makes parseColor throw, and the click
                    // then does nothing.
                    argb = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    return;
                }
                buttonEditText.setButtonColor(argb);
                // Raising the flag around setColor lets the color listener write the parsed color
                // into the layer and refresh the button and text.
                mPickerTouching = true;
                mPicker.setColor(argb);
                mPickerTouching = false;
                mListener.setActionButtonState(3);

                // On the image layer the color's alpha becomes the block's image alpha instead.
                if (mCurrentLayer == Integer.MAX_VALUE) {
                    int opacity = Color.alpha(argb);
                    mStyleData.getBlockByName(mCurrentBlock).setAlpha(opacity);
                    updateDrawingViewsUsingUnitBlock();
                }
            }
        });

        // Opacity bar
        mOpacityBar = (OpacityBar) root.findViewById(R.id.opacitybar);
        mOpacityBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
            @Override
            public void onOpacityChanged(int opacity) {
                mListener.setActionButtonState(3);

                // On the image layer, opacity goes straight to the block's alpha; color layers get
                // their opacity through the picker's color.
                if (mCurrentLayer == Integer.MAX_VALUE) {
                    mStyleData.getBlockByName(mCurrentBlock).setAlpha(opacity);
                    updateDrawingViewsUsingUnitBlock();
                }

            }
        });
        mOpacityBar.setOnTouchListener(colorTouchListener);

        // Set saturation and value bars
        mPicker.addSaturationBar(mSaturationBar);
        mPicker.addValueBar(mValueBar);
        mPicker.addOpacityBar(mOpacityBar);

        // only apply color changes made by the user's touch
        mOnColorChangedListener = new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // mPickerTouching keeps programmatic setColor calls (from
                // updateEditingUIsViewState) from being written into the layer. Only a touch on
                // the picker or its bars, or the edit-text button, changes the layer color.
                if (mLayer != null && mPickerTouching) {
                    LogUtil.LOGD(TAG, mLayer.getName() + " onColorChanged(): color=" + Integer.toHexString(color));
                    // On the image layer the color is not written to mLayer, which still refers to
                    // the last color layer; only the button and text follow.
                    if (mCurrentLayer != Integer.MAX_VALUE) {
                        mLayer.setColor(color);
                        updateDrawingViewsUsingUnitBlock();
                    }
                    buttonEditText.setButtonColor(color);
                    // "%08X" prints all eight hex digits of the ARGB int, for example 0xFF336699
                    // as "FF336699".
                    editTextColor.setText(String.format("%08X", color));
                }
            }
        };
        mPicker.setOnColorChangedListener(mOnColorChangedListener);

        mPicker.setOnTouchListener(colorTouchListener);

        editTextColor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releasing Enter only reports mode 3; returning false lets the EditText still
                // handle the key.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mListener.setActionButtonState(3);
                }
                return false;
            }
        });
    }

    /**
     * 长宽半径 下轮盘
     */
    private void onCreateView_addEditingWheels(View root) {
        // Same view as the one wired in onCreateView_addWearableView.
        mEditingBlock = (ImageView) root.findViewById(R.id.editBlock);
        OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            public void onScrollingFinished(AbstractWheel wheel) {
                // A flagged programmatic scroll is consumed once and not applied.
                if (mWheelByProgram) {
                    mWheelByProgram = false;
                } else {
                    // Only the number wheel reports mode 3; a text wheel stop just changes which
                    // dimension is edited.
                    if (wheel.getId() == R.id.wheel_number) {
                        mListener.setActionButtonState(3);
                    }
                    setBlockDimensionByWheelValue(wheel);
                }
            }
        };
        OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // A tapped item is scrolled to by its offset over 100 ms, so it finishes through
                // the scroll listener like a drag.
                wheel.scroll(itemIndex - wheel.getCurrentItem(), 100);
            }
        };


        // Text (left) wheel
        mWheelText = (AbstractWheel) root.findViewById(R.id.wheel_text);
        // link to strings.xml
        ArrayWheelAdapter<String> textAdapter = new ArrayWheelAdapter<String>(getActivity(), new String[]{getString(R.string.square), getString(R.string.radius), getString(R.string.width), getString(R.string.height)});
        textAdapter.setItemResource(R.layout.wheel_text_centered_dark);
        textAdapter.setItemTextResource(R.id.text);
        mWheelText.setCyclic(true);
        mWheelText.setViewAdapter(textAdapter);
        mWheelText.addScrollingListener(scrolledListener);
        mWheelText.addClickingListener(clickedListener);

        // Number (right) wheel
        int wh = mListener.getMyWearableWH();
        mWheelNumber = (AbstractWheel) root.findViewById(R.id.wheel_number);
        // Values run from 0 to a half cell (wh / 8): for wh 320, 0 to 40, shown as "00" to "40".
        // Because the range starts at 0, the current item index equals the shown value, which the
        // dimension code relies on.
        NumericWheelAdapter numberAdapter = new NumericWheelAdapter(getActivity(), 0, wh / 4 / 2, "%02d");
        numberAdapter.setItemResource(R.layout.wheel_text_centered);
        numberAdapter.setItemTextResource(R.id.text);
        mWheelNumber.setCyclic(true);
        mWheelNumber.setViewAdapter(numberAdapter);
        mWheelNumber.addScrollingListener(scrolledListener);
        mWheelNumber.addClickingListener(clickedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.LOGD(TAG, "onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView(TAG);

        // Renders the preview into an ARGB bitmap 2.5 watch widths by one width (800 by 320 for
        // 320). It is cleared to transparent first, so undrawn areas stay clear, and anything
        // outside these bounds is not captured.
        if (mStyleData != null) {
            int width = mListener.getMyWearableWH();
            Bitmap bitmap = Bitmap.createBitmap((int) (width * 2.5), width, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0x0);
            Canvas canvas = new Canvas(bitmap);
            mPreviewAllLayout.draw(canvas);
            mStyleData.setSampleBitmap(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result is ignored, leaving mCroppedImageFileUri as it was.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 111:
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                // Decodes the helper's output file at full size in ARGB_8888, then clears the URI
                // so a later result cannot reuse it.
                Bitmap croppedImage = BitmapFactory.decodeFile(mCroppedImageFileUri.getPath(), options);
                mCroppedImageFileUri = null;
                // Type 2 matches the bg_type extra sent with request 111.
                mListener.processBitmapAfterCrop(2, croppedImage);
                mListener.setActionButtonState(3);
                break;
            case 666:
                // Only the "delete_bg" answer removes the current block's image.
                if (data.getStringExtra("result").equals("delete_bg")) {

                    mListener.setActionButtonState(3);

                    updateBitmapOfUnitBlock(null);
                }
                break;
        }
    }

    /**
     * 用wheel的值设定区块的长宽
     */
    private void setBlockDimensionByWheelValue(AbstractWheel wheel) {
        LogUtil.LOGD(TAG, "setBlockDimensionByWheelValue");
        int wheelId = wheel.getId();
        if (wheelId == R.id.wheel_text) {
            // Example: width 30, height 20, wheel on square gives (30 + 20) / 2 = 25; with the
            // number wheel at 10, it scrolls by 25 - 10 = 15.
            mCurrentWheel = wheel.getCurrentItem();
            int w = 0;
            switch (mCurrentWheel) {
                case WHEEL_RADIUS:
                    w = mLayer.getRadius();
                    break;
                case WHEEL_WIDTH:
                    w = mLayer.getWidth();
                    break;
                case WHEEL_HEIGHT:
                    w = mLayer.getHeight();
                    break;
                case WHEEL_SQUARE:
                    w = (mLayer.getWidth() + mLayer.getHeight()) / 2;
                    break;
            }
            w -= mWheelNumber.getCurrentItem();
            // Flagged so that when this scroll finishes, the value is not written back into the
            // layer.
            mWheelByProgram = true;
            mWheelNumber.scroll(w, 100);
        } else if (wheelId == R.id.wheel_number) {
            // The item equals the chosen value, and it is written to the dimension selected by
            // mCurrentWheel.
            int item = wheel.getCurrentItem();
            switch (mCurrentWheel) {
                case WHEEL_RADIUS:
                    mLayer.setRadius(item);
                    break;
                case WHEEL_WIDTH:
                    mLayer.setWidth(item);
                    break;
                case WHEEL_HEIGHT:
                    mLayer.setHeight(item);
                    break;
                case WHEEL_SQUARE:
                    // Square writes the same value to both width and height.
                    mLayer.setWidth(item);
                    mLayer.setHeight(item);
                    break;
            }
            updateDrawingViewsUsingUnitBlock();
        }
    }

    /**
     * 更新显示的该方块各图层的变括
     */
    private void updateDrawingViewsUsingUnitBlock() {
        LogUtil.LOGE(TAG, "xxx updateDrawingViewsUsingUnitBlock");

        // Image layer: mLayer keeps the last color layer.
        if (mCurrentLayer != Integer.MAX_VALUE) {
            mLayer = mStyleData.getBlockByName(mCurrentBlock).getLayers().get(mCurrentLayer);
        }
        // The block's drawable is fetched by block name and invalidated before its bitmap drawable
        // is read.
        UnitBlockDrawable ubd = mUnitBlockDrawableArray.get(mCurrentBlock);
        ubd.invalidateSelf();
        BitmapDrawable bitmapDrawable = ubd.getBitmapDrawable();
        int[][] rule = Constant.RULES[mStyleData.getCategoryId()];
        // The same column and row walk as in onCreateView_addPreview, checking all 40 cells; each
        // cell whose rule entry equals the current block gets the refreshed drawable.
        for (int j = 0; j < 4; j++) {
            TableRow row = mPreviewTableRow1[j];
            for (int i = 0; i < 4; i++) {
                int block = rule[i][j];
                if (block == mCurrentBlock) {
                    View iv = row.getChildAt(i);
                    LogUtil.LOGE(TAG, "xxx TableRow" + block);
                    iv.setBackground(bitmapDrawable);
                }
            }
        }

        for (int j = 0; j < 4; j++) {
            TableRow row = mPreviewTableRow2[j];
            for (int i = 4; i < 8; i++) {
                int block = rule[i][j];
                if (block == mCurrentBlock) {
                    View iv = row.getChildAt(i % 4);
                    LogUtil.LOGE(TAG, "xxx TableRow" + block);
                    iv.setBackground(bitmapDrawable);
                }
            }
        }
        for (int j = 0; j < 4; j++) {
            TableRow row = mPreviewTableRow3[j];
            for (int i = 8; i < 10; i++) {
                int block = rule[i][j];
                if (block == mCurrentBlock) {
                    View iv = row.getChildAt(i % 4);
                    LogUtil.LOGE(TAG, "xxx TableRow" + block);
                    iv.setBackground(bitmapDrawable);
                }
            }
        }

        Bitmap bitmap = bitmapDrawable.getBitmap();
        // The edit box shows the same bitmap as the preview cells.
        mEditingBlock.setImageBitmap(bitmap);
    }

    public void toggleOverlay(Boolean showOverlay) {
        // Showing the overlay marks the tab unavailable; hiding it marks it available, and the
        // flag survives view recreation.
        if (showOverlay) {
            mBlockFragmentAvailable = false;
            mOverlay.setVisibility(View.VISIBLE);
        } else {
            mBlockFragmentAvailable = true;
            mOverlay.setVisibility(View.GONE);
        }
    }

    // 底板显示设定
    public void updatePreviewBackground() {
        LogUtil.LOGD(TAG, "updatePreviewBackground");
        // Without a background nothing changes; with no displaying bitmap, only the color is
        // refreshed and the previous bitmap drawable stays.
        if (mBackground != null) {
            mPreviewBackground.setBackground(new ColorDrawable(mBackground.getColor()));
            Bitmap bm = mBackground.getDisplayingBitmap();
            if (bm != null) {
                int gW = mListener.getMyWearableWH();
                // The bitmap is scaled to one watch width square.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bm, gW, gW, false));
                bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);        //可能width不够，所以让BitmapDrawable自动水平重复
                bitmapDrawable.setAlpha(mBackground.getAlpha());
                mPreviewBackgroundBitmap.setBackground(bitmapDrawable);
            }
        }
    }

    public void updateBitmapOfUnitBlock(Bitmap bm) {
        LogUtil.LOGD(TAG, "updateBitmapOfUnitBlock");
        if (mStyleData != null) {
            // Acts on the currently selected block; null removes its image, and any other bitmap
            // replaces it.
            Block block = mStyleData.getBlockByName(mCurrentBlock);
            if (bm == null) {
                block.removeBitmap();
            } else {
                block.setBitmap(bm);
            }
            // set to drawables for real time displays
            updateDrawingViewsUsingUnitBlock();
        }
    }

    // 切换当前栏时改变
    public void updateEditingUIsViewState() {
        LogUtil.LOGD(TAG, "updateEditingUIsViewState");
        if (mStyleData != null) {
            // Image layer: only the opacity bar is synced, from the block's alpha.
            if (mCurrentLayer == Integer.MAX_VALUE) {
                LogUtil.LOGD(TAG, "layer=image");
                int alpha = mStyleData.getBlockByName(mCurrentBlock).getAlpha();
                mOpacityBar.setOpacity(alpha);
            } else {
                LogUtil.LOGD(TAG, "layer=" + mLayer.getName());
                // A change of checked state fires the hole listener, which writes the xor state
                // and redraws.
                mToggleButtonHole.setChecked(mLayer.getXor() != null);
                // mPickerTouching is false here, so the picker's listener does not write this
                // color back into the layer.
                mPicker.setColor(mLayer.getColor());

                // 取得数值
                int r = mLayer.getRadius();
                int w = mLayer.getWidth();
                int h = mLayer.getHeight();
                // Square shows the average of width and height; 30 and 20 give 25.
                int s = (w + h) / 2;
                int[] num = new int[]{s, r, w, h};
                int itemText = mWheelText.getCurrentItem();
                int itemNumber = mWheelNumber.getCurrentItem();
                LogUtil.LOGD(TAG, "r=" + r + ",w=" + w + ",h=" + h + ",s=" + s + ",text=" + itemText + ",number=" + itemNumber);
                // 宽高不同时，从正方形切换到宽度
                if (w != h && itemText == WHEEL_SQUARE) {
                    // The number wheel edits the width from now on, whichever wheel stops first.
                    mCurrentWheel = WHEEL_WIDTH;
                    // Example: width 30, height 20 with the text wheel on square. The text wheel
                    // moves 2 items to width and the number wheel by 30 minus its current item.
                    // Neither scroll is flagged, so both finishes run
                    // setBlockDimensionByWheelValue.
                    mWheelText.scroll(WHEEL_WIDTH - itemText, 100);
                    mWheelNumber.scroll(w - itemNumber, 100);
                } else {
                    LogUtil.LOGD(TAG, "scroll>" + num[itemText] + "  " + itemNumber);
                    mWheelByProgram = true;
                    // Example: radius 5 with the text wheel on radius and the number wheel at 20
                    // scrolls by 5 - 20 = -15 over 500 ms, flagged so the finish is not written
                    // back.
                    mWheelNumber.scroll(num[itemText] - itemNumber, 500);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////////  Communication with Activity
    ////////////////////////////////////////////////////////////////////////////////

    public interface OnBlockFragmentInteractionListener {

        /**
         * Its shape type and model string id pick the round-hole mask in the preview.
         */
        MainActivity.WearableModelInfo getMyWearableModel();

        /**
         * Watch width in pixels; the preview, edit box, wheel range and sample bitmap are all
         * sized from it.
         */
        int getMyWearableWH();

        /**
         * Inset applied around the preview tables and subtracted when sizing cells.
         */
        int getModelPadding();

        /**
         * Null means no style is open, and the tab then shows only its overlay.
         */
        StyleData getOpenedStyleData();

        /**
         * Both arrays are keyed by block name.
         */
        SparseArray<UnitBlockDrawable> getUnitBlockDrawableArray();

        SparseArray<BitmapDrawable> getUnitBlockBitmapDrawableArray();

        /**
         * This tab always passes type 2.
         */
        void processBitmapAfterCrop(int bg_type, Bitmap croppedImage);

        /**
         * Every edit here passes mode 3.
         */
        void setActionButtonState(int mode);

        /**
         * Null leaves the overlay state unchanged.
         */
        Boolean getTab5ToggleBlockOverlay();

    }
}
