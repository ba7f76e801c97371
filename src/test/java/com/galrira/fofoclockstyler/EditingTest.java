/*
 * Tests the style editor through MainActivity as a user would. start() stores the watch model and
 * launches the app, open() loads a style through the Style tab's result path, page() switches
 * tabs, and the Action tab's button moves from Edit to editing to Save. Results are read back from
 * the opened StyleData, from view drawables and their pixels (native graphics, so pixels are
 * real), from SharedPreferences and from the style content provider. The image chain is played by
 * hand: each startActivityForResult is taken from the shadow activity and answered with files the
 * test writes. The web search test serves a PNG and a non-image from a local HTTP server.
 */
package com.galrira.fofoclockstyler;

import static com.galrira.fofoclockstyler.PhoneHost.fragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.galrira.fofoclockstyler.data.StyleCardContract;
import com.galrira.fofoclockstyler.fragment.dialog.DeleteBGImageAlertFragment;
import com.galrira.fofoclockstyler.fragment.dialog.SaveLoadStyleAlertFragment;
import com.galrira.fofoclockstyler.fragment.dialog.TipDialogFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab2StyleFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab3ActionFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab4BackgroundFragment;
import com.galrira.fofoclockstyler.fragment.tab.Tab5BlockFragment;
import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.json.Layer;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.util.Util;
import com.makeramen.RoundedDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;

