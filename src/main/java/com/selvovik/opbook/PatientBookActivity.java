/*
 * Collects patient details for a slot already chosen on an earlier screen, validates them and
 * books the appointment over HTTP in an AsyncTask. The slot IDs and display texts arrive as intent
 * extras; the form builds an OnlineAppointment that AppointmentSynch posts as JSON. doInBackground
 * turns each failure into a short code string, and onPostExecute maps each code to a toast or, for
 * any other text, parses a ServerMessage. On success the appointment, with its display texts
 * added, is saved to the local database and MainActivity opens in place of this screen.
 */
package com.selvovik.opbook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.OnlineAppointment;
import com.selvovik.opbook.modal.ServerMessage;
import com.selvovik.opbook.utilities.AppUtilities;
import com.selvovik.opbook.utilities.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;

public class PatientBookActivity extends AppCompatActivity {

    Button appmntBtn;
    CheckBox existPatChkBox;
    EditText emrEditTxt, fnameEdtTxt, lnameEdtTxt, emailEditTxt, mobEdtTxt;



    /**
     * 1 when the existing-patient box is checked, 0 otherwise; sent as the isExist field.
     */
    Integer isExisting = 0;

    /**
     * Display texts from the intent, kept so that a successful booking can be stored with them.
     */
    String dept, doct, slot = "", appDate = "";
    private String TAG = "PatientBookActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle_selected = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so absent IDs are sent as 0.
        Integer dept_id = bundle_selected.getInt("deptID");
        Integer doct_id = bundle_selected.getInt("doctID");
        appDate = bundle_selected.getString("appDate");
        Integer slot_id = bundle_selected.getInt("slotID");
        dept = bundle_selected.getString("dept");
        doct = bundle_selected.getString("doct");
        slot = bundle_selected.getString("slot");
        Integer slotNo = bundle_selected.getInt("slotNo");

        setContentView(R.layout.content_patient_book);

        existPatChkBox = (CheckBox) findViewById(R.id.existPatChkBox);
        emrEditTxt = (EditText) findViewById(R.id.emrEditTxt);
        fnameEdtTxt = (EditText) findViewById(R.id.fnameEdtTxt);
        lnameEdtTxt = (EditText) findViewById(R.id.lnameEdtTxt);
        emailEditTxt = (EditText) findViewById(R.id.emailEditTxt);
        mobEdtTxt = (EditText) findViewById(R.id.mobEdtTxt);

        appmntBtn = (Button) findViewById(R.id.appmntBtn);

        existPatChkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                if (checkBox.isChecked()){
                    emrEditTxt.setVisibility(View.VISIBLE);
                    isExisting =1;
                }else {
                    emrEditTxt.setVisibility(View.GONE);
                    isExisting=0;
                }
            }
        });

        appmntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fname = fnameEdtTxt.getText().toString().trim();
                String lname = lnameEdtTxt.getText().toString().trim();
                String email = emailEditTxt.getText().toString().trim();
                String mob = mobEdtTxt.getText().toString().trim();

                // Checks run in order and only the first failure is shown: a first name "A" with
                // an empty last name gives only "Please Enter Last Name". Inputs are trimmed
                // first, so blanks count as empty. A mobile of "12345" (5 characters) is rejected,
                // "1234567" is accepted.
                if(fname.equals("")){

                    Toast.makeText(getApplicationContext(),"Please Enter First Name",Toast.LENGTH_SHORT).show();

                }else if (lname.equals("")){

                    Toast.makeText(getApplicationContext(),"Please Enter Last Name",Toast.LENGTH_SHORT).show();

                }else if (email.equals("")){
                    Toast.makeText(getApplicationContext(),"Please Enter Email",Toast.LENGTH_SHORT).show();
                }else if (!isValidEmail(email)){
                    Toast.makeText(getApplicationContext(),"Please Enter Valid Email",Toast.LENGTH_SHORT).show();

                }else if (mob.equals("") || mob.length()<7){

                    Toast.makeText(getApplicationContext(),"Please Enter Valid Mobile",Toast.LENGTH_SHORT).show();

                }else {
                    String emr = emrEditTxt.getText().toString().trim();
                    // The EMR number is required only when the box is checked; unchecking merely
                    // hides the field, so any text still in it is sent.
                    if(isExisting==1 && emr.equals("")){
                        Toast.makeText(getApplicationContext(),"Please Enter EMR No, if you are an existing patient",Toast.LENGTH_SHORT).show();
                    }else {
                        //enter values
                        OnlineAppointment newApp = new OnlineAppointment();

                        newApp.setDeptID(dept_id);
                        newApp.setDoctID(doct_id);

                        AppUtilities appUtilities = new AppUtilities();
                        // The intent date is reformatted before being parsed by the Date(String)
                        // constructor; the original appDate string is kept for the local record.
                        String converted_date = appUtilities.changeDateToMMDDYYYY(appDate.trim());

                        newApp.setAppDate(new Date(converted_date));
                        newApp.setSlotID(slot_id);
                        newApp.setIsExist(isExisting);
                        newApp.setEmrNo(emr);
                        newApp.setFirstName(fname);
                        newApp.setLastName(lname);
                        newApp.setEmail(email);
                        newApp.setMobileNo(mob);
                        newApp.setSlotNo(slotNo);

                        // Each valid tap starts a new task with its own progress dialog.
                        new AppointmentSynch().execute(newApp);
                    }

                }

            }
        });
    }

    //validating email id
    public boolean isValidEmail(CharSequence email) {
        return email == null ? false : Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Runs the booking request off the main thread. doInBackground returns either a code string or
     * the server's response text, and onPostExecute, on the main thread, decides which it is.
     */
    public class AppointmentSynch extends AsyncTask<OnlineAppointment, Void, String> {
        ProgressDialog progress;
        OnlineAppointment onlineAppointment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(PatientBookActivity.this);
            progress.setMessage("Appointment is registering...");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected String doInBackground(OnlineAppointment... params) {
            // Only the first appointment passed to execute is used; it is kept in a field so
            // onPostExecute can store it.
            onlineAppointment = params[0];


            boolean internet_available = Connectivity.isOnline(getApplicationContext());
            boolean wifi_available = Connectivity.haveWifi(getApplicationContext());

            try {
                int result = 0;
                // The request is skipped only when both checks report no connection.
                if (!wifi_available && !internet_available) {
                    return "no wifi";
                } else {
                    HttpClient client = new HttpClient();
                    // Both the connect timeout and the read timeout are 60000 ms, 60 seconds;
                    // hitting either gives "408".
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
                    client.getHttpConnectionManager().getParams().setSoTimeout(60000);

                    PostMethod post = new PostMethod(ApiClient.BASE_URL + "saveOnlineApps");
                    // The appointment JSON travels as the appDetails query parameter of the POST
                    // URL, not in the request body.
                    post.setQueryString(new NameValuePair[]{
                            new NameValuePair("appDetails", new Gson().toJson(onlineAppointment))
                    });
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        try {
                            // Only the exceptions caught here map to status codes. Any other
                            // exception, such as a refused connection or a missing body, falls to
                            // the catch below and counts as no response.
                            result = client.executeMethod(post);
                        } catch (NoHttpResponseException nohttpe) {
                            return "1";
                        } catch (ConnectTimeoutException cte) {
                            return "408";
                        } catch (SocketTimeoutException ste) {
                            return "408";
                        } catch (UnknownHostException uhe) {
                            return "2";
                        }
                        System.out.println("returnCode:" + result);
                        // 501 is the only status handled specially; any other status, such as 404
                        // or 500, has its body read and passed on for JSON parsing.
                        if (result == HttpStatus.SC_NOT_IMPLEMENTED) {
                            return "501";
                        }

                        br = new BufferedReader(new InputStreamReader(
                                post.getResponseBodyAsStream()));
                        String readLine;
                        try {
                            while ((readLine = br.readLine()) != null) {
                                sb.append(readLine);
                            }
                        } catch (IOException ioe) {
                            return "1";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "1";
                    } finally {
                        // Runs on every exit from the inner try, including the code returns, so
                        // the connection is released and the reader closed each time.
                        post.releaseConnection();
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                        }
                    }
                    // Lines are joined without separators; a multi-line JSON reply still parses
                    // since JSON ignores the missing line breaks.
                    String text=sb.toString();
                    System.out.println(sb.toString());
                    return text;
                }
            } catch (Exception e) {
                // getLocalizedMessage can be null, in which case onPostExecute only dismisses the
                // progress dialog.
                return e.getLocalizedMessage();
            }

        }

        @Override
        protected void onPostExecute(String text) {
            progress.dismiss();
            // The code strings are compared as exact text, so a response body equal to one of them
            // is treated like that code: a timeout returns "408" and shows the bad connection
            // message.
            if (text != null) {
                System.out.println("text:" + text);
                if (text.equals("no wifi")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Internet connection is not available", Toast.LENGTH_SHORT).show();
                } else if (text.equals("1")) {
                    Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NO_RESPONSE");
                } else if (text.equals("408")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_TIME_OUT");
                } else if (text.equals("501")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NOT_IMPLEMENTED");
                } else if (text.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_UNKNOWN_HOST");
                } else {
                    try {
                        // A response that is not JSON, or is empty, throws or yields null here;
                        // the catch below tells the user.
                        ServerMessage m = new Gson().fromJson(text, ServerMessage.class);
                        // Any other flag is shown as the server's message and the form stays open
                        // for another try.
                        if (m.getSuccessFlag() == Const.SUCCESS) {
                            Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                            DBHandler db = new DBHandler(getApplicationContext());
                            // The intent's display texts are added before saving so the local
                            // record holds them as well as the IDs.
                            onlineAppointment.setAppDateString(appDate);
                            onlineAppointment.setDept(dept);
                            onlineAppointment.setDoct(doct);
                            onlineAppointment.setSlot(slot);

                            db.saveAppointment(onlineAppointment);
                            db.getAllAppointments();

                            Intent intentMain = new Intent(PatientBookActivity.this,
                                    MainActivity.class);
                            startActivity(intentMain);

                            // Finishing removes the form from the back stack, so Back from
                            // MainActivity does not return to it.
                            finish();

                        } else {
                            Toast.makeText(getApplicationContext(), m.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                        Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }
}
