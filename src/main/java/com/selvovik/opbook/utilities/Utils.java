/*
 * Static Android helpers: a connectivity check that tolerates a null context or service, a short
 * offline toast, and soft-keyboard hiding through the focused view of a fragment's activity or an
 * activity.
 */
package com.selvovik.opbook.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {

    /**
     * Returns false when the context, the connectivity service or the active network is null, or
     * when a network exists but is not connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) (context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    public static void showOfflineToast(Context context) {
        Toast.makeText(context, "No Internet Available !", Toast.LENGTH_SHORT).show();
    }

    /**
     * The fragment itself must be non-null; its context supplies the input service, and its
     * activity's focused view supplies the window token, with nothing done if either is missing.
     */
    public static void hideKeyboard(Fragment fragment) {
        View view = null;
        InputMethodManager imm = (InputMethodManager) (fragment.getContext() != null ? fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) : null);
        if (fragment.getActivity() != null && imm != null && fragment.getActivity().getCurrentFocus() != null) {
            view = fragment.getActivity().getCurrentFocus();
            // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same steps as the fragment variant, but a null activity is tolerated.
     */
    public static void hideKeyboard(Activity activity) {
        View view = null;
        InputMethodManager imm = (InputMethodManager) (activity != null ? activity.getSystemService(Context.INPUT_METHOD_SERVICE) : null);
        if (activity != null && imm != null && activity.getCurrentFocus() != null) {
            view = activity.getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
