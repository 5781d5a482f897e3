/*
 * Drives a three-step chain on the booking page. Loading specialities fills the speciality
 * spinner, choosing one loads its doctors, and choosing a doctor or a date loads the free slots
 * for that pair. Each load first clears the results of the step it replaces, so a spinner does not
 * keep items from an earlier choice. The Next button checks the choices in order and passes them
 * to MainActivityTest, which holds the booking across pages. All server calls are queued Retrofit
 * calls whose callbacks update the spinners.
 */
package com.selvovik.opbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.selvovik.opbook.MainActivityTest;
import com.selvovik.opbook.R;
import com.selvovik.opbook.adapter.TimeSlotSpinnerAdapter;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.dialogs.DatePickerFragment;
import com.selvovik.opbook.modal.DeptModal;
import com.selvovik.opbook.modal.DocModal;
import com.selvovik.opbook.modal.TimeSlotModal;
import com.selvovik.opbook.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Page 1 of the booking pager: speciality, doctor, date and a free slot, each loaded from the
 * server once the one before it is chosen.
 */
public class BookingFragment extends Fragment {

    private Spinner deptSpinner, doctSpinner, timeSlotSpinner;
    private Button btnSelectDate;
    private ApiInterface api;

    /**
     * These server rows back the speciality and doctor spinners. The spinner items are their names
     * shifted one place down behind a placeholder, so spinner position p maps to list index p - 1.
     */
    private List<DeptModal> deptList = new ArrayList<>();
    private List<DocModal> docList = new ArrayList<>();
    /**
     * Unlike the other two lists, slots are shown without a placeholder, so the slot spinner's
     * position indexes this list directly.
     */
    private List<TimeSlotModal> slotList = new ArrayList<>();
    /**
     * Zero, like null, means nothing is chosen: the first item of the speciality and doctor
     * spinners is a placeholder.
     */
    private Integer deptID = 0, doctID = 0;
    /**
     * Both date fields are set only by the date picker. appDate goes to the activity on Next,
     * while appDateString is what the free-slot query sends.
     */
    private Date appDate;
    private String appDateString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        deptSpinner = (Spinner) view.findViewById(R.id.deptSpinner);
        doctSpinner = (Spinner) view.findViewById(R.id.doctSpinner);
        timeSlotSpinner = (Spinner) view.findViewById(R.id.timeSlotSpinner);
        btnSelectDate = (Button) view.findViewById(R.id.btnSelectDate);
        // One API instance serves every load in this fragment.
        api = ApiClient.getClient(ApiClient.getApiURL(), false).create(ApiInterface.class);

        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // With specialities A and B, for example, the spinner shows Specialities, A, B,
                // and picking position 2 takes deptList.get(1), which is B. Position 0, the
                // placeholder, clears the choice.
                deptID = position == 0 ? 0 : deptList.get(position - 1).getId();
                // Reloading doctors also resets doctID, so a doctor from the old speciality cannot
                // stay chosen after the change.
                loadDoctors();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        doctSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The same offset applies as for the speciality spinner: position 0 is the Doctor
                // placeholder, and a real doctor triggers the slot load for the current date.
                doctID = position == 0 ? 0 : docList.get(position - 1).getId();
                loadFreeSlots();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setDatePickListener(new DatePickerFragment.DatePickListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        // Calling clear() before set leaves hour, minute, second and millisecond
                        // at zero, so appDate is the start of the picked day. month goes straight
                        // to Calendar.set, which counts months from zero.
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(year, month, day);
                        appDate = calendar.getTime();
                        // The button text and the query string both come from the picker's own
                        // dateString, not from appDate.
                        appDateString = datePickerFragment.dateString;
                        btnSelectDate.setText(appDateString);
                        // A new date fetches slots again for the current doctor. If no doctor is
                        // chosen yet, the load only clears the slot spinner.
                        loadFreeSlots();
                    }
                });
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = null;
                // Checks run in chain order, and only the first missing step is reported. Zero ids
                // are the placeholders. An empty slotList also covers a date with no free slots
                // and a load that is still running.
                if (deptID == 0) {
                    error = "Please select the speciality";
                } else if (doctID == 0) {
                    error = "Please select the doctor";
                } else if (appDate == null) {
                    error = "Please select the date";
                } else if (slotList.isEmpty()) {
                    error = "Please select the time";
                }
                if (error != null) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The slot spinner has no placeholder, so its selected position is the index into
                // slotList, which the check above guarantees is not empty.
                TimeSlotModal slot = slotList.get(timeSlotSpinner.getSelectedItemPosition());
                MainActivityTest activity = (MainActivityTest) getActivity();
                // The activity keeps the booking, and this fragment only collects the choices.
                activity.saveBookingDetails(deptID, doctID, appDate, slot.getSlotID(), slot.getSlotNo());
                Utils.hideKeyboard(BookingFragment.this);
                // The step is reported as done through the activity's callback constant.
                activity.onFragmentCallback(MainActivityTest.ON_BOOKING_DETAILS_DONE);
            }
        });

        // Specialities load once each time the view is created. Offline there is no retry, so the
        // spinner stays empty until the view is created again.
        if (Utils.isOnline(getContext())) {
            api.getDeptList().enqueue(new Callback<List<DeptModal>>() {
                @Override
                public void onResponse(Call<List<DeptModal>> call, Response<List<DeptModal>> response) {
                    if (response.body() == null) {
                        return;
                    }
                    deptList = response.body();
                    List<String> names = new ArrayList<>();
                    // The placeholder goes in at index 0, which is why both listeners subtract one
                    // from the position.
                    names.add("Specialities");
                    for (DeptModal dept : deptList) {
                        names.add(dept.getName());
                    }
                    // The adapter holds plain strings, and a selection is mapped back to an id
                    // through deptList.
                    deptSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.custom_spinner, names));
                }

                @Override
                public void onFailure(Call<List<DeptModal>> call, Throwable t) {
                    showServerError();
                }
            });
        } else {
            Utils.showOfflineToast(getContext());
        }
        return view;
    }

    private void loadDoctors() {
        // Clearing first means an offline, failed or empty load leaves the doctor spinner empty
        // instead of showing the previous speciality's doctors.
        docList = new ArrayList<>();
        doctSpinner.setAdapter(null);
        doctID = 0;
        // When the placeholder is selected there is nothing to load.
        if (deptID == 0) {
            return;
        }
        if (!Utils.isOnline(getContext())) {
            Utils.showOfflineToast(getContext());
            return;
        }
        api.getDocList(deptID).enqueue(new Callback<List<DocModal>>() {
            @Override
            public void onResponse(Call<List<DocModal>> call, Response<List<DocModal>> response) {
                // A null body, which covers error statuses, keeps the cleared state.
                if (response.body() == null) {
                    return;
                }
                docList = response.body();
                List<String> names = new ArrayList<>();
                names.add("Doctor");
                for (DocModal doc : docList) {
                    names.add(doc.getName());
                }
                doctSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.custom_spinner, names));
            }

            @Override
            public void onFailure(Call<List<DocModal>> call, Throwable t) {
                showServerError();
            }
        });
    }

    private void loadFreeSlots() {
        // The query runs only when both a doctor and a date are set, and until then the slot
        // spinner stays empty.
        slotList = new ArrayList<>();
        timeSlotSpinner.setAdapter(null);
        if (doctID == 0 || appDateString == null) {
            return;
        }
        if (!Utils.isOnline(getContext())) {
            Utils.showOfflineToast(getContext());
            return;
        }
        api.getFreeSlots(doctID, appDateString).enqueue(new Callback<List<TimeSlotModal>>() {
            @Override
            public void onResponse(Call<List<TimeSlotModal>> call, Response<List<TimeSlotModal>> response) {
                if (response.body() == null) {
                    return;
                }
                slotList = response.body();
                // An empty list still replaces the adapter, so the spinner shows nothing, and the
                // toast explains why Next will refuse.
                if (slotList.isEmpty()) {
                    Toast.makeText(getContext(), "No free slots on this date", Toast.LENGTH_SHORT).show();
                }
                timeSlotSpinner.setAdapter(new TimeSlotSpinnerAdapter(getContext(), R.layout.custom_spinner, slotList));
            }

            @Override
            public void onFailure(Call<List<TimeSlotModal>> call, Throwable t) {
                showServerError();
            }
        });
    }

    /**
     * Once the fragment has left its activity, getContext() is null and the error is dropped
     * instead of shown.
     */
    private void showServerError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), "Error from Server", Toast.LENGTH_SHORT).show();
        }
    }
}
