/*
 * Rewrites a day-month-year string like 23-07-1997 as 07/23/1997, copying each part unchanged.
 */
package com.selvovik.opbook.utilities;

public class AppUtilities {
    public String changeDateToMMDDYYYY(String dateStringInDDMMYYYY) {
        // Fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException.
        String[] parts = dateStringInDDMMYYYY.split("-");
        String day = parts[0]; // 23
        String month = parts[1]; // 07
        String year = parts[2]; // 1997

        String dateInMMDDYYYY = month+"/"+day+"/"+year;
        return dateInMMDDYYYY;
    }

}
