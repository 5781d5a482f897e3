/*
 * Shows departments by name in a spinner, using whatever row layout the caller passes. Only the
 * first text line is filled.
 */
package com.selvovik.opbook.adapter;

import android.content.Context;

import com.selvovik.opbook.modal.Department;

import java.util.List;

public class DeptSpinnerAdapter extends TextRowAdapter<Department> {

    public DeptSpinnerAdapter(Context context, int layout, List<Department> list) {
        super(context, layout, list);
    }

    @Override
    protected String firstLine(Department department) {
        return department.getDeptName();
    }
}
