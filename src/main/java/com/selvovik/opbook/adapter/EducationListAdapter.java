/*
 * Lists education entries as two-line rows, with the course on top and the completion year below,
 * turned into text with String.valueOf.
 */
package com.selvovik.opbook.adapter;

import android.app.Activity;

import com.selvovik.opbook.modal.Education;

import java.util.List;

public class EducationListAdapter extends TextRowAdapter<Education> {

    public EducationListAdapter(Activity activity, List<Education> list) {
        super(activity, android.R.layout.simple_list_item_2, list);
    }

    @Override
    protected String firstLine(Education education) {
        return education.getCourse();
    }

    @Override
    protected String secondLine(Education education) {
        return String.valueOf(education.getYearOfCompletion());
    }
}
