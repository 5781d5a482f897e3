/*
 * Answers two network questions: isOnline defers to Utils.isOnline, and haveWifi is true only when
 * an active network exists, is connected and is Wi-Fi.
 */
package com.selvovik.opbook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvovik.opbook.utilities.Utils;

public class Connectivity {

    public static boolean isOnline(Context context) {
        return Utils.isOnline(context);
    }

    public static boolean haveWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both give false.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
