/*
 * Inflates the menu page and forwards each button tap to the hosting MainActivityTest as a
 * callback constant, leaving all navigation to the activity.
 */
package com.selvovik.opbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvovik.opbook.MainActivityTest;
import com.selvovik.opbook.R;

/**
 * Page 0 of the booking pager: its buttons hand over to MainActivityTest.onFragmentCallback.
 */
public class MainMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // The cast ties this fragment to MainActivityTest. Hosted by any other activity, a tap
        // would throw ClassCastException.
        view.findViewById(R.id.btnBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivityTest) getActivity()).onFragmentCallback(MainActivityTest.ON_BOOK_BTN_CLICKED);
            }
        });
        view.findViewById(R.id.btnViewBookings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivityTest) getActivity()).onFragmentCallback(MainActivityTest.ON_VIEW_BOOKINGS_CLICKED);
            }
        });
        return view;
    }
}
