// Stand-in for the library com.tsongkha.spinnerdatepicker (not served by any registry here),
// written from the calls RegisterUserActivity makes.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;

/** Alert dialog showing a spinner DatePicker; OK reports the picked date, Cancel just closes. */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker picker;

    DatePickerDialog(Context context, Context pickerContext, final OnDateSetListener callback,
                     boolean showTitle, boolean showDaySpinner, int[] date, int[] min, int[] max) {
        super(context);
        picker = new DatePicker(pickerContext);
        picker.setDaySpinnerShown(showDaySpinner);
        picker.setMinDate(min[0], min[1], min[2]);
        picker.setMaxDate(max[0], max[1], max[2]);
        picker.updateDate(date[0], date[1], date[2]);
        setView(picker);
        if (showTitle) {
            picker.onDateChanged = new Runnable() {
                @Override
                public void run() {
                    setTitle(DateFormat.getDateInstance(DateFormat.MEDIUM).format(picker.getDate().getTime()));
                }
            };
            picker.onDateChanged.run();
        }
        // The button labels are fixed English text in this stub, unlike the library, which takes
        // them from Android's ok and cancel string resources.
        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus();
                callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
    }

    public DatePicker getDatePicker() {
        return picker;
    }
}
