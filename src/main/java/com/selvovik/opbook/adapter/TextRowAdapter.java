package com.selvovik.opbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each item as text in a row layout that holds android.R.id.text1 and, where the layout has
 * a second line, android.R.id.text2. The same rows serve a spinner's drop-down.
 */
public abstract class TextRowAdapter<T> extends ArrayAdapter<T> {

    public TextRowAdapter(Context context, int layout, List<T> list) {
        // text1 is given as the field id, so ArrayAdapter first fills it with toString(). getView
        // then overwrites that text.
        super(context, layout, android.R.id.text1, list);
    }

    protected abstract String firstLine(T item);

    protected String secondLine(T item) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        T item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(firstLine(item));
        // The layout must hold text1, or the line above throws NullPointerException. One-line
        // layouts have no text2, so secondLine is skipped for them.
        TextView text2 = (TextView) row.findViewById(android.R.id.text2);
        if (text2 != null) {
            text2.setText(secondLine(item));
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and text as the closed spinner.
        return getView(position, convertView, parent);
    }
}
