/*
 * Shows a date picker dialog that opens on today and blocks earlier days, and records the chosen
 * date. The date is kept as fields and as a day-month-year string. onDateSet stores the choice,
 * and onDismiss, which runs when the dialog closes, passes it to the registered listener. The
 * listener receives the year, a zero-based month and the day.
 */
package com.selvovik.opbook.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    public String dateString = null;
    public int year,month,day;
    public DatePickListener datePickListener;

    public void setDatePickListener(DatePickListener dpl){
        this.datePickListener = dpl;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The minimum is one second before the current moment, which blocks past days.
        datePickerDialog.getDatePicker().setMinDate((c.getTimeInMillis() - 1000));
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month index is zero-based, so it is shifted by one and padded. For example, index 2
        // and day 5 give "05-03-" followed by the year.
        String mth = month+1<10 ? "0"+(month+1) : (month+1)+"";
        String day_apt = day<10 ? "0"+day : day+"";
        this.year = year;
        this.month = month;
        this.day = day;
        this.dateString = day_apt + "-" + mth + "-" + year;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        // only a picked date is passed on; a cancelled dialog leaves dateString null
        if(datePickListener !=null && dateString !=null){
            // The month passed on is the raw zero-based value, not the padded one used in
            // dateString.
            datePickListener.onDateSelected(year,month,day);
        }
        super.onDismiss(dialog);
    }

    public interface DatePickListener{
        public void onDateSelected(int year, int month, int day);
    }

}
