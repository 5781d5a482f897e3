/*
 * Hosts a three-page booking flow in a pager the user cannot swipe: a main menu, a booking page
 * and a patient details page. The fragments report progress through onFragmentCallback, which
 * moves the pager or opens the bookings list. The booking choices are stored first through
 * saveBookingDetails, then savePatientDetailsAndBook adds the patient fields to the same
 * BookingDetails object, posts it as JSON through Retrofit and returns to the menu when the server
 * reports success.
 */
package com.selvovik.opbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.customviews.CustomViewPager;
import com.selvovik.opbook.fragments.BookingFragment;
import com.selvovik.opbook.fragments.MainMenuFragment;
import com.selvovik.opbook.fragments.PatientDetailsFragment;
import com.selvovik.opbook.modal.BookingDetails;
import com.selvovik.opbook.modal.ServerMessage;
import com.selvovik.opbook.utilities.Const;
import com.selvovik.opbook.utilities.UserData;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityTest extends AppCompatActivity {
    public static final int ON_BOOK_BTN_CLICKED=1001;
    public static final int ON_VIEW_BOOKINGS_CLICKED=1002;
    public static final int ON_BOOKING_DETAILS_DONE=1003;
    public static final int ON_BOOK_PATIENT_DONE=1004;

    /**
     * Set by ButterKnife.bind in onCreate; both are null until that call.
     */
    @BindView(R.id.fragContainer) FrameLayout fragContainer;
    @BindView(R.id.viewPager) CustomViewPager viewPager;

    /**
     * Shared by both save methods, so saveBookingDetails has to run before
     * savePatientDetailsAndBook for the posted JSON to carry the department, doctor, date and
     * slot.
     */
    BookingDetails bookingDetails;
    private MaterialDialog loadingDialog;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        ButterKnife.bind(this);

        bookingDetails=new BookingDetails();
        // With paging turned off, the page only changes through the setCurrentItem calls in
        // onFragmentCallback and the save callback.
        viewPager.setPagingEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new PagerAdapter(fm);
        viewPager.setAdapter(pagerAdapter);
    }

    public void saveBookingDetails(Integer deptID, Integer doctID, Date appointmentDate, Integer slotID, Integer slotNumber){
        bookingDetails.setDeptID(deptID);
        bookingDetails.setDoctID(doctID);
        bookingDetails.setAppDate(appointmentDate);
        bookingDetails.setSlotID(slotID);
        bookingDetails.setSlotNo(slotNumber);
    }

    /**
     * Page indices follow PagerAdapter.getItem: 0 is the menu, 1 booking, 2 patient details.
     * Request codes not matched here are ignored.
     */
    public void onFragmentCallback(int requestCode){
        if(requestCode==ON_BOOK_BTN_CLICKED){
            viewPager.setCurrentItem(1,true);
        }else if(requestCode==ON_BOOKING_DETAILS_DONE){
            viewPager.setCurrentItem(2,true);
            // patientDetailsFragment is assigned when the adapter instantiates page 2, new or
            // restored after the screen is recreated.
            if(viewPager.getAdapter()!=null){
                ((PagerAdapter)viewPager.getAdapter()).patientDetailsFragment.showPrefillDialog();
            }
        }else if(requestCode==ON_VIEW_BOOKINGS_CLICKED){
            startActivity(new Intent(this,ViewBookingsActivity.class));
        }
    }

    public void savePatientDetailsAndBook(Integer isExist, String emrNo, String email, String firstName,
                                          String lastName, String mobileNo, String gender){
        // The registration ID comes from the UserData singleton, not from the patient form, so it
        // must be set before this call.
        bookingDetails.setRegistrationId(UserData.getInstance().getRegId());

        bookingDetails.setIsExist(isExist);
        bookingDetails.setEmrNo(emrNo);
        bookingDetails.setEmail(email);
        bookingDetails.setFirstName(firstName);
        bookingDetails.setLastName(lastName);
        bookingDetails.setMobileNo(mobileNo);
        bookingDetails.setGender(gender);
        bookingDetails.setSrc(Const.SRC_ANDROID);

        // The dialog cannot be cancelled, so it stays up until one of the two Retrofit callbacks
        // dismisses it.
        loadingDialog=new MaterialDialog.Builder(this)
                .content("saving appointment .. ")
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .show();

        ApiInterface api = ApiClient.getClient(ApiClient.getApiURL(),false).create(ApiInterface.class);
        Log.i(Const.TAG, "savePatientDetailsAndBook");
        // enqueue runs the request off the main thread; Retrofit on Android delivers both
        // callbacks on the main thread, which lets them touch the dialog, toasts and pager
        // directly.
        api.saveAppointment(new Gson().toJson(bookingDetails)).enqueue(new Callback<ServerMessage>() {
            @Override
            public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                loadingDialog.dismiss();
                ServerMessage serverMessage=response.body();
                // Retrofit also leaves the body null for a non-2xx status, so an HTTP error ends
                // up in this branch rather than in onFailure.
                if(serverMessage==null){
                    //empty body
                    Toast.makeText(MainActivityTest.this, "Empty response from Server", Toast.LENGTH_SHORT).show();
                }else if(serverMessage.getSuccessFlag() == Const.SUCCESS){
                    //success
                    Toast.makeText(MainActivityTest.this, "Appointment Success", Toast.LENGTH_SHORT).show();
                    // Without the smooth-scroll flag the pager jumps straight back to the menu
                    // page.
                    viewPager.setCurrentItem(0);
                }
            }

            @Override
            public void onFailure(Call<ServerMessage> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(MainActivityTest.this, "Error from Server", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //////////pager classes
    public class PagerAdapter extends FragmentPagerAdapter {

        public PatientDetailsFragment patientDetailsFragment;
        /**
         * Must match the cases in getItem; positions 0 to 2 are the only ones that return a
         * fragment.
         */
        int pageCount = 3;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MainMenuFragment();
                case 1:
                    return new BookingFragment();
                case 2:
                    return new PatientDetailsFragment();
                default:
                    return null;
            }
        }

        /**
         * Page 2 is kept here, whether getItem made it or it was restored without getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses a fragment the FragmentManager already holds for this position
            // and only calls getItem when none exists; the cast holds because getItem makes a
            // PatientDetailsFragment for position 2.
            Object fragment = super.instantiateItem(container, position);
            if (position == 2) {
                patientDetailsFragment = (PatientDetailsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }
}
