/*
 * Robolectric tests of the phone app's launcher activity, driven as a user would drive it: each
 * test builds MainActivity, usually waits through PhoneHost.await for the style list's first load,
 * then taps category cards, opens card popup menus and answers dialogs. Results are checked in
 * three places: the style content provider's rows, the image files under Constant.APP_ROOT_PATH,
 * and the category card titles, whose "(n)" suffix carries each category's count. The helpers
 * build card views straight from the list's adapter rather than from the screen. They find rows by
 * title or by "#" plus cursor id, which ties the assertions to the nine rows the first start
 * seeds.
 */
package com.galrira.fofoclockstyler;

import static com.galrira.fofoclockstyler.PhoneHost.await;
import static com.galrira.fofoclockstyler.PhoneHost.choose;
import static com.galrira.fofoclockstyler.PhoneHost.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.adamsp.androidlicensespage.LicensesFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.galrira.fofoclockstyler.data.StyleCardContract;
import com.galrira.fofoclockstyler.fragment.dialog.Clock10VoiceFragment;
import com.galrira.fofoclockstyler.fragment.dialog.ClockVoiceFragment;
import com.galrira.fofoclockstyler.fragment.dialog.DeleteBGImageAlertFragment;
import com.galrira.fofoclockstyler.fragment.dialog.SaveLoadStyleAlertFragment;
import com.galrira.fofoclockstyler.json.Block;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The phone app's start, the Category and Style tabs with their database, the licences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStylesTest {

    /** The launcher activity once its style list has finished its first load. */
    private static MainActivity start() {
        // setup() runs the activity through create, start and resume; the list view is looked up
        // once and then polled, and each poll idles the main looper so the loader's result can be
        // delivered to it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = activity.findViewById(R.id.carddemo_list_cursor);
        await(() -> list.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String title(View card) {
        // A card's first child is its header, whose first child is the title text; PhoneHost.popup
        // uses the same header but clicks its last child.
        ViewGroup header = (ViewGroup) ((ViewGroup) card).getChildAt(0);
        return ((TextView) header.getChildAt(0)).getText().toString();
    }

    private static String categoryTitle(MainActivity activity, int category) {
        // Category card titles include the count, as "Counting (3)", so comparing titles checks
        // the stored per-category counts as well.
        return title(activity.findViewById(Constant.CATEGORY_RES_IDS[category][2]));
    }

    /** Taps a category card and waits for the style list of that category. */
    private static ListView pickCategory(MainActivity activity, int category, int expectedCards) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Idling lets the switch to the Category page take effect before its card is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(Constant.CATEGORY_RES_IDS[category][2]).performClick();
        return styleList(activity, expectedCards);
    }

    private static ListView styleList(MainActivity activity, int expectedCards) {
        ListView list = activity.findViewById(R.id.carddemo_list_cursor);
        // Polls for the exact count; a wrong expected count ends only in await's 30 s timeout, not
        // in a quick failure.
        await(() -> list.getCount() == expectedCards);
        return list;
    }

    /** The card views of the list's rows, as its adapter makes them. */
    private static List<View> cards(ListView list) {
        List<View> cards = new ArrayList<>();
        // Each view comes from getView with no view to reuse, so it is a fresh card for that row,
        // not the row on screen; reading titles or clicking it never touches the displayed list.
        for (int i = 0; i < list.getCount(); i++) cards.add(list.getAdapter().getView(i, null, list));
        return cards;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (View card : cards(list)) titles.add(title(card));
        return titles;
    }

    /** The card of the given title; cards in the trash have none, so "#" + id finds them too. */
    private static View card(ListView list, String title) {
        List<View> cards = cards(list);
        for (int i = 0; i < cards.size(); i++) {
            // Rows are tried in list order and the first match wins; the id comes from the
            // adapter's cursor, so "#5" means the row whose _id is 5.
            if (title.equals(title(cards.get(i))) || title.equals("#" + list.getItemIdAtPosition(i))) {
                return cards.get(i);
            }
        }
        // The message lists every title of the list, so a failure shows what the list held
        // instead.
        throw new AssertionError("no card " + title + " in " + titles(list));
    }

    private static PopupMenu popup(ListView list, String title) {
        // A supplier rather than a view lets PhoneHost.popup build the card again after its first
        // click has been idled through, so the header it reads is the one with the overflow button
        // shown.
        return PhoneHost.popup(() -> card(list, title));
    }

    private static List<Integer> itemIds(PopupMenu popup) {
        Menu menu = popup.getMenu();
        List<Integer> ids = new ArrayList<>();
        // Ids are kept in menu order, so the assertions check both which actions a card offers and
        // their order.
        for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    /** Taps a button of the latest dialog of that type. */
    private static void answer(MainActivity activity, Class<? extends DialogFragment> type, int buttonId) {
        // Idling first lets a dialog shown by the previous click be added, so fragment() finds it;
        // idling after runs the work the button posts.
        shadowOf(Looper.getMainLooper()).idle();
        fragment(activity, type).getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Edits the opened style's background as the editing tabs do, which puts Tab3 in its save state. */
    private static void edit(MainActivity activity, int colour) {
        // The change is made in place on the opened StyleData, and the save tests later read this
        // colour back from a row's JSON to see which row was written.
        activity.getOpenedStyleData().getBackground().setColor(colour);
        activity.setActionButtonState(3);
    }

    private static Cursor row(int id) {
        // Tests read column 1 as the category, 2 as the image file name, 3 as the style JSON and 5
        // as the default-style flag.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                StyleCardContract.CardCursor.CONTENT_URI, null, "_id=" + id, null, null);
        // A missing row gives null, which is how the delete tests check that a row is gone.
        return c.moveToFirst() ? c : null;
    }

    private static boolean toasted(int textRes) {
        // ShadowToast keeps every toast shown during the test, so this matches any earlier toast
        // with that text, not only the latest one.
        return ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(textRes), R.id.toast_text);
    }

    private static Bitmap decode(int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without scaling the bitmap keeps the file's pixel size, which sameAs needs before it can
        // compare the app's bitmaps pixel by pixel.
        options.inScaled = false;
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableRes, options);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself counts, and the first match down the leftmost
        // branch is returned.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The action bar's colour once its 200 ms cross-fade (timed from its first draw) is over. */
    private static int actionBarColour(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the cross-fade's clock; after 300 ms of looper time, past its 200
        // ms, the second draw shows the final colour, read near the top edge at x = width / 2, y =
        // 4.
        decor.draw(new Canvas(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        decor.draw(new Canvas(screen));
        return screen.getPixel(decor.getWidth() / 2, 4);
    }

    private static void selectPage(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // 500 ms of looper time lets the page change's callbacks and the tab colour change finish
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void startMakesFoldersPicksTheWatchAndShowsFiveColouredTabs() {
        // A style handed to the application before any main screen lived is ignored.
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        application.setStyleData(new StyleData());
        // Null here shows the style handed over a moment before was dropped.
        assertNull(application.getStyleData());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored model name is what getMyWearableModel matches against its rows; "Moto 360"
        // selects the round Moto 360 row checked below.
        prefs.edit().putString("model", "Moto 360").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The app's folders exist right after setup, without waiting for any load.
        assertTrue(new File(Constant.APP_ROOT_PATH, ".nomedia").isFile());
        assertTrue(new File(Constant.APP_ROOT_PATH, "DCIM").isDirectory());
        assertTrue(new File(Constant.APP_ROOT_PATH, "wav").isDirectory());

        MainActivity.WearableModelInfo model = activity.getMyWearableModel();
        assertEquals(R.string.build_model_motorolar_moto_360, model.modelStringId);
        assertEquals(MainActivity.WearableModelInfo.SHAPE_ROUND, model.shapeType);
        assertEquals(R.drawable.motorolar_moto360_black, model.imageResId);

        // Five tabs; the strip's indicator and the action bar take the colour of the page shown.
        PagerSlidingTabStrip tabs = activity.findViewById(R.id.tabs);
        ViewGroup tabViews = (ViewGroup) tabs.getChildAt(0);
        assertEquals(5, tabViews.getChildCount());
        // Upper-casing makes the check independent of how the tab strip styles its text.
        assertEquals("BLOCK", ((TextView) tabViews.getChildAt(4)).getText().toString().toUpperCase());
        int category = activity.getColor(R.color.tab_color_category);
        assertEquals(category, tabs.getIndicatorColor());
        assertEquals(category, actionBarColour(activity));
        // Page 3 is the background tab; both the indicator and the action bar must follow it.
        selectPage(activity, 3);
        int background = activity.getColor(R.color.tab_color_background);
        assertEquals(background, tabs.getIndicatorColor());
        assertEquals(background, actionBarColour(activity));

        // The overlays of blocked tabs say why.
        activity.findViewById(R.id.overlay_action).performClick();
        // With no style opened, the action tab's overlay toasts the need to pick a style first.
        assertTrue(toasted(R.string.first_select_style));
        activity.findViewById(R.id.overlay_background).performClick();
        assertTrue(toasted(R.string.first_tap_edit_button));

        // One back only warns; a second one within 2 s exits.
        activity.onBackPressed();
        // Only the warning toast is shown, and the activity keeps running.
        assertTrue(toasted(R.string.press_once_again));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A model that no row names gets the last, "not found" row. Started again at once, the
        // first back only warns.
        prefs.edit().putString("model", "Pixel Watch").commit();
        // A new activity gets its own back-press timing, so the earlier two presses do not count
        // for it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.string.build_model_not_found, again.getMyWearableModel().modelStringId);
        again.onBackPressed();
        assertFalse(again.isFinishing());
    }

    @Test
    public void menuOpensVoiceDialogsAndLicences() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A PopupMenu with no anchor serves only as a Menu for the activity to inflate its options
        // into.
        Menu menu = new PopupMenu(activity, null).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_tts_clock_voice));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_tts_clock_10_voice));
        // The three-dots item is the one that opens the licences dialog checked below.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_3dots));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment(activity, ClockVoiceFragment.class));
        assertNotNull(fragment(activity, Clock10VoiceFragment.class));

        LicensesFragment licences = fragment(activity, LicensesFragment.class);
        Dialog dialog = licences.getDialog();
        assertTrue(dialog.isShowing());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        String html;
        try (InputStream in = activity.getResources().openRawResource(R.raw.licenses)) {
            // The "\A" delimiter makes the scanner return the whole stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The shadow records the data passed to loadDataWithBaseURL, so the page must show the raw
        // licences file unchanged.
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void firstUseSeedsTheDatabaseFromTheAssetsWhileTabsOneAndTwoAreBlocked() {
        MainActivity activity = start();
        MainApplication app = (MainApplication) activity.getApplication();
        assertFalse(app.getUnderCreatingDB());

        Cursor rows = activity.getContentResolver().query(StyleCardContract.CardCursor.CONTENT_URI,
                null, null, null, null);
        // Four default rows, one per category, plus five sample rows; the seeded ids 1 to 9 are
        // why the first new style later gets id 10.
        assertEquals(4 + 5, rows.getCount());
        // Defaults first, one per category, from assets/style<c>.json with no images.
        for (int c = 4; c >= 1; c--) {
            assertTrue(rows.moveToNext());
            assertEquals(c, rows.getInt(1));
            assertEquals(1, rows.getInt(5));
            assertTrue(new File(Constant.APP_ROOT_PATH, rows.getString(2)).exists());
            StyleData style = Util.fromJson(rows.getString(3));
            assertEquals(c, style.getCategoryId());
            assertEquals(Constant.RULES[0][c].length - 1, style.getBlocks().size());
            for (Block block : style.getBlocks()) assertEquals("", block.getSrc());
        }
        // Then the samples, each with its sample image; style 12's block 1 has its own image.
        assertEquals("cat1_12.png", row(6).getString(2));
        assertTrue(Util.readBitmapByFilename("cat1_12.png").sameAs(decode(R.drawable.sample_12)));
        String src = Util.fromJson(row(6).getString(3)).getBlockByName(1).getSrc();
        Bitmap asset = Util.readBitmapFromAssetsDrawable(activity, "sample12_block1.png");
        Bitmap copy = Util.readBitmapByFilename(src);
        // The block image copied to storage is compared with its asset by width and one pixel
        // only.
        assertEquals(asset.getWidth(), copy.getWidth());
        assertEquals(asset.getPixel(40, 40), copy.getPixel(40, 40));

        // While the database is made, the category and style tabs are covered and say why.
        View categoryOverlay = activity.findViewById(R.id.overlay_category);
        View styleOverlay = activity.findViewById(R.id.overlay_style);
        assertEquals(View.GONE, categoryOverlay.getVisibility());
        // Setting the flag by hand stands for a database build in progress; idling lets the
        // overlays react.
        app.setUnderCreatingDB(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, categoryOverlay.getVisibility());
        assertEquals(View.VISIBLE, styleOverlay.getVisibility());
        activity.findViewById(R.id.card_category_1).performClick();
        // The click under the overlay reaches no category card, so no category is selected and the
        // id stays -1.
        assertEquals(-1, activity.getSelectedCategoryId());
        categoryOverlay.performClick();
        assertTrue(toasted(R.string.under_creating_db));
        app.setUnderCreatingDB(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, styleOverlay.getVisibility());
    }

    @Test
    public void categoryCardsShowImagesAndCountsAndPickTheStyleList() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        View trash = activity.findViewById(R.id.card_category_0);
        // The trash card is the first child of the category cards' parent.
        assertEquals(0, ((ViewGroup) trash.getParent()).indexOfChild(trash));
        assertEquals("Trash (0)", categoryTitle(activity, 0));
        // On a fresh database Counting holds the default plus samples #5 and #6, and Binary the
        // default plus #7.
        assertEquals("Counting (3)", categoryTitle(activity, 1));
        assertEquals("Binary (2)", categoryTitle(activity, 2));
        ImageView image = activity.findViewById(R.id.card_category_4).findViewById(R.id.category_card_image);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(decode(R.drawable.category_4)));

        // Another category reloads the style list and moves to it.
        ListView list = pickCategory(activity, 2, 2);
        // Picking a category moves the pager to page 1, the Style tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, activity.getSelectedCategoryId());
        // Sample #7 shows no title, so it is named by its id.
        assertEquals(List.of("Default style", "#7"), titles(list));
        ImageView sample = card(list, "#7").findViewById(R.id.stylecard_sample_image);
        assertTrue(((BitmapDrawable) sample.getDrawable()).getBitmap().sameAs(decode(R.drawable.sample_21)));

        // The category already shown: nothing moves.
        selectPage(activity, 0);
        activity.findViewById(R.id.card_category_2).performClick();
        // A click on the category already selected leaves the pager on page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /** Opens style #5 of category 1 from its popup menu; returns the style list. */
    private static ListView loadStyleFive(MainActivity activity) {
        // Category 1 starts with three cards: the default, #6 and #5.
        ListView list = pickCategory(activity, 1, 3);
        choose(popup(list, "#5"), R.id.action_load_style);
        return list;
    }

    @Test
    public void styleMenusLoadTrashRestoreAndDelete() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        ListView list = pickCategory(activity, 1, 3);
        // The default comes first, then saved styles from the highest id down; #10 takes its place
        // by the same order later on.
        assertEquals(List.of("Default style", "#6", "#5"), titles(list));

        // The default style can only be loaded; a saved one can be loaded or trashed.
        assertEquals(List.of(R.id.action_load_style), itemIds(popup(list, "Default style")));
        PopupMenu menu = popup(list, "#5");
        assertEquals(List.of(R.id.action_load_style, R.id.action_trash_style), itemIds(menu));

        // Load: the action tab opens in its edit state and the block tab gets the block drawables.
        View actionOverlay = activity.findViewById(R.id.overlay_action);
        // The action overlay stays until a style is opened.
        assertEquals(View.VISIBLE, actionOverlay.getVisibility());
        choose(menu, R.id.action_load_style);
        // Loading moves to page 2, the action tab.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(5, activity.getOpenedStyleId());
        assertEquals(View.GONE, actionOverlay.getVisibility());
        // SparseArray keys come out in ascending order, so these are blocks 0, 1, 5 and 6 of style
        // 5.
        assertEquals(List.of(0, 1, 5, 6), keys(activity.getUnitBlockBitmapDrawableArray()));

        // Trash #6: it leaves the category and the trash counts it.
        selectPage(activity, 1);
        // Loading left the pager on page 2, so the Style page is shown again before a card's menu
        // is used.
        choose(popup(list, "#6"), R.id.action_trash_style);
        styleList(activity, 2);
        assertEquals("Counting (2)", categoryTitle(activity, 1));
        assertEquals("Trash (1)", categoryTitle(activity, 0));

        // In the trash: restore puts it back into the category its JSON names.
        list = pickCategory(activity, 0, 1);
        menu = popup(list, "#6");
        // Trash cards offer restore, delete and delete all, in that order.
        assertEquals(List.of(R.id.action_restore_style, R.id.action_delete_style, R.id.action_delete_all_styles), itemIds(menu));
        choose(menu, R.id.action_restore_style);
        styleList(activity, 0);
        // The category column is back to 1, the category the JSON names.
        assertEquals(1, row(6).getInt(1));
        assertEquals("Counting (3)", categoryTitle(activity, 1));
        assertEquals("Trash (0)", categoryTitle(activity, 0));

        // Trashed again and deleted: the row and its image files go.
        String block = Util.fromJson(row(6).getString(3)).getBlockByName(1).getSrc();
        assertTrue(new File(Constant.APP_ROOT_PATH, block).exists());
        list = pickCategory(activity, 1, 3);
        choose(popup(list, "#6"), R.id.action_trash_style);
        list = pickCategory(activity, 0, 1);
        choose(popup(list, "#6"), R.id.action_delete_style);
        styleList(activity, 0);
        assertNull(row(6));
        assertFalse(new File(Constant.APP_ROOT_PATH, block).exists());
        // cat1_12.png is row 6's card image, removed along with its block image.
        assertFalse(new File(Constant.APP_ROOT_PATH, "cat1_12.png").exists());
        assertEquals("Trash (0)", categoryTitle(activity, 0));
    }

    @Test
    public void savesAsNewAndOverwritesWhenAskedAndTheTrashEmptiesAfterAsking() {
        MainActivity activity = start();
        ListView list = loadStyleFive(activity);
        View saveButton = activity.findViewById(R.id.Button_actions);

        // Tab3's save asks: save as new gives a new row of the category, opened, listed, counted.
        edit(activity, 0xff123456);
        saveButton.performClick();
        answer(activity, SaveLoadStyleAlertFragment.class, R.id.Button_save_as_new);
        // Ids 1 to 9 are taken by the seeded rows, so the new row is 10, and it becomes the opened
        // style.
        assertEquals(10, activity.getOpenedStyleId());
        assertEquals(1, row(10).getInt(1));
        assertEquals(0xff123456, Util.fromJson(row(10).getString(3)).getBackground().getColor());
        // The style loaded from row 5 keeps its stored colour; the edit went only into the new
        // row.
        assertEquals(0xff000818, Util.fromJson(row(5).getString(3)).getBackground().getColor());
        styleList(activity, 4);
        assertEquals(List.of("Default style", "#10", "#6", "#5"), titles(list));
        selectPage(activity, 1);
        assertEquals("Counting (4)", categoryTitle(activity, 1));

        // Loading another style while editing asks too: overwrite saves the opened one first.
        edit(activity, 0xff654321);
        // Loading #6 with unsaved edits shows the save dialog instead of loading at once.
        choose(popup(list, "#6"), R.id.action_load_style);
        answer(activity, SaveLoadStyleAlertFragment.class, R.id.Button_overwrite);
        // The overwrite goes into row 10, the style that was open, before #6 replaces it.
        assertEquals(0xff654321, Util.fromJson(row(10).getString(3)).getBackground().getColor());
        assertEquals(6, activity.getOpenedStyleId());
        selectPage(activity, 1);
        // Overwriting adds no row, so the count stays at 4.
        assertEquals("Counting (4)", categoryTitle(activity, 1));

        // Delete all in the trash asks first; yes empties it, files too.
        choose(popup(list, "#10"), R.id.action_trash_style);
        styleList(activity, 3);
        choose(popup(list, "#5"), R.id.action_trash_style);
        // Trashing #5 is not awaited on its own; waiting for two cards in the trash covers it.
        list = pickCategory(activity, 0, 2);
        choose(popup(list, "#5"), R.id.action_delete_all_styles);
        // Choosing delete all only asks; nothing is removed until the dialog is answered.
        assertNotNull(row(5));
        answer(activity, DeleteBGImageAlertFragment.class, R.id.Button_delete_yes);
        styleList(activity, 0);
        assertNull(row(5));
        assertNull(row(10));
        // cat1_11.png must also be gone along with the trashed rows.
        assertFalse(new File(Constant.APP_ROOT_PATH, "cat1_11.png").exists());
        assertEquals("Trash (0)", categoryTitle(activity, 0));
        // Counting is back to 2: the default and #6.
        assertEquals("Counting (2)", categoryTitle(activity, 1));
    }

    @Test
    public void aMissingBlockImageReadsAsNoneAndAnUnstoredCountStartsFromTheInitialOne() {
        // A block whose file does not exist gives a null bitmap rather than an error.
        assertNull(new Block("1", "missing.png", 255, null).getBitmap());
        // Category 3 starts with two styles; one goes to the trash before its count was stored.
        Util.setCountOfStylesInCategoryFromPref(RuntimeEnvironment.getApplication(), 3, -1, 1);
        assertEquals(1, Util.getCountOfStylesInCategoryFromPref(RuntimeEnvironment.getApplication(), 3));
        // The trash reads 1 after that same call, so the call also counts the style into category
        // 0.
        assertEquals(1, Util.getCountOfStylesInCategoryFromPref(RuntimeEnvironment.getApplication(), 0));
    }

    private static List<Integer> keys(SparseArray<?> array) {
        // Keys are collected by index, so they come out in SparseArray's ascending key order.
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) keys.add(array.keyAt(i));
        return keys;
    }
}
