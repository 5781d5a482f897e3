/*
 * Lists work experience as two-line rows, with the facility on top and "start - end" below, built
 * from the two date values as they are. A null date shows as the text "null".
 */
package com.selvovik.opbook.adapter;

import android.app.Activity;

import com.selvovik.opbook.modal.Experience;

import java.util.List;

public class ExperienceListAdapter extends TextRowAdapter<Experience> {

    public ExperienceListAdapter(Activity activity, List<Experience> list) {
        super(activity, android.R.layout.simple_list_item_2, list);
    }

    @Override
    protected String firstLine(Experience experience) {
        return experience.getFacility();
    }

    @Override
    protected String secondLine(Experience experience) {
        return experience.getStartDate() + " - " + experience.getEndDate();
    }
}
