/*
 * Holds shared constants: a tag, source, result and flavor codes.
 */
package com.selvovik.opbook.utilities;

public interface Const {
    String TAG = "APP";

    int SRC_ANDROID = 1;

    int FAILED = 0;
    int SUCCESS = 1;

    int FLAVOR_HEALTHLINE = 10;
    int FLAVOR_OXFORDLLC = 11;
}
