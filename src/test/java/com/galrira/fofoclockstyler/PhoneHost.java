package com.galrira.fofoclockstyler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.galrira.fofoclockstyler.service.FoFoClockService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's and the user's part for the phone app, shared by the start and the tests: waiting for
 * work done on other threads, opening a style from the Style tab with a card's popup menu, finding
 * a fragment, and handing a started command to the phone's listener service as the system would.
 */
public class PhoneHost {

    /**
     * Runs the main looper's due work, without moving its clock, until the condition holds (loaders
     * and data-layer processors work on their own threads); fails after 30 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Taps the category's card on the Category tab, then opens the first style of its list with
     * "Load" from the card's menu on the Style tab.
     */
    public static void openStyle(MainActivity activity, int category) {
        ListView list = activity.findViewById(R.id.carddemo_list_cursor);
        // The category cards take a tap only after the style list's first load.
        await(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        activity.findViewById(Constant.CATEGORY_RES_IDS[category][2]).performClick();
        await(() -> list.getCount() > 0);
        choose(popup(() -> firstCard(list)), R.id.action_load_style);
    }

    /** Taps the card (it gets the focus and shows its overflow button, the last one of its header) and opens its popup menu. */
    public static PopupMenu popup(Supplier<View> card) {
        card.get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup header = (ViewGroup) ((ViewGroup) card.get()).getChildAt(0);
        header.getChildAt(header.getChildCount() - 1).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    public static void choose(PopupMenu popup, int itemId) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest added fragment of that type, or null. */
    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static View firstCard(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.getChildAt(0);
    }

    /**
     * Hands each start of FoFoClockService recorded since the last call to the created service;
     * returns whether there was one.
     */
    public static boolean deliverStartCommand(ServiceController<FoFoClockService> phone) {
        boolean delivered = false;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FoFoClockService.class.getName().equals(started.getComponent().getClassName())) {
                phone.withIntent(started).startCommand(0, 1);
                delivered = true;
            }
        }
        return delivered;
    }

    /** await, handing each start of FoFoClockService to the created service as it comes. */
    public static void await(ServiceController<FoFoClockService> phone, BooleanSupplier condition) {
        await(() -> {
            deliverStartCommand(phone);
            return condition.getAsBoolean();
        });
    }
}
