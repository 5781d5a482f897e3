/*
 * On creation, asks the server once for the bookings of the registration held by UserData and
 * shows each one as a name-and-clinician line over a date-and-time line. Nothing reloads while the
 * activity stays open, and the Up button behaves as Back. It shares the department list layout and
 * its deptList view.
 */
package com.selvovik.opbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.selvovik.opbook.adapter.TextRowAdapter;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.modal.BookingData;
import com.selvovik.opbook.utilities.UserData;
import com.selvovik.opbook.utilities.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the bookings of the logged-in registration, as the server keeps them.
 */
public class ViewBookingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ListView bookingList = (ListView) findViewById(R.id.deptList);

        // Offline, no request is made and the list stays empty, with no later retry.
        if (!Utils.isOnline(this)) {
            Utils.showOfflineToast(this);
            return;
        }
        ApiInterface api = ApiClient.getClient(ApiClient.getApiURL(), false).create(ApiInterface.class);
        // The regId is read from the UserData singleton at call time. The request is queued, and
        // its callback runs on the main thread, where it can set the list adapter.
        api.getPrevBookings(UserData.getInstance().getRegId()).enqueue(new Callback<List<BookingData>>() {
            @Override
            public void onResponse(Call<List<BookingData>> call, Response<List<BookingData>> response) {
                // Retrofit gives a null body for non-success statuses, so error replies end here
                // rather than in onFailure.
                if (response.body() == null) {
                    Toast.makeText(ViewBookingsActivity.this, "Empty response from Server", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list gets its adapter only here, once the response has arrived.
                bookingList.setAdapter(new TextRowAdapter<BookingData>(ViewBookingsActivity.this,
                        android.R.layout.simple_list_item_2, response.body()) {
                    @Override
                    protected String firstLine(BookingData booking) {
                        return booking.getName() + " - " + booking.getClinicianName();
                    }

                    @Override
                    protected String secondLine(BookingData booking) {
                        return booking.getAppDate() + " " + booking.getAppTime();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<BookingData>> call, Throwable t) {
                // Network and conversion failures arrive here.
                Toast.makeText(ViewBookingsActivity.this, "Error from Server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
