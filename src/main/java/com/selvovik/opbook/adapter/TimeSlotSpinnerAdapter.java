package com.selvovik.opbook.adapter;

import android.content.Context;

import com.selvovik.opbook.modal.TimeSlotModal;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a slot as "from-to"; it takes the slots of either API.
 */
public class TimeSlotSpinnerAdapter extends TextRowAdapter<TimeSlotModal> {

    public TimeSlotSpinnerAdapter(Context context, int layout, List<? extends TimeSlotModal> list) {
        // The list is copied because a List<? extends TimeSlotModal> cannot be passed as
        // List<TimeSlotModal>. Later changes to the caller's list do not reach the adapter.
        super(context, layout, new ArrayList<TimeSlotModal>(list));
    }

    @Override
    protected String firstLine(TimeSlotModal slot) {
        // For example, from "10:00" and to "10:15" give "10:00-10:15".
        return slot.getFrom() + "-" + slot.getTo();
    }
}
