// Stand-in for the library com.tsongkha.spinnerdatepicker (not served by any registry here),
// written from the calls RegisterUserActivity makes.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Day, month and year spinners; the date always stays a real day within minDate..maxDate. */
public class DatePicker extends LinearLayout {
    private final NumberPicker day;
    private final NumberPicker month;
    private final NumberPicker year;
    private Calendar minDate = new GregorianCalendar(1900, 0, 1);
    private Calendar maxDate = new GregorianCalendar(2100, 11, 31);
    private Calendar current = new GregorianCalendar(2000, 0, 1);
    Runnable onDateChanged;

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        day = addPicker(1, 31);
        month = addPicker(0, 11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        year = addPicker(minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR));
        year.setWrapSelectorWheel(false);
        updateDate(2000, 0, 1);
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                updateDate(year.getValue(), month.getValue(), day.getValue());
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(picker, lp);
        return picker;
    }

    public void setDaySpinnerShown(boolean shown) {
        day.setVisibility(shown ? VISIBLE : GONE);
    }

    public void setMinDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        updateDate(getYear(), getMonth(), getDayOfMonth());
    }

    public void setMaxDate(int year, int monthOfYear, int dayOfMonth) {
        maxDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        updateDate(getYear(), getMonth(), getDayOfMonth());
    }

    /** Sets the date, moving the day back to the month's last day and the whole date into range. */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar date = new GregorianCalendar(year, monthOfYear, 1);
        date.set(Calendar.DAY_OF_MONTH,
                Math.max(1, Math.min(dayOfMonth, date.getActualMaximum(Calendar.DAY_OF_MONTH))));
        if (date.before(minDate)) date = (Calendar) minDate.clone();
        if (date.after(maxDate)) date = (Calendar) maxDate.clone();
        current = date;
        this.year.setMinValue(minDate.get(Calendar.YEAR));
        this.year.setMaxValue(maxDate.get(Calendar.YEAR));
        this.year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH));
        day.setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        if (onDateChanged != null) onDateChanged.run();
    }

    public int getYear() {
        return current.get(Calendar.YEAR);
    }

    /** Zero-based, as in java.util.Calendar. */
    public int getMonth() {
        return current.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return current.get(Calendar.DAY_OF_MONTH);
    }

    Calendar getDate() {
        return (Calendar) current.clone();
    }
}