/**
 * The Action tab's preview and buttons, the Background tab, the Block tab, the image
 * picker chain (BlankForCameraActivity) and the web image search, driven through MainActivity as
 * the user does: a style is opened from the Style tab, Edit opens the editing tabs, Save stores.
 * Style 2 is the default style of category 2 (blocks 0-3, binary rule), whose blocks show
 * different colours at (20, 20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingTest {

    private static final int STYLE_2 = 2;
    /**
     * Side of the watch display in pixels. The display window, the 80-pixel digit cells and the
     * sample height all derive from it.
     */
    private static final int WH = 320;

    @Test
    public void actionTabDrawsTheStyleAtTheWheelTimeOnARoundWatch() {
        MainActivity a = start(R.string.build_model_motorolar_moto_360);
        // The clock is read before and after opening, so a minute turning during the open still
        // matches one of them.
        int[] before = clockItems();
        open(a, STYLE_2);
        int[] after = clockItems();
        // Opening a style lands on page 2, the Action tab.
        assertEquals(2, a.getCurrentPage());
        View v = fragment(a, Tab3ActionFragment.class).getView();
        AbstractWheel hour = v.findViewById(R.id.wheel_hour);
        AbstractWheel minute = v.findViewById(R.id.wheel_minute);
        // The wheels start at the clock's time.
        int[] shown = {hour.getCurrentItem(), minute.getCurrentItem()};
        assertTrue(java.util.Arrays.equals(shown, before) || java.util.Arrays.equals(shown, after));

        // The tip opens on the Action tab; "don't show again" is stored and it stays away.
        dialog(a, TipDialogFragment.class).getDialog().findViewById(R.id.Button_dont_show).performClick();
        idle(300);
        // The default is true, so false proves that the choice was stored.
        assertFalse(prefs().getBoolean(MainActivity.ARG_TIP_TAP3, true));
        page(a, 1);
        page(a, 2);
        // Leaving the tab and coming back does not bring the tip back.
        assertNull(dialog(a, TipDialogFragment.class));

        // The mock-up: the model's image and its display window, with the style's background.
        RelativeLayout.LayoutParams display = (RelativeLayout.LayoutParams) v.findViewById(R.id.wearable_display).getLayoutParams();
        // The display window is WH square, at margins 18 and 116 inside this model's image.
        assertArrayEquals(new int[]{WH, WH, 18, 116}, new int[]{display.width, display.height, display.leftMargin, display.topMargin});
        assertEquals(R.drawable.motorolar_moto360_black, resId(v, R.id.wearable_body));
        // Style 2's background colour.
        assertEquals(0xff101010, ((ColorDrawable) ((ImageView) v.findViewById(R.id.backgroundColor)).getDrawable()).getColor());

        // Scrolled, the blocks follow the wheels, row y of a digit from index y of its rule, as
        // the watch draws it.
        hour.scroll(2 - hour.getCurrentItem(), 100);
        minute.scroll(6 - minute.getCurrentItem(), 100);
        idle(300);
        Bitmap time = timeBlocks(v);
        // Hour items 0-11 stand for 1-12, so item 2 is 3 o'clock.
        int hr = hour.getCurrentItem() + 1;
        int min = minute.getCurrentItem();
        // Hour tens, hour ones, minute tens, minute ones: 3:06 gives {0, 3, 0, 6}.
        int[] digits = {hr > 9 ? 1 : 0, hr % 10, min / 10, min % 10};
        int[][] rule = Constant.RULES[2];
        SparseArray<BitmapDrawable> blocks = a.getUnitBlockBitmapDrawableArray();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                int expected = blocks.get(rule[digits[x]][y]).getBitmap().getPixel(20, 20);
                // The display is a 4×4 grid of 80-pixel cells, each sampled 20 pixels in. Digit 1,
                // row 2 is read at (100, 180).
                assertEquals("digit " + x + " row " + y, expected, time.getPixel(x * 80 + 20, y * 80 + 20));
            }
        }

        // Round watch: the padding wheel sets the style's padding and insets the blocks.
        AbstractWheel padding = v.findViewById(R.id.wheel_padding);
        assertEquals(View.VISIBLE, padding.getVisibility());
        // Before any padding, (12, 12) shows the block colour.
        assertEquals(0xff303030, time.getPixel(12, 12));
        // Five steps reach padding 10. That inset leaves (12, 12) transparent while (30, 30) still
        // shows the block.
        padding.scroll(5, 100);
        idle(300);
        assertEquals(10, a.getOpenedStyleData().getPadding());
        assertEquals(0, timeBlocks(v).getPixel(12, 12));
        assertEquals(0xff303030, timeBlocks(v).getPixel(30, 30));

        // A tap on the watch steps its colour variant, wrapping, and keeps the index.
        v.findViewById(R.id.wearableView).performClick();
        assertEquals(R.drawable.motorolar_moto360_grey, resId(v, R.id.wearable_body));
        // Black, then grey, then black again: the Moto 360 has two variants, and the stored index
        // follows, 1 then 0.
        assertEquals(1, prefs().getInt(MainActivity.ARG_MODEL_COLOR_INDEX, -1));
        v.findViewById(R.id.wearableView).performClick();
        assertEquals(R.drawable.motorolar_moto360_black, resId(v, R.id.wearable_body));
        assertEquals(0, prefs().getInt(MainActivity.ARG_MODEL_COLOR_INDEX, -1));
    }

    @Test
    public void tapOnAWatchWithoutColourVariantsKeepsItsImage() {
        // 0 skips storing a model, so the app falls back to its unknown-watch image.
        MainActivity a = start(0); // no model told: the "not found" model, square
        open(a, 1);
        View v = fragment(a, Tab3ActionFragment.class).getView();
        // The padding wheel is shown only for a round watch.
        assertEquals(View.GONE, v.findViewById(R.id.wheel_padding).getVisibility());
        v.findViewById(R.id.wearableView).performClick();
        assertEquals(R.drawable.unknown_watch, resId(v, R.id.wearable_body));
        // A tap without variants never writes the colour index.
        assertFalse(prefs().contains(MainActivity.ARG_MODEL_COLOR_INDEX));
    }

    @Test
    public void editAndSaveButtonSavesADefaultStyleAsNewWithoutAsking() {
        MainActivity a = start(R.string.build_model_motorolar_moto_360);
        open(a, STYLE_2);
        // Clears the tips so that the dialog checks below find only the dialogs the test expects.
        dismissTips(a);
        View v = fragment(a, Tab3ActionFragment.class).getView();
        TextView button = v.findViewById(R.id.Button_actions);
        assertEquals(a.getString(R.string.edit), button.getText().toString());
        // Row count before saving, so one new row can be proved.
        int rows = rows(a);

        // 1 Edit -> 2 editing (disabled), on to the Background tab, editing tabs open.
        button.performClick();
        idle(300);
        // Page 3 is the Background tab.
        assertEquals(3, a.getCurrentPage());
        // Disabled while editing, until something changes.
        assertFalse(button.isEnabled());
        View v4 = fragment(a, Tab4BackgroundFragment.class).getView();
        // The overlay is gone, so the tab accepts edits.
        assertEquals(View.GONE, v4.findViewById(R.id.overlay_background).getVisibility());

        // A change -> 3 Save; the default style (id below RULES.length) is saved as a new one.
        int colour = changeBackgroundColour(a, v4, 0.3f);
        // Back on the Action tab, the button is enabled, reads Save, and the mock-up shows the new
        // colour.
        page(a, 2);
        assertTrue(button.isEnabled());
        assertEquals(a.getString(R.string.save), button.getText().toString());
        assertEquals(colour, ((ColorDrawable) ((ImageView) v.findViewById(R.id.backgroundColor)).getDrawable()).getColor());
        button.performClick();
        idle(300);
        // A default style is saved without the save/load dialog.
        assertNull(dialog(a, SaveLoadStyleAlertFragment.class));
        assertEquals(rows + 1, rows(a));
        int newId = a.getOpenedStyleId();
        // An id of RULES.length or more marks a new style rather than a default one.
        assertTrue(newId >= Constant.RULES.length);
        // The saved JSON row carries the edited colour.
        assertEquals(colour, Util.fromJson(json(a, newId)).getBackground().getColor());
        assertEquals(a.getString(R.string.edit), button.getText().toString());
        // Back to state 1: the Background tab is covered again.
        assertEquals(View.VISIBLE, v4.findViewById(R.id.overlay_background).getVisibility());
        assertEquals(1, fragment(a, Tab3ActionFragment.class).getActionButtonState());
    }

    @Test
    public void backgroundTabColourImageFiltersOpacityAndDelete() throws Exception {
        MainActivity a = start(R.string.build_model_motorolar_moto_360);
        open(a, STYLE_2);
        dismissTips(a);
        fragment(a, Tab3ActionFragment.class).getView().findViewById(R.id.Button_actions).performClick();
        idle(300);
        // The Background tab's tip, with "don't show again" stored.
        dialog(a, TipDialogFragment.class).getDialog().findViewById(R.id.Button_dont_show).performClick();
        idle(300);
        assertFalse(prefs().getBoolean(MainActivity.ARG_TIP_TAP4, true));

        View v4 = fragment(a, Tab4BackgroundFragment.class).getView();
        View v5 = fragment(a, Tab5BlockFragment.class).getView();
        // The same Background object is read after each step; edits must change it in place.
        Background bg = a.getOpenedStyleData().getBackground();

        // Picker bars: the colour goes to the style, the watch and the Block tab's preview.
        int colour = changeBackgroundColour(a, v4, 0.3f);
        assertEquals(colour, ((ColorDrawable) ((ImageView) v4.findViewById(R.id.backgroundColor)).getDrawable()).getColor());
        // The Block tab's preview background follows too.
        assertEquals(colour, ((ColorDrawable) v5.findViewById(R.id.table_background).getBackground()).getColor());

        // Hex field: short input is padded to AARRGGBB and reaches the picker, the style and the watch.
        EditText hex = v4.findViewById(R.id.editTextColor);
        hex.setText("FF00");
        v4.findViewById(R.id.Button_editText).performClick();
        // Input shorter than eight digits is padded with zeros on the right: "FF00" becomes
        // "FF000000".
        assertEquals("FF000000", hex.getText().toString());
        assertEquals(0xff000000, ((com.larswerkman.holocolorpicker.ColorPicker) v4.findViewById(R.id.picker)).getColor());
        assertEquals(0xff000000, bg.getColor());
        assertEquals(0xff000000, ((ColorDrawable) ((ImageView) v4.findViewById(R.id.backgroundColor)).getDrawable()).getColor());

        // Each filter button shows its thumbnail from assets/drawable/<FILTERS[i]>.jpg.
        ViewGroup filters = v4.findViewById(R.id.filterPane);
        assertEquals(Constant.FILTERS.length, filters.getChildCount());
        // The asset is decoded as the thumbnails are expected to be, at a quarter of its size in
        // RGB_565; a tolerance of 8 per channel allows for RGB_565's coarser channels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 4;
        for (int i = 0; i < Constant.FILTERS.length; i++) {
            Bitmap thumb = ((RoundedDrawable) ((ImageView) filters.getChildAt(i)).getDrawable()).toBitmap();
            try (InputStream in = a.getAssets().open("drawable/" + Constant.FILTERS[i] + ".jpg")) {
                Bitmap asset = BitmapFactory.decodeStream(in, null, options);
                assertColourClose(Constant.FILTERS[i], asset.getPixel(8, 8), thumb.getPixel(8, 8), 8);
            }
        }

        // Gallery: BlankForCameraActivity picks, crops to 512 into APP_ROOT_PATH/DCIM, and the
        // tab takes the cropped picture.
        v4.findViewById(R.id.Button_gallery).performClick();
        // The output location travels as a URI string extra.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Uri output = Uri.parse(request.intent.getStringExtra("output"));
        // The crop target is a file directly in APP_ROOT_PATH/DCIM.
        assertEquals(new File(Constant.APP_ROOT_PATH, "DCIM").getPath(), new File(output.getPath()).getParent());
        // Built with the very intent the tab sent, as the system would start it.
        BlankForCameraActivity blank = Robolectric.buildActivity(BlankForCameraActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File source = new File(Constant.APP_ROOT_PATH, "source.png");
        // A 64-pixel solid picture stands as the gallery choice and is returned as the picked
        // data.
        Util.writeBitmapToPNGfile(solid(64, 0xff2040c0), source);
        shadowOf(blank).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        crop(blank, Uri.fromFile(source), output, 512, 0xff2040c0);
        // BlankForCameraActivity's result is handed back to MainActivity under the original
        // request.
        shadowOf(a).receiveResult(request.intent, shadowOf(blank).getResultCode(), shadowOf(blank).getResultIntent());
        idle(300);
        assertEquals(0xff2040c0, bg.getBitmap().getPixel(3, 3));
        // The image view shows the same bitmap object the style holds.
        assertSame(bg.getBitmap(), ((BitmapDrawable) ((ImageView) v4.findViewById(R.id.backgroundImage)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, v4.findViewById(R.id.horizontalScrollView).getVisibility());
        assertEquals(View.VISIBLE, v4.findViewById(R.id.imageOpacitybar).getVisibility());

        // A filter (Util.getFilteredBitmap off the UI thread) shows on the watch and the Block
        // tab; the picture itself stays.
        v4.findViewById(R.id.effect_invert).performClick();
        View progress = v4.findViewById(R.id.filter_progressContainer);
        // Polls for up to 2 s of real time (200 × 10 ms), idling the looper on each pass so the
        // filter's result can be delivered.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(View.GONE, progress.getVisibility());
        // Invert works per channel: 0xff2040c0 becomes 0xffdfbf3f, since 0xff − 0x20 = 0xdf, 0xff
        // − 0x40 = 0xbf and 0xff − 0xc0 = 0x3f. The original bitmap keeps its colour.
        assertEquals(0xffdfbf3f, bg.getDisplayingBitmap().getPixel(3, 3));
        assertEquals(0xff2040c0, bg.getBitmap().getPixel(3, 3));
        assertSame(bg.getDisplayingBitmap(), ((BitmapDrawable) ((ImageView) v4.findViewById(R.id.backgroundImage)).getDrawable()).getBitmap());
        BitmapDrawable preview = (BitmapDrawable) v5.findViewById(R.id.table_background_bitmap).getBackground();
        assertEquals(0xffdfbf3f, preview.getBitmap().getPixel(3, 3));

        // Picture opacity: the bar sets the style's alpha, the watch's and the preview's.
        View opacity = v4.findViewById(R.id.imageOpacitybar);
        // Dragging from 20 pixels above the bottom to the middle must give an alpha strictly
        // between 0 and 255.
        drag(opacity, opacity.getWidth() / 2f, opacity.getHeight() - 20, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        int alpha = bg.getAlpha();
        assertTrue(alpha > 0 && alpha < 255);
        // The view's alpha is alpha/255: 128 gives about 0.50.
        assertEquals(alpha / 255f, v4.findViewById(R.id.backgroundImage).getAlpha(), 0.01f);
        assertEquals(a.getString(R.string.image_opacity) + ":" + alpha, ((TextView) v4.findViewById(R.id.labelOpacity)).getText().toString());
        assertEquals(alpha, ((BitmapDrawable) v5.findViewById(R.id.table_background_bitmap).getBackground()).getAlpha());

        // A tap on the watch first closes the colour pane, then asks to delete the picture.
        v4.findViewById(R.id.wearableView).performClick();
        // The first tap only closes the colour pane; no dialog opens yet.
        assertEquals(View.GONE, v4.findViewById(R.id.colorPane).getVisibility());
        assertNull(dialog(a, DeleteBGImageAlertFragment.class));
        v4.findViewById(R.id.wearableView).performClick();
        idle(300);
        dialog(a, DeleteBGImageAlertFragment.class).getDialog().findViewById(R.id.Button_delete_yes).performClick();
        idle(300);
        // Yes clears both the original and the filtered bitmap, and hides the filter strip.
        assertNull(bg.getBitmap());
        assertNull(bg.getDisplayingBitmap());
        assertNull(((BitmapDrawable) ((ImageView) v4.findViewById(R.id.backgroundImage)).getDrawable()).getBitmap());
        assertEquals(View.GONE, v4.findViewById(R.id.horizontalScrollView).getVisibility());
    }

    @Test
    public void blockTabEditsLayersAndImageAndLeavesTheSample() throws Exception {
        MainActivity a = start(R.string.build_model_motorolar_moto_360);
        open(a, STYLE_2);
        dismissTips(a);
        fragment(a, Tab3ActionFragment.class).getView().findViewById(R.id.Button_actions).performClick();
        idle(300);
        // Dismissed again for the Background tab's tip, which appears after Edit.
        dismissTips(a);
        page(a, 4);
        View v5 = fragment(a, Tab5BlockFragment.class).getView();
        StyleData style = a.getOpenedStyleData();
        SparseArray<BitmapDrawable> blocks = a.getUnitBlockBitmapDrawableArray();
        // The overlay is gone, so the Block tab is editable.
        assertEquals(View.GONE, v5.findViewById(R.id.overlay_block).getVisibility());

        // All ten digits drawn from the style's blocks, masked for the round watch.
        int[][] rows = {
                {R.id.col0_3_row1, R.id.col0_3_row2, R.id.col0_3_row3, R.id.col0_3_row4},
                {R.id.col4_7_row1, R.id.col4_7_row2, R.id.col4_7_row3, R.id.col4_7_row4},
                {R.id.col8_9_row1, R.id.col8_9_row2, R.id.col8_9_row3, R.id.col8_9_row4}};
        for (int digit = 0; digit < 10; digit++) {
            for (int row = 0; row < 4; row++) {
                // Three row groups hold digits 0-3, 4-7 and 8-9. digit / 4 picks the group and
                // digit % 4 the cell: digit 9 is group 2, cell 1.
                View cell = ((TableRow) v5.findViewById(rows[digit / 4][row])).getChildAt(digit % 4);
                assertSame("digit " + digit + " row " + row, blocks.get(Constant.RULES[2][digit][row]).getBitmap(),
                        ((BitmapDrawable) cell.getBackground()).getBitmap());
            }
        }
        // The round-watch mask is shown for the Moto 360.
        assertEquals(View.VISIBLE, v5.findViewById(R.id.round_hole).getVisibility());

        // A radio button per block; block 1, Bottom layer, "square" wheel to 20.
        RadioGroup blockGroup = v5.findViewById(R.id.blockGroup);
        assertEquals(style.getBlocks().size(), blockGroup.getChildCount());
        // The radio button's view id is the block's name, here 1.
        blockGroup.findViewById(1).performClick();
        idle(700);
        Layer bottom = style.getBlockByName(1).getLayers().get(0);
        AbstractWheel number = v5.findViewById(R.id.wheel_number);
        assertEquals(bottom.getWidth(), number.getCurrentItem());
        // The square wheel sets width and height together, hence both 20.
        number.scroll(20 - number.getCurrentItem(), 100);
        idle(300);
        assertEquals(20, bottom.getWidth());
        assertEquals(20, bottom.getHeight());
        Bitmap block1 = blocks.get(1).getBitmap();
        // With side 20, (15, 15) stays empty while (40, 40) takes the layer's colour.
        assertEquals(0, block1.getPixel(15, 15));
        assertEquals(bottom.getColor(), block1.getPixel(40, 40));
        assertSame(block1, ((BitmapDrawable) ((ImageView) v5.findViewById(R.id.editBlock)).getDrawable()).getBitmap());
        // The editor image and the digit-1 cell share block1's bitmap, so changes show in both
        // without copying.
        assertSame(block1, ((BitmapDrawable) ((TableRow) v5.findViewById(R.id.col0_3_row4)).getChildAt(1).getBackground()).getBitmap());

        // Colour picker and hex field: the layer takes the colour.
        v5.findViewById(R.id.toggleButton_colors).performClick();
        idle(300);
        int red = bottom.getColor();
        View saturation = v5.findViewById(R.id.saturationbar);
        // Drags the saturation bar from its middle to a third of its width.
        drag(saturation, saturation.getWidth() / 2f, saturation.getHeight() / 2f, saturation.getWidth() / 3f, saturation.getHeight() / 2f);
        assertNotEquals(red, bottom.getColor());
        assertEquals(bottom.getColor(), block1.getPixel(40, 40));
        ((EditText) v5.findViewById(R.id.editTextColor)).setText("ff2e8b57");
        v5.findViewById(R.id.Button_editText).performClick();
        assertEquals(0xff2e8b57, bottom.getColor());
        assertEquals(0xff2e8b57, block1.getPixel(40, 40));

        // Hole: the layer cuts its shape out of its colour with Constant.XOR_MODE.
        v5.findViewById(R.id.toggleButtonHole).performClick();
        assertSame(Constant.XOR_MODE, bottom.getXor());
        // The hole inverts the coverage: (40, 40) is cleared and (15, 15) now has the colour.
        assertEquals(0, block1.getPixel(40, 40));
        assertEquals(bottom.getColor(), block1.getPixel(15, 15));

        // Image layer: a photo by camera (cropped to 128) shows through the hole; its alpha
        // comes from the opacity bar; a tap on the block deletes it.
        v5.findViewById(R.id.radioButtonImage).performClick();
        idle(300);
        assertEquals(View.VISIBLE, v5.findViewById(R.id.imageButtons).getVisibility());
        // The image mode swaps the colour picker for the image buttons.
        assertEquals(View.GONE, v5.findViewById(R.id.picker).getVisibility());
        v5.findViewById(R.id.Button_camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The block request carries bg_type 2, while the Background tab's web request in the last
        // test uses 1.
        assertEquals(2, request.intent.getIntExtra("bg_type", -1));
        Uri output = Uri.parse(request.intent.getStringExtra("output"));
        BlankForCameraActivity blank = Robolectric.buildActivity(BlankForCameraActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is asked to write straight to the later crop target.
        assertEquals(output, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The test acts as the camera, writing a 300-pixel green picture, and returns no data
        // intent.
        Util.writeBitmapToPNGfile(solid(300, 0xff00ff00), new File(output.getPath()));
        shadowOf(blank).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The source and the output of the crop are the same file, cropped to 128.
        crop(blank, output, output, 128, 0xff00ff00);
        shadowOf(a).receiveResult(request.intent, shadowOf(blank).getResultCode(), shadowOf(blank).getResultIntent());
        idle(300);
        assertNotNull(style.getBlockByName(1).getBitmap());
        assertEquals(0xff00ff00, block1.getPixel(40, 40));

        View opacity = v5.findViewById(R.id.opacitybar);
        drag(opacity, opacity.getWidth() - 20, opacity.getHeight() / 2f, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        int alpha = style.getBlockByName(1).getAlpha();
        assertTrue(alpha > 0 && alpha < 255);
        // Within 1 of the block's alpha, allowing for rounding.
        assertEquals(alpha, Color.alpha(block1.getPixel(40, 40)), 1);

        v5.findViewById(R.id.editBlock).performClick();
        idle(300);
        dialog(a, DeleteBGImageAlertFragment.class).getDialog().findViewById(R.id.Button_delete_yes).performClick();
        idle(300);
        assertNull(style.getBlockByName(1).getBitmap());
        // No image and a hole leave (40, 40) transparent.
        assertEquals(0, block1.getPixel(40, 40));

        // Leaving the tab turns the preview into the style's sample, stored with the next save.
        View previewLayout = v5.findViewById(R.id.preview_all_layout);
        // The preview is 2.5 × WH wide by WH high, 800 × 320, drawn before leaving the tab.
        Bitmap expected = Bitmap.createBitmap((int) (WH * 2.5), WH, Bitmap.Config.ARGB_8888);
        previewLayout.draw(new Canvas(expected));
        page(a, 2);
        // After the changes the button reads Save, so this click stores the style and its sample.
        fragment(a, Tab3ActionFragment.class).getView().findViewById(R.id.Button_actions).performClick();
        idle(300);
        // The "sample" column holds a file name that is read as a bitmap.
        Bitmap sample = Util.readBitmapByFilename(sample(a, a.getOpenedStyleId()));
        assertEquals(expected.getWidth(), sample.getWidth());
        assertEquals(expected.getHeight(), sample.getHeight());
        assertPixelsClose(expected, sample);
    }

    @Test
    public void webImageSearchLoadsTheEngineAndSavesTheLongPressedImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stored before the activity starts, so the keyword field opens filled.
        prefs().edit().putString("keyword", "red car").commit();
        Bitmap image = solid(40, 0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free local port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in ".png" get the PNG; any other path gets text that is no image.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : "not an image".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            new File(Constant.APP_ROOT_PATH, "DCIM").mkdirs(); // made by MainActivity's start
            // The Background tab's "web" button: BlankForCameraActivity opens the search with
            // its output file, then crops that file.
            Uri output = Util.createUniqueJPGfileUriForCamera(1);
            Intent request = new Intent(context, BlankForCameraActivity.class)
                    .putExtra("key_web", true).putExtra("bg_type", 1).putExtra("output", output.toString());
            BlankForCameraActivity blank = Robolectric.buildActivity(BlankForCameraActivity.class, request).setup().get();
            ShadowActivity.IntentForResult search = shadowOf(blank).getNextStartedActivityForResult();
            assertEquals(WebImageSearchActivity.class.getName(), search.intent.getComponent().getClassName());
            assertEquals(output, search.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

            WebImageSearchActivity web = Robolectric.buildActivity(WebImageSearchActivity.class, search.intent).setup().get();
            WebView webView = web.findViewById(R.id.webview);
            EditText keyword = web.findViewById(R.id.keywordEditText);
            assertEquals("red car", keyword.getText().toString());
            web.findViewById(R.id.engineImageView).performClick();
            // The default engine builds a Google image URL with the keyword encoded: the space
            // becomes %20.
            assertEquals("http://www.google.com/search?tbm=isch&q=red%20car", shadowOf(webView).getLastLoadedUrl());
            shadowOf(web).clickMenuItem(R.id.action_use_bing);
            assertEquals("https://www.bing.com/images/search?q=red%20car", shadowOf(webView).getLastLoadedUrl());
            // The engine choice is stored as an index, 2 for Bing.
            assertEquals(2, prefs().getInt("image.search.engine", 0));
            keyword.setText("blue sky");
            // Done in the keyword field reloads with the current engine and stores the keyword.
            keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("https://www.bing.com/images/search?q=blue%20sky", shadowOf(webView).getLastLoadedUrl());
            assertEquals("blue sky", prefs().getString("keyword", null));

            // Long press on an image: "crop this image" saves it as PNG at the output path.
            longPressImageAndWait(web, webView, base + "/cat.png");
            assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
            // The toast reports the image's 40 × 40 size.
            assertEquals(String.format(web.getString(R.string.image_resolution), 40, 40), ShadowToast.getTextOfLatestToast());
            byte[] head = new byte[4];
            try (InputStream in = new FileInputStream(output.getPath())) {
                assertEquals(4, in.read(head));
            }
            // The file starts with the PNG signature, whatever the file extension of the output.
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
            // The saved pixels equal the served ones.
            assertTrue(image.sameAs(BitmapFactory.decodeFile(output.getPath())));
            shadowOf(blank).receiveResult(search.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
            // The saved file then goes on to the same 512 crop as the gallery path.
            crop(blank, output, output, 512, 0xff3366cc);

            // Something that is no image: no result, the user is told.
            WebImageSearchActivity web2 = Robolectric.buildActivity(WebImageSearchActivity.class, search.intent).setup().get();
            longPressImageAndWait(web2, web2.findViewById(R.id.webview), base + "/page.html");
            assertEquals(Activity.RESULT_CANCELED, shadowOf(web2).getResultCode());
            // A body that does not decode cancels and tells the user.
            assertEquals("Network error...", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stops the server at once, even when a check failed.
            server.stop(0);
        }
    }

    // ------------------------------------------------------------------------------- helpers

    /** Starts the phone app as the launcher does, with the watch model the watch reported. */
    private static MainActivity start(int modelStringId) {
        // 0 leaves the "model" preference unset.
        if (modelStringId != 0) {
            Context context = RuntimeEnvironment.getApplication();
            prefs().edit().putString("model", context.getString(modelStringId)).commit();
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return a;
    }

    /** The user goes to the Style tab and taps a style card (Tab2's loadCard with no edit). */
    private static void open(MainActivity a, int styleId) {
        page(a, 1);
        Intent data = new Intent().putExtra("result", "just_load").putExtra("style_id", styleId);
        // Feeds Tab2 the result its card screen gives: "just_load" under request code 777.
        fragment(a, Tab2StyleFragment.class).onActivityResult(777, Activity.RESULT_OK, data);
        idle(500);
    }

    /** A tap on a tab of the strip. */
    private static void page(MainActivity a, int position) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle(500);
    }

    private static void dismissTips(MainActivity a) {
        DialogFragment tip;
        // Loops because closing one tip can show the next.
        while ((tip = dialog(a, TipDialogFragment.class)) != null) {
            tip.getDialog().findViewById(R.id.Button_ok).performClick();
            idle(200);
        }
    }

    /**
     * Drags the saturation bar of the Background tab's colour pane to the given fraction of its
     * length; returns the style's new background colour.
     */
    private static int changeBackgroundColour(MainActivity a, View v4, float fraction) {
        // Opens the pane only if it is hidden, so the button does not toggle it shut.
        if (v4.findViewById(R.id.colorPane).getVisibility() != View.VISIBLE) {
            v4.findViewById(R.id.Button_color).performClick();
            idle(300);
        }
        int old = a.getOpenedStyleData().getBackground().getColor();
        View saturation = v4.findViewById(R.id.saturationbar);
        float y = saturation.getHeight() / 2f;
        // A horizontal drag at mid-height, from the centre to the given fraction of the width.
        drag(saturation, saturation.getWidth() / 2f, y, saturation.getWidth() * fraction, y);
        int colour = a.getOpenedStyleData().getBackground().getColor();
        // Fails when the drag left the colour unchanged, so callers always get a new value.
        assertNotEquals(old, colour);
        return colour;
    }

    /**
     * Plays the crop app for BlankForCameraActivity: checks the crop request (source, 1:1 at
     * side px, output) and writes the cropped picture; the activity then finishes with RESULT_OK.
     */
    private static void crop(BlankForCameraActivity blank, Uri source, Uri output, int side, int colour) {
        ShadowActivity.IntentForResult crop = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(source, crop.intent.getData());
        // Square crop: the same side for X and Y.
        assertEquals(side, crop.intent.getIntExtra("outputX", 0));
        assertEquals(side, crop.intent.getIntExtra("outputY", 0));
        assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes a solid picture of the crop's size at the output, standing in for the cropped
        // image.
        Util.writeBitmapToPNGfile(solid(side, colour), new File(output.getPath()));
        shadowOf(blank).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // After the crop, BlankForCameraActivity finishes with RESULT_OK.
        assertTrue(blank.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    /** A long press on an image of the page, then "crop this image"; waits for the save. */
    private static void longPressImageAndWait(WebImageSearchActivity web, WebView webView, String url) throws InterruptedException {
        // Makes the long press hit an image at the given URL.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(webView.showContextMenu());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(web.getString(R.string.crop_this_image), menu.getListView().getItemAtPosition(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        // Waits up to 5 s of real time for the download and save, idling the looper on each pass.
        for (int i = 0; i < 500 && !web.isFinishing(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        idle(10);
        assertTrue(web.isFinishing());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One down time for all three events, timed 0, 10 and 20 ms after it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static <T extends DialogFragment> T dialog(MainActivity a, Class<T> type) {
        T found = fragment(a, type);
        // null also when the fragment exists but its dialog is not showing, so callers can
        // assertNull after a close.
        return found != null && found.getDialog() != null && found.getDialog().isShowing() ? found : null;
    }

    /** The wheel items the Action tab starts with now: hour 1-12 as 0-11, minute 0-59. */
    private static int[] clockItems() {
        Calendar c = Calendar.getInstance();
        int hr = c.get(Calendar.HOUR_OF_DAY);
        if (hr > 12) hr -= 12;
        // Hour 0 or 12 gives item 11 and 13 gives 0: 15:07 gives {2, 7}.
        return new int[]{(hr + 11) % 12, c.get(Calendar.MINUTE)};
    }

    private static Bitmap timeBlocks(View tab3) {
        return ((BitmapDrawable) ((ImageView) tab3.findViewById(R.id.timeBlocks)).getDrawable()).getBitmap();
    }

    private static int resId(View root, int imageViewId) {
        // The resource id the drawable was loaded from, kept by the shadow.
        return shadowOf(((ImageView) root.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap solid(int side, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Equal up to the rounding of a PNG round trip of translucent pixels. */
    private static void assertPixelsClose(Bitmap expected, Bitmap actual) {
        int w = expected.getWidth(), h = expected.getHeight();
        int[] e = new int[w * h], g = new int[w * h];
        expected.getPixels(e, 0, w, 0, 0, w, h);
        actual.getPixels(g, 0, w, 0, 0, w, h);
        for (int i = 0; i < e.length; i++) {
            // Row-major index: x is i % w and y is i / w.
            assertColourClose("pixel " + (i % w) + "," + (i / w), e[i], g[i], 3);
        }
    }

    private static void assertColourClose(String what, int expected, int actual, int tolerance) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Four 8-bit channels, blue at shift 0 up to alpha at 24, each within the tolerance.
            assertEquals(what, (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, tolerance);
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int rows(MainActivity a) {
        // Counts every style card row, defaults included.
        try (Cursor c = a.getContentResolver().query(StyleCardContract.CardCursor.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    private static String column(MainActivity a, int styleId, String name) {
        // Reads one column of one row and fails when no row has that id.
        try (Cursor c = a.getContentResolver().query(StyleCardContract.CardCursor.CONTENT_URI, new String[]{name}, "_id=" + styleId, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static String json(MainActivity a, int styleId) {
        return column(a, styleId, "json");
    }

    private static String sample(MainActivity a, int styleId) {
        return column(a, styleId, "sample");
    }

    private static void idle(long millis) {
        FaceHost.idle(millis);
    }
}
