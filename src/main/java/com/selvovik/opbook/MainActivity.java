/*
 * Runs the appointment booking screen: the user picks a speciality, then a doctor, then a date,
 * then a free time slot, and the button hands these choices on to PatientBookActivity. Each pick
 * loads the next list from the server through its own AsyncTask. The task's result fills a
 * spinner, and the spinner's selection listener writes the chosen ID and label into fields of the
 * activity that the button later checks. onCreate also requests the pharmacy's name and email for
 * the drawer header and falls back to the copy stored by DBHandler when that request fails. A help
 * overlay is shown on first launch, tracked by a flag in the activity's preferences.
 */
package com.selvovik.opbook;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvovik.opbook.adapter.DeptSpinnerAdapter;
import com.selvovik.opbook.adapter.DoctorSpinnerAdapter;
import com.selvovik.opbook.adapter.TimeSlotSpinnerAdapter;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.Department;
import com.selvovik.opbook.modal.Doctor;
import com.selvovik.opbook.modal.PharmacyMaster;
import com.selvovik.opbook.modal.TimeSlot;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;

/**
 * Holds the booking choices as plain fields shared by the spinner listeners, showDate and the
 * button. An ID of 0 means nothing chosen, because the department and doctor lists each start with
 * a placeholder of ID 0 and slotID is reset to 0 when the doctor or the date changes.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    String appDate;

    private TextView dateView;
    /**
     * Today's date, read once in onCreate; the picker dialog opens on it. The month is Calendar's
     * zero-based value.
     */
    private int year, month, day;
    /**
     * Chosen department ID, set by the department spinner. It stays 0 until a real department is
     * picked, and the button and showDate treat 0 as no choice.
     */
    int deptID = 0;
    /**
     * Chosen doctor ID. TimeSlotAsynch also reads it when it builds its request, so the slots
     * fetched belong to whichever doctor is chosen when that request runs.
     */
    int doctID = 0;
    /**
     * Chosen slot ID. It is reset to 0 when the doctor or the date changes, so the button asks for
     * a time again after either change.
     */
    int slotID = 0;
    private Calendar calendar; // date picker
    private DatePicker datePicker; // date picker
    Spinner timeSlotSpinner, deptSpinner, doctSpinner;
    Button patDetBtn;
    RelativeLayout topLevelLayout;
    /**
     * Labels for the chosen department, doctor and slot, passed as extras next to the IDs. slot is
     * the from and to values joined by a dash, and slotNo is the slot's number from the server.
     */
    String dept;
    String doct;
    String slot;
    int slotNo;
    /**
     * onCreate keeps its toggle in a local variable of the same name, so this field is not
     * assigned there and stays null.
     */
    ActionBarDrawerToggle toggle = null;

    /**
     * The connect timeout and the read timeout of every request, in milliseconds: 60000 gives 60
     * seconds each.
     */
    private static int CONNECTION_TIMEOUT = 60000;
    // network errors
    public String ERROR_NO_RESPONSE = "1";
    /**
     * Together with ERROR_NO_RESPONSE above, these strings are returned by doInBackground in place
     * of a body and are matched by onPostExecute. A body that is exactly one of them is read as
     * that error. 408 and 501 mirror the HTTP timeout and not-implemented codes, while 1 and 2 are
     * local markers.
     */
    public String ERROR_TIME_OUT = "408";
    public String ERROR_NOT_IMPLEMENTED = "501";
    public String ERROR_UNKNOWN_HOST = "2";
    private String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts as null so that, if the lookup below throws, the drawer toggle is still built,
        // with a null toolbar.
        Toolbar toolbar = null;
        // Each of the three setup steps has its own try, so a failure in one still lets the others
        // run. The prefix 1:, 2: or 3: on the Toast shows which step failed.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "1:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


        /**********
         * to Add the nav drawer toggle to the toolbar using DrawerLayout
         **********/
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the drawer to the toolbar's home button. syncState then sets the
            // icon to match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    MainActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "2:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        /**********/
        try {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // A null tint list keeps the menu icons in their own colours instead of tinting them.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "3:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


        // The chosen date is shown in this TextView, and its text doubles as state. "Select Date"
        // or blank means no date is picked; showDate writes the chosen date here.
        dateView = (TextView) findViewById(R.id.button1);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dateView.setText("Select Date");
        deptSpinner = (Spinner) findViewById(R.id.deptSpinner);
        doctSpinner = (Spinner) findViewById(R.id.doctSpinner);
        patDetBtn = (Button) findViewById(R.id.patDetBtn);
        timeSlotSpinner = (Spinner) findViewById(R.id.timeSlotSpinner);
        topLevelLayout = (RelativeLayout) findViewById(R.id.top_layout);


        /**
         * Checking whether the quick help overlay was shown before
         */

        if (isFirstTime()) {
            // isFirstTime returns the stored flag as it was before it sets it, so this branch runs
            // on every launch after the first and hides the overlay. On the first launch,
            // isFirstTime has already made the overlay visible.
            topLevelLayout.setVisibility(View.INVISIBLE);

        }

        // Checks the choices in the order the screen asks for them (speciality, doctor, date,
        // time) and stops with a Toast at the first one missing. When all are set, they go to
        // PatientBookActivity as extras, with the date sent as the text on screen.
        patDetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("deptID:" + deptID + "doctID:" + doctID + "slotID:" + slotID + "slotNo:" + slotNo + "slot:" + slot);
                if (deptID == 0)
                    Toast.makeText(getApplicationContext(), "Please select the speciality", Toast.LENGTH_SHORT).show();
                else if (doctID == 0)
                    Toast.makeText(getApplicationContext(), "Please select the doctor", Toast.LENGTH_SHORT).show();
                else if (dateView.getText().toString().trim().equals("Select Date") || dateView.getText().toString().trim().equals(""))
                    Toast.makeText(getApplicationContext(), "Please select the date", Toast.LENGTH_SHORT).show();
                else if (slotID == 0)
                    Toast.makeText(getApplicationContext(), "Please select the time", Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(getApplicationContext(), PatientBookActivity.class);
                    intent.putExtra("deptID", deptID);
                    intent.putExtra("doctID", doctID);
                    intent.putExtra("appDate", dateView.getText().toString());
                    intent.putExtra("slotID", slotID);
                    intent.putExtra("dept", dept);
                    intent.putExtra("doct", doct);
                    intent.putExtra("slot", slot);
                    intent.putExtra("slotNo", slotNo);
                    startActivity(intent);
                    // finish removes this screen, so going back from the booking screen does not
                    // return to this form.
                    finish();
                }
            }
        });

        // Any touch hides the overlay. Returning false leaves the event unconsumed, so the view's
        // own touch handling still runs. This repeats the listener that isFirstTime sets on a
        // first launch.
        topLevelLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                topLevelLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        /**
         * Calling asyncTask to get department details from server
         */
        DeptAsynch deptAsynch = new DeptAsynch();
        // Loads the departments into the first spinner. Each later list is loaded from a selection
        // in the list before it.
        deptAsynch.execute();
        /**
         * Calling asyncTask to get pharmacy details from server
         */
        PharmacyDetailsAsynch pharmacyDetailsAsynch = new PharmacyDetailsAsynch();
        // Loads the drawer header. Because execute runs tasks one after another, as noted in
        // DeptAsynch, this request starts only after the department request ends.
        pharmacyDetailsAsynch.execute();

    }//end onCreate

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_howto:
                //Show the quick help overlay again.
                SharedPreferences settings = getPreferences(MODE_PRIVATE);
                // Shows the help overlay again on demand. Writing RanBefore as true here also
                // keeps isFirstTime from treating the next launch as a first one.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("RanBefore", true);
                editor.commit();
                topLevelLayout.setVisibility(View.VISIBLE);
                return true;
            case R.id.action_about:
                // About and Contact open their screens on top of this one, which stays in place
                // underneath.
                Intent intent = new Intent(MainActivity.this,
                        AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_contact:
                Intent intent2 = new Intent(MainActivity.this,
                        ContactActivity.class);
                startActivity(intent2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Both checks are separate ifs. Any item, matched or not, closes the drawer and returns
        // true, so the item is shown as selected.
        if (id == R.id.nav_my_app) {
            Intent intent = new Intent(MainActivity.this, AppListActivity.class);
            startActivity(intent);

        }
        if (id == R.id.nav_depts) {
            Intent intent = new Intent(MainActivity.this, DeptListActivity.class);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Opens the date picker under id 999, the only id onCreateDialog answers to. The activity
     * creates a managed dialog once and reuses it on later calls.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    // show date picker in dialog box
    protected Dialog onCreateDialog(int id) {
        // Any other id returns null, so no dialog is created for it.
        if (id == 999) {
            // set date picker as current date
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    myDateListener, year, month, day);
            // The minimum is one second before now, so today can still be picked while earlier
            // days are blocked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return datePickerDialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {

            // Calendar months count from 0, so one is added before formatting: month index 2 is
            // shown as 3.
            showDate(selectedYear, selectedMonth + 1, selectedDay);

        }
    };

    /**
     * Accepts a date only once both a department and a doctor are chosen, because the slot request
     * needs the doctor's ID. Otherwise it names the missing choice and leaves the previous date on
     * screen.
     */
    private void showDate(int year, int month,
                          int day) {
        if (deptID == 0)
            Toast.makeText(getApplicationContext(), "Please select the speciality", Toast.LENGTH_SHORT).show();
        else if (doctID == 0)
            Toast.makeText(getApplicationContext(), "Please select the doctor", Toast.LENGTH_SHORT).show();
        else {
            // Built as day-month-year with no zero padding: day 5 of month 3 gives "5-3-" followed
            // by the year. The same text is sent as the request's date parameter and later as the
            // appDate extra.
            String date = day + "-" + month + "-" + year;
            dateView.setText(date);
            // the old date's slots go; an empty list for the new date leaves none chosen
            slotID = 0;
            timeSlotSpinner.setAdapter(null);
            try {
                // The trimmed date goes to the request. The doctor is read from doctID when the
                // task runs in the background.
                TimeSlotAsynch timeSlotAsynch = new TimeSlotAsynch();
                timeSlotAsynch.execute(date.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads RanBefore, with false as the default. On the first call it writes true with a
     * synchronous commit, shows the overlay and sets a touch listener that hides it. It still
     * returns false in that case, because it returns the value it read before writing.
     */
    private boolean isFirstTime()
    {
        boolean ranBefore;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
            topLevelLayout.setVisibility(View.VISIBLE);

            topLevelLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    topLevelLayout.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
        }
        return ranBefore;
    }
    /**
     * Fallback for the drawer header when the server request fails. It reads the saved
     * PharmacyMaster and shows it with flag 0, so the stored logo is used as well.
     */
    public void getPharmacyDetailsFromLocalDB() {
        DBHandler dbh = new DBHandler(getApplicationContext());
        PharmacyMaster pharmacyMaster = dbh.getPharmacyDetails();
        getView(pharmacyMaster, 0);
    }

    /**
     * Display pharmacy details using logo, name and email
     * @param pharmacyMaster
     */
    public void getView(PharmacyMaster pharmacyMaster, Integer flag) {
        // The header sits in the NavigationView's own list, so it is looked up there.
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.pharmacyName);
        TextView email = (TextView) header.findViewById(R.id.pharmacyEmail);
        ImageView image = (ImageView) header.findViewById(R.id.pharmacyLogo);
        name.setText(pharmacyMaster.getName());
        email.setText(pharmacyMaster.getEmail());
        // The ID is not displayed; it is kept as the email view's tag.
        email.setTag(pharmacyMaster.getID());
        // the stored logo is shown only for details read from the local db
        if(flag==0)
            image.setImageBitmap(pharmacyMaster.getImage());


    }

    /**
     * Retriving image from url, saving it to the local db and displaying it.
     *
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view that shows the result. It is touched only in onPostExecute, which runs on the
         * main thread.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Downloads the image at urls[0], decodes it, stores it as PNG bytes through
         * DBHandler.updateDetails and returns the bitmap for onPostExecute. The download and the
         * database write both run on the background thread.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // PNG is lossless, so the stored bytes decode back to the same pixels.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            byte[] byteArray = stream.toByteArray();
            //Update image to local db
            DBHandler dbh = new DBHandler(getApplicationContext());
            dbh.updateDetails(byteArray);

            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * AsynTask to get all doctors list from server using department ID
     */
    public class DoctorAsynch extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The department ID from the department listener. It goes into the query string of a
            // POST with no body, so the request is sent even for the placeholder ID 0.
            int deptID = params[0];
            String responseText = null;
            boolean isOnline = Connectivity.isOnline(getApplicationContext());
            Log.v(TAG, "isOnline:" + isOnline);
            // The request is tried when Connectivity reports wifi or an online network. Otherwise
            // the task returns "no wifi" without any network call.
            if (Connectivity.haveWifi(getApplicationContext()) || isOnline) {
                Log.v(TAG, "haveWifi");
                int returnCode = 0;

                try {
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    client.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);

                    PostMethod method = new PostMethod(ApiClient.BASE_URL + "getDoct" + "?deptID=" + deptID);
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        returnCode = client.executeMethod(method);
                        Log.v(TAG, "returnCode:" + returnCode);
                        // Only a 501 status becomes an error code. Any other status, including 404
                        // or 500, has its body read and then parsed as if it were the list.
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {

                            responseText = ERROR_NOT_IMPLEMENTED;

                        } else {
                            br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                            String readLine;
                            try {
                                // readLine drops the line breaks, so a body split over several
                                // lines is joined into one string; the JSON parses the same either
                                // way.
                                while (((readLine = br.readLine()) != null)) {
                                    sb.append(readLine);
                                }
                                responseText = sb.toString();
                                System.out.println(sb.toString());
                            } catch (IOException e) {
                                responseText = ERROR_NO_RESPONSE;
                            }
                        }
                    } catch (NoHttpResponseException e) {
                        responseText = ERROR_NO_RESPONSE;
                    } catch (ConnectTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (SocketTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (UnknownHostException e) {
                        responseText = ERROR_UNKNOWN_HOST;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // any other failure, such as a refused connection, counts as no response
                        responseText = ERROR_NO_RESPONSE;
                        System.out.println(sb.toString());
                    } finally {
                        // releaseConnection runs on every path. The reader is closed after it, and
                        // a failure to close is only logged.
                        method.releaseConnection();

                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures before the request is sent, such as a URL the method rejects,
                    // return the exception's message. If that message is null, onPostExecute does
                    // nothing.
                    Log.v(TAG, "EXC:" + e.getMessage());
                    responseText = e.getLocalizedMessage();
                }


            } else {
                responseText = "no wifi";
                Log.v(TAG, "no wifi");
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String content) {
            // A null result shows nothing. Each error code maps to its own Toast and leaves the
            // doctor spinner as it was.
            if (content != null) {
                System.out.println("text:" + content);
                if (content.equals("no wifi")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Internet connection is not available", Toast.LENGTH_SHORT).show();

                } else if (content.equals(ERROR_NO_RESPONSE)) {
                    Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NO_RESPONSE");
                } else if (content.equals(ERROR_TIME_OUT)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_TIME_OUT");
                } else if (content.equals(ERROR_NOT_IMPLEMENTED)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NOT_IMPLEMENTED");
                } else if (content.equals(ERROR_UNKNOWN_HOST)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_UNKNOWN_HOST");
                } else {
                    try {
                        // Expects an array of rows, each [ID, name], with the ID as an int-sized
                        // JSON number; a string ID fails the Integer cast and falls to the catch.
                        // The "Doctor" placeholder with ID 0 goes first, so each spinner position
                        // equals its list index: rows [[7,"A"],[9,"B"]] make a list of three, and
                        // position 2 selects ID 9.
                        JSONArray jsonArr = new JSONArray(content);
                        ArrayList<Doctor> doctList = new ArrayList<>();
                        Doctor doctor = new Doctor();
                        doctor.setID(0);
                        doctor.setName("Doctor");
                        doctList.add(doctor);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Doctor doctor2 = new Doctor();
                            doctor2.setID((Integer) jsonArr.getJSONArray(i).get(0));
                            doctor2.setName((String) jsonArr.getJSONArray(i).get(1));
                            System.out.println(jsonArr.getJSONArray(i).get(0) + ":" + jsonArr.getJSONArray(i).get(1));
                            doctList.add(doctor2);
                        }
                        DoctorSpinnerAdapter doctAdapter = new DoctorSpinnerAdapter(MainActivity.this,
                                R.layout.custom_spinner, doctList);
                        doctSpinner.setAdapter(doctAdapter);
                        // A new listener is set with each new list and captures that list, so
                        // positions index the list currently in the spinner.
                        doctSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {

                                    Doctor doctor = doctList.get(doctSpinner.getSelectedItemPosition());
                                    doctID = doctor.getID();
                                    doct = doctor.getName();
                                    // the slots shown were the previous doctor's
                                    slotID = 0;
                                    timeSlotSpinner.setAdapter(null);
                                    // Choosing the placeholder at ID 0 shows no Toast; choosing a
                                    // real doctor shows the doctor's name.
                                    if (doctID != 0) {
                                        Toast.makeText(getApplicationContext(), doctor.getName(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        // an answer that is not the expected list, such as an error page
                        Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }


    }
    /**
     * AsynTask to get the free time slots from server using date and doctor ID
     */
    public class TimeSlotAsynch extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The date text from showDate. It goes into the query string as it is, next to doctID
            // as read at this point.
            String date = params[0];
            String responseText = null;
            boolean isOnline = Connectivity.isOnline(getApplicationContext());
            Log.v(TAG, "isOnline:" + isOnline);
            if (Connectivity.haveWifi(getApplicationContext()) || isOnline) {
                Log.v(TAG, "haveWifi");
                int returnCode = 0;

                try {
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    client.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);

                    PostMethod method = new PostMethod(ApiClient.BASE_URL + "getFreeSlots" + "?docID=" + doctID + "&date=" + date);
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        returnCode = client.executeMethod(method);
                        Log.v(TAG, "returnCode:" + returnCode);
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {

                            responseText = ERROR_NOT_IMPLEMENTED;

                        } else {
                            br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                            String readLine;
                            try {
                                while (((readLine = br.readLine()) != null)) {
                                    sb.append(readLine);
                                }
                                responseText = sb.toString();
                                System.out.println(sb.toString());
                            } catch (IOException e) {
                                responseText = ERROR_NO_RESPONSE;
                            }
                        }
                    } catch (NoHttpResponseException e) {
                        responseText = ERROR_NO_RESPONSE;
                    } catch (ConnectTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (SocketTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (UnknownHostException e) {
                        responseText = ERROR_UNKNOWN_HOST;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // any other failure, such as a refused connection, counts as no response
                        responseText = ERROR_NO_RESPONSE;
                        System.out.println(sb.toString());
                    } finally {
                        method.releaseConnection();

                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "EXC:" + e.getMessage());
                    responseText = e.getLocalizedMessage();
                }


            } else {
                responseText = "no wifi";
                Log.v(TAG, "no wifi");
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String content) {
            // Handles errors the same way as the doctor task. Only a parsed list replaces the slot
            // spinner, so after an error the spinner stays empty, as left by the reset in showDate
            // or in the doctor listener.
            if (content != null) {
                System.out.println("text:" + content);
                if (content.equals("no wifi")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Internet connection is not available", Toast.LENGTH_SHORT).show();

                } else if (content.equals(ERROR_NO_RESPONSE)) {
                    Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NO_RESPONSE");
                } else if (content.equals(ERROR_TIME_OUT)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_TIME_OUT");
                } else if (content.equals(ERROR_NOT_IMPLEMENTED)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NOT_IMPLEMENTED");
                } else if (content.equals(ERROR_UNKNOWN_HOST)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_UNKNOWN_HOST");
                } else {
                    try {
                        Gson gson = new Gson();
                        // Gson maps the body to TimeSlot objects by field name. There is no
                        // placeholder row, so position 0 is a real slot, and the first item's
                        // selection sets a slot right away.
                        ArrayList<TimeSlot> timeSlotList = gson.fromJson(content, new TypeToken<List<TimeSlot>>() {
                        }.getType());


                        TimeSlotSpinnerAdapter timeSlotSpinnerAdapter = new TimeSlotSpinnerAdapter(MainActivity.this,
                                R.layout.custom_spinner, timeSlotList);
                        timeSlotSpinner.setAdapter(timeSlotSpinnerAdapter);
                        timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    TimeSlot slot = timeSlotList.get(timeSlotSpinner.getSelectedItemPosition());
                                    slotID = slot.getSlotID();
                                    // The from and to values joined by a dash; for example, 10:00
                                    // and 10:30 give "10:00-10:30". The field is reached through
                                    // MainActivity.this because the local TimeSlot variable has
                                    // the same name.
                                    MainActivity.this.slot = slot.getFrom() + "-" + slot.getTo();
                                    MainActivity.this.slotNo = slot.getSlotNo();

                                    Toast.makeText(getApplicationContext(), MainActivity.this.slot, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        // an answer that is not the expected list, such as an error page
                        Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }


    }

    /**
     * AsynTask to get the departments from server
     */
    public class DeptAsynch extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            Log.v(TAG, "Inside doInBackground");
            String responseText = null;
            boolean isOnline = Connectivity.isOnline(getApplicationContext());
            Log.v(TAG, "isOnline:" + isOnline);
            if (Connectivity.haveWifi(getApplicationContext()) || isOnline) {
                Log.v(TAG, "haveWifi");
                int returnCode = 0;

                try {
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    client.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);

                    // Fetches every department; no parameters are sent.
                    PostMethod method = new PostMethod(ApiClient.BASE_URL + "getDept");
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        returnCode = client.executeMethod(method);
                        Log.v(TAG, "returnCode:" + returnCode);
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {

                            responseText = ERROR_NOT_IMPLEMENTED;

                        } else {
                            br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                            String readLine;
                            try {
                                while (((readLine = br.readLine()) != null)) {
                                    sb.append(readLine);
                                }
                                responseText = sb.toString();
                            } catch (IOException e) {
                                responseText = ERROR_NO_RESPONSE;
                            }
                        }
                    } catch (NoHttpResponseException e) {
                        responseText = ERROR_NO_RESPONSE;
                    } catch (ConnectTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (SocketTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (UnknownHostException e) {
                        responseText = ERROR_UNKNOWN_HOST;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // any other failure, such as a refused connection, counts as no response
                        responseText = ERROR_NO_RESPONSE;
                    } finally {
                        method.releaseConnection();

                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "EXC:" + e.getMessage());
                    e.printStackTrace();
                    responseText = e.getLocalizedMessage();
                }


            } else {
                responseText = "no wifi";
                Log.v(TAG, "no wifi");
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String content) {
            // On an error, no spinner is filled. Nothing in this class starts the department
            // request again, so the form cannot go further until the activity is created again.
            if (content != null) {
                System.out.println("text:" + content);
                if (content.equals("no wifi")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Wifi is not connected", Toast.LENGTH_LONG).show();

                } else if (content.equals(ERROR_NO_RESPONSE)) {
                    Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "DeptAsynch:ERROR_NO_RESPONSE");
                } else if (content.equals(ERROR_TIME_OUT)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "DeptAsynch:ERROR_TIME_OUT");
                } else if (content.equals(ERROR_NOT_IMPLEMENTED)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "DeptAsynch:ERROR_NOT_IMPLEMENTED");
                } else if (content.equals(ERROR_UNKNOWN_HOST)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "DeptAsynch:ERROR_UNKNOWN_HOST");
                } else {
                    try {

                        // Rows are [ID, name, code], with the ID an integer and the other two
                        // strings. The "Specialities" placeholder, with ID 0 and code "0", heads
                        // the list so that spinner positions match list indexes and position 0
                        // means nothing chosen.
                        JSONArray jsonArr = new JSONArray(content);
                        System.out.println("jsonArr.length:" + jsonArr.length());
                        ArrayList<Department> deptList = new ArrayList<>();
                        Department department = new Department();
                        department.setDeptID(0);
                        department.setDeptCode("0");
                        department.setDeptName("Specialities");
                        deptList.add(department);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Department department2 = new Department();
                            department2.setDeptID((Integer) jsonArr.getJSONArray(i).get(0));
                            department2.setDeptName((String) jsonArr.getJSONArray(i).get(1));
                            department2.setDeptCode((String) jsonArr.getJSONArray(i).get(2));
                            System.out.println(jsonArr.getJSONArray(i).get(0) + ":" + jsonArr.getJSONArray(i).get(1));
                            deptList.add(department2);
                        }
                        DeptSpinnerAdapter deptAdapter = new DeptSpinnerAdapter(MainActivity.this,
                                R.layout.custom_spinner, deptList);
                        deptSpinner.setAdapter(deptAdapter);
                        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Each selection, the placeholder included, sets deptID and
                                    // dept and starts a doctor request. Choosing the placeholder
                                    // asks for the doctors of ID 0.
                                    Department department2 = deptList.get(deptSpinner.getSelectedItemPosition());
                                    deptID = department2.getDeptID();
                                    dept = department2.getDeptName();
                                    if (deptID != 0) {
                                        Toast.makeText(getApplicationContext(), department2.getDeptName(), Toast.LENGTH_SHORT).show();

                                    }
                                    // A new doctor request runs on every change of department.
                                    // execute runs the requests one at a time, in order, so the
                                    // last department chosen sets the doctor spinner.
                                    DoctorAsynch doctAsynch = new DoctorAsynch();
                                    doctAsynch.execute(department2.getDeptID());
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        // an answer that is not the expected list, such as an error page
                        Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }


    }

    /**
     * Fetches the pharmacy's details for the drawer header and saves them, showing the local copy
     * instead on any failure.
     */
    public class PharmacyDetailsAsynch extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {

            String responseText = null;

            boolean isOnline = Connectivity.isOnline(getApplicationContext());
            Log.v(TAG, "isOnline:" + isOnline);
            if (Connectivity.haveWifi(getApplicationContext()) || isOnline) {
                Log.v(TAG, "haveWifi");
                int returnCode = 0;

                try {
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    client.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);

                    // No parameters are sent; the first row of the answer is used as the
                    // pharmacy's record.
                    PostMethod method = new PostMethod(ApiClient.BASE_URL + "getPharmacyDetails");
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        returnCode = client.executeMethod(method);
                        Log.v(TAG, "returnCode:" + returnCode);
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {

                            responseText = ERROR_NOT_IMPLEMENTED;

                        } else {
                            br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                            String readLine;
                            try {
                                while (((readLine = br.readLine()) != null)) {
                                    sb.append(readLine);
                                }
                                responseText = sb.toString();
                                System.out.println(sb.toString());
                            } catch (IOException e) {
                                responseText = ERROR_NO_RESPONSE;
                            }
                        }
                    } catch (NoHttpResponseException e) {
                        responseText = ERROR_NO_RESPONSE;
                    } catch (ConnectTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (SocketTimeoutException e) {
                        responseText = ERROR_TIME_OUT;
                    } catch (UnknownHostException e) {
                        responseText = ERROR_UNKNOWN_HOST;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // any other failure, such as a refused connection, counts as no response
                        responseText = ERROR_NO_RESPONSE;
                        System.out.println(sb.toString());
                    } finally {
                        method.releaseConnection();

                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "EXC:" + e.getMessage());
                    responseText = e.getLocalizedMessage();
                }


            } else {
                responseText = "no wifi";
                Log.v(TAG, "no wifi");
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String content) {
            if (content != null) {
                System.out.println("text:" + content);
                // Every network error code, and the no-connection marker, read the saved copy
                // instead of showing a Toast. This lets the header fill offline whenever an
                // earlier run has saved details.
                if (content.equals("no wifi") || content.equals(ERROR_NO_RESPONSE) || content.equals(ERROR_TIME_OUT) || content.equals(ERROR_UNKNOWN_HOST) || content.equals(ERROR_NOT_IMPLEMENTED)) {
                    getPharmacyDetailsFromLocalDB();
                } else {
                    try {

                        JSONArray jsonArr = new JSONArray(content);
                        final PharmacyMaster pharmacyMaster = new PharmacyMaster();
                        // Only the first row of the response is read, and its columns are taken by
                        // position: 0 is the ID as a string, 1 the name, 2 the email. A row with
                        // fewer columns or other types throws, and the catch shows the saved copy
                        // instead.
                        pharmacyMaster.setID((String) jsonArr.getJSONArray(0).get(0));
                        pharmacyMaster.setName((String) jsonArr.getJSONArray(0).get(1));
                        pharmacyMaster.setEmail((String) jsonArr.getJSONArray(0).get(2));


                        // Displaying data
                        getView(pharmacyMaster, 1);
                        //Save values to the local db
                        DBHandler dbh = new DBHandler(getApplicationContext());
                        // Saved after display, so a later start without a connection shows these
                        // same values.
                        dbh.savePharmacyDetails(pharmacyMaster);


                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        // an answer that is not the expected row, such as an error page, reads the saved copy
                        getPharmacyDetailsFromLocalDB();
                    }
                }

            }
        }


    }

}
