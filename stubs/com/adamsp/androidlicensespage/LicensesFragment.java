/*
 * Stand-in for the android-licenses-page library's LicensesFragment (com.adamsp.androidlicensespage):
 * only what this project calls. A dialog that shows the app's raw resource "licenses" (an HTML
 * page) in a WebView.
 */
package com.adamsp.androidlicensespage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicensesFragment extends DialogFragment {
    private static final String FRAGMENT_TAG = "LicensesFragment";

    public static void displayLicensesFragment(FragmentManager fragmentManager) {
        new LicensesFragment().show(fragmentManager, FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, readLicenses(context), "text/html", "utf-8", null);
        return new AlertDialog.Builder(context)
                .setTitle("Open source licenses")
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The page is the app's res/raw/licenses file, found by name since the app's R is not known here. */
    private static String readLicenses(Context context) {
        int id = context.getResources().getIdentifier("licenses", "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
