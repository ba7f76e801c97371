package com.galrira.fofoclockstyler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.galrira.fofoclockstyler.service.FoFoClockService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's and the user's part for the phone app, shared by the start and the tests: waiting for
 * work done on other threads, opening a style from the Style tab, and handing a started command to
 * the phone's listener service as the system would.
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
        firstCard(list).performClick();
        // The tapped card shows its overflow button, the last one of its header.
        ViewGroup header = (ViewGroup) firstCard(list).getChildAt(0);
        header.getChildAt(header.getChildCount() - 1).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(
                menu.getMenu().findItem(R.id.action_load_style));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup firstCard(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return (ViewGroup) list.getChildAt(0);
    }

    /** Hands the latest intent started for FoFoClockService to the created service. */
    public static void deliverStartCommand(ServiceController<FoFoClockService> phone) {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (FoFoClockService.class.getName().equals(started.get(i).getComponent().getClassName())) {
                phone.withIntent(started.get(i)).startCommand(0, i + 1);
                return;
            }
        }
        throw new AssertionError("FoFoClockService was not started");
    }
}
