/*
 * Lists departments by name alone. The one-line row layout has no second text view, so
 * TextRowAdapter skips secondLine.
 */
package com.selvovik.opbook.adapter;

import android.app.Activity;

import com.selvovik.opbook.modal.Department;

import java.util.List;

public class DeptListAdapter extends TextRowAdapter<Department> {

    public DeptListAdapter(Activity activity, List<Department> list) {
        super(activity, android.R.layout.simple_list_item_1, list);
    }

    @Override
    protected String firstLine(Department department) {
        return department.getDeptName();
    }
}
