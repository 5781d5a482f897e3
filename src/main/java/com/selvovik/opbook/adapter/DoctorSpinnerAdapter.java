/*
 * Shows doctors by name in a spinner, using the row layout the caller passes. No second line is
 * set.
 */
package com.selvovik.opbook.adapter;

import android.content.Context;

import com.selvovik.opbook.modal.Doctor;

import java.util.List;

public class DoctorSpinnerAdapter extends TextRowAdapter<Doctor> {

    public DoctorSpinnerAdapter(Context context, int layout, List<Doctor> list) {
        super(context, layout, list);
    }

    @Override
    protected String firstLine(Doctor doctor) {
        return doctor.getName();
    }
}
